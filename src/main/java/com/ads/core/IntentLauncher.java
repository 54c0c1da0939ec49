package com.ads.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens what an ad asks for: web links in BrowserActivity, other links in the app that handles
 * them, the dialer and the share sheet. Each starts a new task, since the context may be no
 * Activity.
 */
final class IntentLauncher {

	private IntentLauncher() {
	}

	static void openUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent;
		if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
			intent = new Intent(context, BrowserActivity.class);
			intent.setData(uri);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		start(context, intent);
	}

	static void openDialer(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void shareText(Context context, String subject, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		start(context, Intent.createChooser(send, null));
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
