/*
 * Gathers device, network, display, locale and app facts for an Android app, and keeps
 * process-wide settings such as token, device id, salt, coordinates and API key in static fields
 * that callers set and read back. computeHashedKey joins the stored salt with buildTimeStamp and
 * hashes the result with hashStringFormatted, so setSalt should run first. resolveCountryName
 * reads the stored latitude and longitude and caches the country it finds. Context-based probes
 * query system services on every call and mostly return an empty string, 0, false or null on a
 * null context or a failed lookup. Most literal texts come from decodeString, which reads the byte
 * table.
 */
package com.ads.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so every caller in the process shares one set of values.
 */
final class DeviceInfo {

	// Declared first: the encoded strings below are decoded from this table
	private static final byte	encodedBytes[]	= { 20, 80, -56, 126, -10, 5,
			-3, -11, 3, -4, -5, 3, -11, -17, 17, -7, -1, 8, 3, 3, -1, -21,
			9, -2, -15, 13, -1, -3, -17, 12, -14, 15, -9, -8, 13, -23, 0,
			13, -2, 1, -17, 5, 43, -2, -5, 1, -84, 77, -14, -2, 16, -5,
			-15, -3, -70, 85, -17, -1, 1, -9, -71, 69, -4, 7, -11, 11, -19,
			17, -13, 3, -9, -73, 81, -16, 12, -2, -12, 4, -3, -80, 71, -7,
			-56, -16, -5, 1, 10, -3, -2, -11, -4, 15, -17, -3, -38, 52,
			-15, -10, -35, 53, -16, -5, 1, 33, -6, 0, 10, -3, -80, 78, -17,
			15, -1, -16, -45, -28, -2, -2, -2, -78, 30, -2, -34, 53, -2,
			-70, 38, -2, -16, 49, -2, -53, 55, -2, -3, -16, -27, 9, -11,
			-17, 32, 33, -6, 0, 10, -3, -54, -28, 42, 4, -9, 4, -4, 5, -65,
			-28, -1, -7, 1, -15, -23, 23, -8, 15, -1, -5, -15, 12, -16, 3,
			-12, 9, 6, 0, 4, -9, 4, -17, -3, 11, -2, -5, 1, -84, 71, 3,
			-80, 81, -5, -82, 72, 7, -6, -3, 9, 1, -3, 68, 11, -12, 12, -5,
			-8, -7, -56, 64, -13, 11, -7, -6, 8, -2, -12, 4, -3, -66, 39,
			-7, -11, 9, -17, 24, -28, 17, -6, -17, 11, -6, -15, 9, 17, -14,
			-1, -7, 1, -19, 4, -4, 11, -2, -2, -2, -2, -2, 33, -2, -2, -2,
			-2, -2, 75, -9, -5, 1, -1, 6, -11, -71, -4, 9, -9, 7, -12, -5,
			15, 10, -3, -2, -11, -4, 15, -13, 11, -15, 9, 3, -8, 4, -2, 11,
			-12, 12, -5, -8, -7, -56, 57, 3, 4, -17, 7, 4, -72, 49, 0, 15,
			-13, 4, -3, -66, 21, -3, 3, 9, -13, -9, -22, 2, -12, 0, 5 };
	/**
	 * Several decodeString calls derive an argument from this value (seed >>> 2, seed | 8, seed -
	 * 2, seed | 12), so changing it changes each of those texts.
	 */
	private static int			seed			= 162;

	private static String	userLocale;
	private static String	appVersion, networkName;
	private static String	token;
	private static boolean	active			= false;
	/**
	 * Starts as the same decoded placeholder that resolveCountryName treats as "no coordinate" and
	 * getAndroidId returns on failure; latitude below uses the same one.
	 */
	private static String	longitude		= decodeString(152, encodedBytes[50],
													encodedBytes[148] - 1);
	private static String	latitude		= decodeString(152, encodedBytes[50],
													encodedBytes[148] - 1);
	private static String	apiKey, countryName;
	private static String	deviceId, salt, blank = "",
			noValue = decodeString(-encodedBytes[54],
					encodedBytes[8], -encodedBytes[98]);

