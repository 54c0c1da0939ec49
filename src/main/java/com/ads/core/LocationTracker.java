/*
 * Asks up to two location providers for updates and hands the first fix received to a
 * LocationCallback. requestLocation checks two permissions, obtains and caches the
 * LocationManager, records which providers are enabled, and registers a listener for each enabled
 * one with zero minimum time and distance. The first listener to receive a location reports it
 * with a provider code (2 for primary, 1 for secondary) and unregisters both listeners. The
 * callback, manager and enabled flags are fields shared between requestLocation and the two
 * listeners.
 */
package com.ads.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationTracker {

	/**
	 * provider is 2 when the fix came through primaryListener and 1 when it came through
	 * secondaryListener.
	 */
	interface LocationCallback {
		void onLocation(Location location, int provider);
	}

	LocationCallback callback;
	LocationManager locationManager;
	/**
	 * These flags are assigned only when their check runs, so a true value from an earlier call
	 * stays in place if the check is skipped or throws this time.
	 */
	boolean primaryProviderEnabled = false;
	boolean secondaryProviderEnabled = false;

	/**
	 * Sends location update requests and reports results to callback
	 *
	 * @param context
	 *            Context reference
	 * @param callback
	 *            callback for location update
	 * @return true if at least one location provider is enabled
	 */
	public boolean requestLocation(Context context, LocationCallback callback) {
		try {

			boolean secondGranted = false, firstGranted = false;
			{
				byte b = encodedStrings[27];
				firstGranted = (PackageManager.PERMISSION_GRANTED == context.getPackageManager()
						.checkPermission(decodeString(b, b|28, encodedStrings[25]), context.getPackageName()));

				secondGranted = (PackageManager.PERMISSION_GRANTED == context.getPackageManager()
						.checkPermission(decodeString(encodedStrings[4], 28, key&127), context.getPackageName()));
			}
			// With neither permission granted, the method returns false before storing the
			// callback or touching the manager.
			if (!firstGranted && !secondGranted) {
				AppLog.warn(decodeString(encodedStrings[69], encodedStrings[142], key&981));
				return false;
			}
			// Storing the callback here means a later call replaces the target for any listener
			// still registered from an earlier call.
			this.callback = callback;
			if (locationManager == null) {
				int i = encodedStrings[136]+1;
				locationManager = (LocationManager) context.getSystemService(decodeString(i, i|6, encodedStrings[27]));
			}
			try {
				// The primary provider is checked only when the second permission is granted; an
				// exception leaves the flag unchanged.
				if (secondGranted) {
					primaryProviderEnabled = locationManager
							.isProviderEnabled(decodeString(key&119, (key&119)-4 , -encodedStrings[164]));
				}
			} catch (Exception ex) {
			}
			try {
				// This point is reached only with at least one permission granted, so the
				// condition always holds.
				if (firstGranted || secondGranted) {
					secondaryProviderEnabled = locationManager
							.isProviderEnabled(decodeString(key&115 , 41, encodedStrings[1]+1));
				}
			} catch (Exception ex) {
			}

			if (!primaryProviderEnabled && !secondaryProviderEnabled) {
				return false;
			}
			// The four-argument requestLocationUpdates delivers fixes on the calling thread's
			// Looper. Zero minTime and minDistance ask for updates as often as the provider sends
			// them.
			if (primaryProviderEnabled) {
				locationManager
						.requestLocationUpdates(decodeString(key&119, (key&119)-4 , -encodedStrings[164]), 0L, 0.0f,
								primaryListener);
			}
			if (secondaryProviderEnabled) {
				locationManager
						.requestLocationUpdates(decodeString(key&115 , 41, encodedStrings[1]+1), 0L, 0.0f, secondaryListener);
			}
		} catch (Exception ex) {
			AppLog.warn(decodeString(encodedStrings[69], encodedStrings[27], -encodedStrings[54]) + ex.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * The callback runs before the removals. If it throws, the exception is logged, both listeners
	 * stay registered, and later fixes reach the callback again.
	 */
	private LocationListener primaryListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			try {
				LocationTracker.this.callback.onLocation(location, 2);
				locationManager.removeUpdates(this);
				locationManager.removeUpdates(secondaryListener);
			} catch (Exception ex) {
				AppLog.warn("Error occurred while removing location updates: " + ex.getMessage());
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	private LocationListener secondaryListener = new LocationListener() {

		// There is no try block here, so an exception from the callback propagates out of
		// onLocationChanged and the two removals after it do not run.
		public void onLocationChanged(Location location) {
			LocationTracker.this.callback.onLocation(location, 1);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(primaryListener);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * Signed step values read by this class's decodeString, starting at the length argument plus
	 * 4.
	 */
	private static final byte[] encodedStrings = {
			101, 125, -103, 100, 2, -13, -3, 18, -12, 5, -2, 44, -1, -4, 2, -83, 78, -13, -1,
			17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70, 69, -2, 14, -18, 4, 0, 4, -8, -72, 75, 2, -13, -3, 18,
			-12, 5, -2, -53, -27, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 18, 1, -1,
			1, 13, -1, 11, -26, 2, 4, -10, 25, -20, 2, -13, -3, 18, -12, 5, -2, 8, 2, 12, -11, 13, -4, -7, -6, -55, 65,
			-12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 18, 1, -1, 1, 13, -1, 11, -29, 11, -15, 16, 0, -15, 25, -20, 2,
			-13, -3, 18, -12, 5, -2, -10, 14, 2, -9, 2, -8, 32, 3, -12, 5, -2, -14, 10, -77, 75, 2, -13, -3, 18, -12, 5,
			-2, -79, 79, -12, 12, -6, -5, 9, -1, -11, 5, -2, 4, -84, 77, 0, 4, -85, 69, 8, 5, -8, -11, -55
	};
	private static int key = 174;

	// Rebuilds an obfuscated string from the delta-encoded table above
	private static String decodeString(int key, int offset, int length) {
		// The output has 41 - key characters. The first character is offset + 69, and each later
		// one adds the next table entry plus 1, starting at index length + 4. For example, a
		// length argument of 25 makes the first step come from encodedStrings[29].
		byte[] encodedStrings = LocationTracker.encodedStrings;
		int index = length + 4;
		int value = offset + 69;
		int size = 41 - key;
		byte[] buf = new byte[size];
		for (int pos = 0; ; ) {
			buf[pos] = (byte) value;
			// Returns after the last slot is filled, so 41 - key must be at least 1 or the first
			// store fails.
			if (pos++ == size - 1) return new String(buf,0).intern();
			value = value + encodedStrings[index++] + 1;
		}
	}

}
