/*
 * Configures the SDK's static settings and places its ads when the activity is created. A listener
 * is registered that prints each event it gets, and a vertical layout is built with a banner on
 * top and a video filling the rest. The app wall is then asked for. The settings are made before
 * the views because the views' requests read the server URL and keys from AdConfig.
 */
package com.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ads.core.AdActivity;
import com.ads.core.AdConfig;
import com.ads.core.AdListener;
import com.ads.core.AdView;
import com.ads.core.VpaidLayout;

/**
 * The host app's part: it sets the SDK's settings, places a banner and a video, and asks for the
 * app wall. The intent's "serverUrl" extra names the ad server.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdConfig.setAppId(1234);
		AdConfig.setApiKey("example-api-key");
		// With no "serverUrl" extra this stores null; RunExample passes the stub server's base URL
		// here.
		AdConfig.setServerUrl(getIntent().getStringExtra("serverUrl"));
		AdConfig.setAdListener(new AdListener() {
			public void onAdCached(AdConfig.AdType adType) { print("onAdCached " + adType); }
			public void onIntegrationError(String message) { print("onIntegrationError " + message); }
			public void onAdError(String message) { print("onAdError " + message); }
			public void noAdListener() { print("noAdListener"); }
			public void onAdShowing() { print("onAdShowing"); }
			public void onAdClosed() { print("onAdClosed"); }
			public void onAdLoadingListener() { print("onAdLoadingListener"); }
			public void onAdLoadedListener() { print("onAdLoadedListener"); }
			public void onCloseListener() { print("onCloseListener"); }
			public void onAdExpandedListner() { print("onAdExpandedListner"); }
			public void onAdClickedListener() { print("onAdClickedListener"); }
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new AdView(this));
		// A height of 0 with weight 1 gives the video all the height the banner leaves free.
		layout.addView(new VpaidLayout(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
		// Needs an Activity; the wall is asked for only after the integration check and the
		// AdCache wait both pass.
		AdActivity.startAppWall(this);
	}

	/**
	 * Writes to standard output, so a test run's console shows the events in the order they came.
	 */
	private static void print(String event) {
		System.out.println("event: " + event);
	}
}
