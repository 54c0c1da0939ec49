package com.ads.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the earliest time at which the app wall may be asked for again, across app starts.
 */
final class AdCache {
	/** How long after a shown app wall the next one may be asked for. */
	static final long APP_WALL_INTERVAL_MILLIS = 60 * 1000L;
	private static final String PREFERENCES = "com.ads.core.cache";
	private static final String NEXT_AD_CALL_TIME = "nextAdCallTime";

	private AdCache() {
	}

	static void setNextAdCallTime(Context context) {
		preferences(context).edit()
				.putLong(NEXT_AD_CALL_TIME, System.currentTimeMillis() + APP_WALL_INTERVAL_MILLIS).commit();
	}

	static boolean canCallAd(Context context) {
		return System.currentTimeMillis() >= preferences(context).getLong(NEXT_AD_CALL_TIME, 0L);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
