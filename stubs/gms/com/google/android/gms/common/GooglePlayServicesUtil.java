// Stand-in for Google Play services (not served by the registries this project builds from):
// the services are always reported as present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Returns 0, ConnectionResult.SUCCESS. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