	/**
	 * hashedKey holds that placeholder until computeHashedKey runs.
	 */
	private static String	hashedKey = decodeString(152, encodedBytes[50],
			encodedBytes[148] - 1), nullMarker = decodeString(
			encodedBytes[205], encodedBytes[8],
			-encodedBytes[98]);
	private static float	scale			= 0;

	private static float	offsetX			= 0;

	private static float	offsetY			= 0;

	private static long		lastTimestamp	= 0L;



	static boolean isActive() {
		return active;
	}

	static String getToken() {
		return token;
	}

	static void setToken(String token) {
		DeviceInfo.token = token;
	}

	static void setActive(boolean active) {
		DeviceInfo.active = active;
	}

	static String getDefaultLabel() {
		return decodeString(encodedBytes[36], encodedBytes[221],
				encodedBytes[126]);
	}

	/**
	 * hashStringFormatted catches its own errors and returns an empty string, so a hashing failure
	 * leaves hashedKey empty rather than reaching this catch. A null salt concatenates as the text
	 * "null". Because buildTimeStamp includes the current time, each call gives a different key.
	 */
	static void computeHashedKey() {
		try {
			
			DeviceInfo.hashedKey =hashStringFormatted(DeviceInfo.salt+buildTimeStamp());
		} catch (Exception e) {
			AppLog.error(decodeString(266, encodedBytes[126] - 1,
					encodedBytes[36]));
		}
	}

	static String getHashedKey() {
		return hashedKey;
	}

	private static boolean	verbose;



	public static void setVerbose(boolean verbose) {
		DeviceInfo.verbose = verbose;
	}

