package com.ads.core;

import android.util.Log;

/**
 * The SDK's log. debug() takes no message: its callers build one and drop it, so it logs nothing.
 */
final class AppLog {
	private static final String TAG = "AdsCore";

	private AppLog() {
	}

	static void debug() {
	}

	static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	static void warn(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	static void errorSilently(String message, Throwable e) {
		Log.e(TAG, String.valueOf(message), e);
	}

	static void logWarning(String message, Throwable e) {
		Log.w(TAG, String.valueOf(message), e);
	}

	static void logError(String message, Throwable e) {
		Log.e(TAG, String.valueOf(message), e);
	}
}
