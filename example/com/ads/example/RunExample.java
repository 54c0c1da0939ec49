/*
 * Runs the example app under Robolectric against a local stub server. It grants the requested
 * permissions and fakes an active Wi-Fi connection. It then launches ExampleActivity with the
 * stub's URL and drives the main looper for about three seconds. During that loop it plays the
 * device's part once each: it finishes the banner page load and prepares the video when the SDK
 * reaches them. At the end it lists what the stub served and stops the stub.
 */
package com.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.ads.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the example app under Robolectric against the ad server stand-in, plays the device's part
 * (granting the manifest's permissions, finishing page loads and preparing the video), and prints
 * each listener event and each path the stand-in served.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the app's manifest requests, so the SDK's permission checks
		// pass.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set separately so code that reads the network's type name sees "WIFI".
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		Intent intent = new Intent(app, ExampleActivity.class).putExtra("serverUrl", server.baseUrl());
		// setup() drives the activity through create, start and resume, so onCreate builds the
		// views and starts their requests.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		View content = activity.findViewById(android.R.id.content);
		boolean pageLoaded = false;
		boolean videoPrepared = false;
		// 150 rounds of a 20 ms sleep come to about 3 seconds, time for the request threads to
		// answer and post their results.
		for (int i = 0; i < 150; i++) {
			// Runs the tasks queued on the main thread, such as the results that request threads
			// posted back.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20L);
			WebView banner = find(content, WebView.class);
			if (!pageLoaded && banner != null) {
				System.out.println("device: banner page loaded");
				// Finishes the load of the first WebView found under the content, only once, so
				// its client proceeds as if the page had loaded.
				shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
				pageLoaded = true;
			}
			VideoView video = find(content, VideoView.class);
			// The VideoView is always found because VpaidLayout adds one in its constructor; its
			// URI turns non-null once play() has set the media.
			if (!videoPrepared && shadowOf(video).getVideoURIString() != null) {
				System.out.println("device: video prepared");
				// Null is passed as the player; VpaidLayout's prepared listener does not use its
				// argument.
				shadowOf(video).getOnPreparedListener().onPrepared(null);
				videoPrepared = true;
			}
		}
		for (String path : server.paths()) {
			System.out.println("served: " + path);
		}
		server.stop();
	}

	/**
	 * Depth-first search that checks the root before its children and returns the first match in
	 * child order, or null when nothing matches.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