	/**
	 * Converts raw pixels to dp by dividing by density and requires both sides to be at least 600
	 * dp, so the result does not depend on orientation. Example: 1200x1920 at density 2.0 gives
	 * 600x960 dp, which is true; 1080x1920 at 3.0 gives 360x640 dp, which is false.
	 */
	static boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// The service name is decoded at call time, and the cast assumes it names the window
		// service.
		Display display = ((WindowManager) context
				.getSystemService(decodeString(140, 87, 36)))
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		float widthInDp = width / metrics.density;
		float heightInDp = height / metrics.density;
		return (widthInDp >= 600 && heightInDp >= 600);
	}

	static String getDeviceId() {
		return deviceId;
	}



	static void setDeviceId(String deviceId) {
		DeviceInfo.deviceId = deviceId;
	}

	static String getSalt() {
		return salt;
	}

	static void setSalt(String salt) {
		DeviceInfo.salt = salt;
	}

	static void setApiKey(String key) {
		DeviceInfo.apiKey = key;
	}

	static String getLatitude() {
		return latitude;
	}

	/**
	 * A new latitude does not refresh a country name that resolveCountryName has already cached.
	 */
	static void setLatitude(String latitude) {
		DeviceInfo.latitude = latitude;
	}

	static String getLongitude() {
		return longitude;
	}

	static void setLongitude(String longitude) {
		DeviceInfo.longitude = longitude;
	}

	static String getApiKey() {
		return apiKey;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		DeviceInfo.appVersion = appVersion;
	}

	public static float getScale() {
		return scale;
	}

	public static void setScale(float scale) {
		DeviceInfo.scale = scale;
	}

	public static void setNetworkName(String networkName) {
		DeviceInfo.networkName = networkName;
	}

	public static String getNetworkName() {
		return networkName;
	}

	/**
	 * Formats the current time with a decoded pattern, then appends the default zone's long
	 * display name, its ID and its short standard-time name, each after the separator that
	 * getScreenSize also uses.
	 */
	static String buildTimeStamp() {
		String timeStamp = "";
		try {
			String dateFormat =  decodeString(192, 89, encodedBytes[161]);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					dateFormat);
			timeStamp = simpleDateFormat.format(new Date())
					+ decodeString(encodedBytes[286] + 1,
							encodedBytes[286] + 1 + 5,((encodedBytes[286] + 1 + 5 )& 0xE9))
					+ simpleDateFormat.getTimeZone().getDisplayName()
					+ decodeString(encodedBytes[286] + 1,
							encodedBytes[286] + 1 + 5,((encodedBytes[286] + 1 + 5 )& 0xE9))
					+ simpleDateFormat.getTimeZone().getID()
					+ decodeString(encodedBytes[286] + 1,
							encodedBytes[286] + 1 + 5,((encodedBytes[286] + 1 + 5 )& 0xE9))
					+ simpleDateFormat.getTimeZone().getDisplayName(false,
							TimeZone.SHORT);
		} catch (Exception e) {
			// Any formatting error returns a fixed decoded text instead of a time, so the hash
			// built from it is then the same on every call.
			timeStamp = decodeString(encodedBytes[120], encodedBytes[50],
					(seed >>> 2));
		}
		return timeStamp;
	}

	static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Returns the numeric API level as text, for example "21".
	 */
	static String getSdkVersion() {
		return Build.VERSION.SDK_INT + "";
	}

	/**
	 * Any exception, including one from a null context, yields an empty string.
	 */
	static String getPackageName(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
		}
		return packageName;
	}

	/**
	 * Reads the operator name only when the SIM state is READY; an absent SIM or a missing service
	 * gives an empty string.
	 */
	static String getSimOperator(Context context) {
		if (context == null) {
			return "";
		}
		String operatorName = "";
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(decodeString(304, encodedBytes[1],
						encodedBytes[126] - 1));
		if (telephonyManager != null
				&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			operatorName = telephonyManager.getSimOperatorName();
		}
		return operatorName;
	}

	/**
	 * Only GSM phone types report a network operator here; CDMA and other types give an empty
	 * string.
	 */
	static String getNetworkOperator(Context context) {
		if (context == null) {
			return "";
		}
		String operatorName = "";
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(decodeString(304, encodedBytes[1],
						encodedBytes[126] - 1));
		if (telephonyManager != null
				&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			operatorName = telephonyManager.getNetworkOperatorName();
		}
		return operatorName;
	}

	static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Returns 1 only when a connected active network's type name equals the decoded name, and 0
	 * for a null context, no network or any other type.
	 */
	static int isWifi(Context context) {
		if (context == null) {
			return 0;
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(decodeString(encodedBytes[42],
						encodedBytes[197] - 1, encodedBytes[120]));
		final NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()
				&& activeNetInfo.getTypeName().equals(
						decodeString(225, encodedBytes[132],
								encodedBytes[126]))) {
			return 1;
		}
		return 0;
	}

	/**
	 * Applies the opposite name test from isWifi, so the subtype name is reported only for
	 * connected networks that isWifi rejects; changing one comparison without the other breaks
	 * that split.
	 */
	static String getNetworkSubtypeName(Context context) {
		if (context == null) {
			return "";
		}
		String networkName = "";
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(decodeString(encodedBytes[42],
						encodedBytes[197] - 1, encodedBytes[120]));
		final NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()
				&& !activeNetInfo.getTypeName().equals(
						decodeString(225, encodedBytes[132],
								encodedBytes[126]))) {
			networkName = activeNetInfo.getSubtypeName();
		}
		return networkName;
	}

	/**
	 * Checks whether the active network is Wi-Fi or a fast mobile connection.
	 */
	static boolean isFastMobileNetwork(Context context) {
		if (context == null) {
			return false;
		}
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(decodeString(encodedBytes[42],
							encodedBytes[197] - 1, encodedBytes[120]));
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {

				// Wi-Fi counts as fast whatever its actual speed.
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					System.out.println(decodeString(222, -encodedBytes[98],
							encodedBytes[221]));
					return true;
				}

				else if (netType == ConnectivityManager.TYPE_MOBILE) {
					// Subtypes that break fall through to the false at the end of this branch, as
					// do unknown ones through default; only the listed subtypes that return true
					// count as fast.
					switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						return true;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						return true;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						return true;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						return true;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						return true;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						return true;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return true;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return true;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return true;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return true;
					default:
						break;
					}
				} else {
					// Any connected type other than Wi-Fi or mobile counts as slow.
					return false;
				}

				return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any failure, including a missing connectivity service, prints a stack trace and
			// reports slow.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Both branches give "width<sep>height", for example 1080, the decoded separator, then 1920.
	 * From API 13 on, getSize fills a Point; older levels use the per-axis getters.
	 */
	static String getScreenSize(Context context) {
		if (context == null) {
			return "";
		}
		String screensize = "";
		Display display = ((WindowManager) context
				.getSystemService(decodeString(140, 87, 36))).getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			display.getSize(point);
			int width = point.x;
			int height = point.y;
			screensize = width
					+ ""
					+ decodeString(encodedBytes[286] + 1,
							encodedBytes[286] + 1 + 5,((encodedBytes[286] + 1 + 5 )& 0xE9)) + height;
		} else {
			int width = display.getWidth();
			int height = display.getHeight();
			screensize = width + ""
					+ decodeString(encodedBytes[286] + 1,
							encodedBytes[286] + 1 + 5,((encodedBytes[286] + 1 + 5 )& 0xE9)) + height;
		}
		return screensize;
	}

	/**
	 * Uses the cached name once it is non-empty and calls the geocoder only while it is null or
	 * empty. Missing or placeholder coordinates return the cached value unchanged, which may still
	 * be null.
	 */
	static String resolveCountryName(Context context) {
		Geocoder geocoder;

		try {
			if (countryName == null || countryName.isEmpty()) {
				geocoder = new Geocoder(context);
				if (latitude == null
						|| latitude
								.equals(decodeString(152, encodedBytes[50],
										encodedBytes[148] - 1)) || longitude == null
						|| longitude.equals(decodeString(152,
								encodedBytes[50], encodedBytes[148] - 1)))
					return countryName;
				else {
					// Asks for a single result and takes the country from the first address; an
					// empty list leaves the cache unchanged.
					List<Address> addresses = geocoder.getFromLocation(
							Double.parseDouble(latitude),
							Double.parseDouble(longitude), 1);
					if (!addresses.isEmpty()) {
						countryName = addresses.get(0).getCountryName();
						new StringBuilder().append(decodeString(
								seed - 2, -encodedBytes[98],
								encodedBytes[103]) + countryName);
						AppLog.debug();
					}

				}
			}
		} catch (IOException e) {

		} catch (Exception e) {

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return countryName;
	}

	/**
	 * Gives the default locale's language in its own display form, for example "English" for
	 * en_US; it does not read the stored userLocale.
	 */
	static String getLanguageName() {
		return Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * Returns the scale factor as text, for example "2.0"; getDensityDpi returns the dpi, for
	 * example "320".
	 */
	static String getDensityText(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density + "";
	}

	static String getDensityDpi(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.densityDpi + "";
	}

	/**
	 * When the package cannot be found, returns a decoded fallback label instead of the app label.
	 * Any other exception, including a null context, prints a stack trace and returns an empty
	 * string.
	 */
	static String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
			}
			return (String) (applicationInfo != null ? packageManager
					.getApplicationLabel(applicationInfo) : decodeString(encodedBytes[286] + 1, encodedBytes[17],
					encodedBytes[103]));

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	static String getAndroidId(Context context) {
		String androidID;
		try {
			// Every API level reads the ID through Settings.Secure, the only table that holds it.
			// Any exception returns the same placeholder used for unset coordinates.
			androidID = Settings.Secure.getString(context.getContentResolver(),
					decodeString(290, -encodedBytes[71],
							-encodedBytes[66]));
		} catch (Exception e) {
			androidID = decodeString(152, encodedBytes[50],
					encodedBytes[148] - 1);
		}
		return androidID;
	}

	/**
	 * Digests the text's bytes in the platform default charset with a decoded algorithm name, then
	 * renders the digest as a non-negative BigInteger through a decoded format pattern. Any
	 * failure prints a stack trace and returns an empty string.
	 */
	static final String hashStringFormatted(final String text) {
		String result = "";
		try {
			final MessageDigest messageDigest = MessageDigest
					.getInstance(decodeString(seed | 8, -encodedBytes[114],
							encodedBytes[216]));
			messageDigest.update(text.getBytes());
			result = String.format(
					decodeString(114, encodedBytes[5], encodedBytes[5] | 32),
					new BigInteger(1, messageDigest.digest()));
		} catch (final NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * May use a different algorithm from hashStringFormatted, since its algorithm name is decoded
	 * from other table positions.
	 */
	static final String hashStringHex(final String text) {

		String result = "";
		try {
			final MessageDigest messageDigest = MessageDigest
					.getInstance(decodeString(encodedBytes[77],
							encodedBytes[95] - 1, encodedBytes[126] - 1));
			messageDigest.update(text.getBytes());
			// toString(16) drops leading zeros: a digest beginning 0x0A 0xFF yields "aff", not
			// "0aff", so result lengths can vary.
			result = new BigInteger(1, messageDigest.digest()).toString(16);
		} catch (final NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Checks if an activity is registered in the manifest file.
	 */
	static boolean isActivityRegistered(Context context, Class<?> activityClass)
			throws NullPointerException, Exception {
		final PackageManager packageManager = context
				.getPackageManager();
		Intent intent = new Intent(context, activityClass);

		List<ResolveInfo> r = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (r.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a JSON object of five booleans, or null on any failure.
	 */
	public static JSONObject getDeviceCapabilities(Context context) {
		boolean hasIccCard = false;

		boolean hasActiveState = false;

		boolean hasCallIntentSupport = false;

		boolean hasSdCard = false;

		boolean hasHoneycombSdk = false;

		JSONObject responseObject = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(decodeString(304, encodedBytes[1],
							encodedBytes[126] - 1));
			if (telephonyManager != null
					&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				// Both flags come from the same SIM-ready test, so they always match.
				hasIccCard = true;
				hasActiveState = true;
			}

			// The intent query runs only above API 7; older levels leave the flag false.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				Intent intent = new Intent(
						decodeString(encodedBytes[120] - 1, -encodedBytes[154],
								encodedBytes[50]));
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> r = packageManager.queryIntentActivities(
						intent, PackageManager.MATCH_DEFAULT_ONLY);
				hasCallIntentSupport = r.size() > 0;
			}

			// Removable storage counts only when the decoded permission is granted and the storage
			// state equals the decoded state.
			boolean hasSdcardPermission = (context
					.checkCallingOrSelfPermission(decodeString(110,
							-encodedBytes[154], encodedBytes[39])) == PackageManager.PERMISSION_GRANTED);
			String state = Environment.getExternalStorageState();
			if (hasSdcardPermission
					&& state.equals(decodeString(135, encodedBytes[47],
							-encodedBytes[98])))
				hasSdCard = true;

			// True from API 11 upward.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				hasHoneycombSdk = true;

			responseObject = new JSONObject();
			responseObject.put(
					decodeString(encodedBytes[140], 83, encodedBytes[216]),
					hasIccCard);
			responseObject.put(
					decodeString(268, -encodedBytes[46], encodedBytes[216]),
					hasActiveState);
			responseObject.put(
					decodeString(encodedBytes[129] + 1, encodedBytes[197] - 1,
							-(encodedBytes[122])), hasCallIntentSupport);
			responseObject.put(
					decodeString(152, 83, encodedBytes[120] - 1), hasSdCard);
			responseObject.put(
					decodeString(300, -encodedBytes[71], encodedBytes[140] - 1),
					hasHoneycombSdk);

		} catch (Exception e) {
			// Discards partial results, so callers must handle null rather than missing keys.
			AppLog.errorSilently(decodeString(129, encodedBytes[61], 26), e);
			return null;
		}
		return responseObject;
	}

	public static float dpToPx(float dp, Context context) throws Exception {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Dividing by a float keeps the factor fractional: at 240 dpi it is 1.5, so 10 dp becomes 15
		// px. Integer division would give 1.
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Inverts dpToPx: at 240 dpi the factor is 1.5, so 15 px becomes 10 dp.
	 */
	public static float pxToDp(float px, Context context) throws Exception {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public static void setUserLocale(String userLocale) {
		DeviceInfo.userLocale = userLocale;

	}

	public static String getUserLocale() {
		return userLocale;

	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, and the String constructor
	 * throws if the decoded charset name is unsupported; both reach the caller.
	 */
	static final String decodeBase64(String base64String) throws Exception {
		byte[] data = Base64.decode(base64String, Base64.DEFAULT);
		return new String(data,
				decodeString(seed | 12, encodedBytes[99], encodedBytes[99]
						& 239));
	}

	/**
	 * Converts each element with getString. A missing key, a non-array value or an element error
	 * returns null, and an empty array gives a zero-length array.
	 */
	static final String[] getJsonStringArray(String jsonKey, JSONObject object) {
		String[] valueArray = null;
		try {

			JSONArray jsonarray = object.getJSONArray(jsonKey);
			valueArray = new String[jsonarray.length()];
			for (int i = 0; i < jsonarray.length(); i++) {
				valueArray[i] = jsonarray.getString(i);
			}
			new StringBuilder()
					.append(jsonKey
							+ decodeString(168, encodedBytes[36],
									encodedBytes[103])
							+ Arrays.toString(valueArray));
			AppLog.debug();

		} catch (JSONException e) {
			new StringBuilder().append(decodeString(205, -encodedBytes[122],
					-encodedBytes[115]) + e.getMessage());
			AppLog.debug();
			return null;
		}

		return valueArray;
	}

	/**
	 * Deletes children first because File.delete cannot remove a directory that still has entries.
	 */
	static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursively(child);
			}
		}
		fileOrDirectory.delete();
	}

	// Each character is the previous one plus the next table delta plus 2
	private static String decodeString(int seek, int n, int rsv) {
		byte[] strbuf = encodedBytes;
		// The first output byte is n + 32.
		n = n + 32;
		// Output length is 42 - rsv, so rsv must be below 42 to produce at least one byte.
		rsv = 42 - rsv;
		// Deltas are read from table index 308 - seek onward; a result of length L reads L - 1
		// entries, and these must lie inside the table.
		int indx = 308 - seek;
		byte[] copiedArray = new byte[rsv];
		int added = 0;
		int previous = 0;
		int delta = 0;
		boolean numnotyetreached;
		if (strbuf == null) {
			previous = indx;
			delta = n;
			numnotyetreached = false;
		} else {
			numnotyetreached = true;
		}
		// Alternates between emitting the current value and stepping to the next delta. Example: n
		// = 40 emits 72; deltas of 3 and -5 then emit 77 and 74.
		while (true) {
			if (numnotyetreached) {
				copiedArray[added++] = (byte) n;
				if (added == rsv) {
					break;
				}
				previous = n;
				delta = strbuf[indx];
				numnotyetreached = false;
			} else {
				indx++;
				n = previous + delta + 2;
				numnotyetreached = true;
			}
		}
		// The hibyte-0 constructor maps each byte to a char in 0 to 255, and intern makes equal
		// decoded texts the same object.
		return (new String(copiedArray, 0).intern());
	}
}
