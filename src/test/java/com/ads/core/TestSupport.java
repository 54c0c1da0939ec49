package com.ads.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;


import com.ads.stub.AdServerStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the ad server stand-in, the app's settings and a recording listener. */
final class TestSupport {
	static final String API_KEY = "test-api-key";

	/** Records each event as its method name, with the message where there is one. */
	static final class RecordingListener implements AdListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		public void onAdCached(AdConfig.AdType adType) { events.add("onAdCached:" + adType); }
		public void onIntegrationError(String message) { events.add("onIntegrationError"); }
		public void onAdError(String message) { events.add("onAdError:" + message); }
		public void noAdListener() { events.add("noAdListener"); }
		public void onAdShowing() { events.add("onAdShowing"); }
		public void onAdClosed() { events.add("onAdClosed"); }
		public void onAdLoadingListener() { events.add("onAdLoadingListener"); }
		public void onAdLoadedListener() { events.add("onAdLoadedListener"); }
		public void onCloseListener() { events.add("onCloseListener"); }
		public void onAdExpandedListner() { events.add("onAdExpandedListner"); }
		public void onAdClickedListener() { events.add("onAdClickedListener"); }

		int count(String event) {
			return Collections.frequency(new ArrayList<String>(events), event);
		}
	}

	private TestSupport() {
	}

	/** Sets the app's settings against the server and grants the manifest's permissions. */
	static RecordingListener configure(AdServerStub server) throws Exception {
		RecordingListener listener = new RecordingListener();
		AdConfig.setAppId(1234);
		AdConfig.setApiKey(API_KEY);
		AdConfig.setTestMode(false);
		AdConfig.setShowErrorDialog(false);
		AdConfig.setServerUrl(server == null ? null : server.baseUrl());
		AdConfig.setAdListener(listener);
		grantManifestPermissions();
		connect();
		return listener;
	}

	/** Gives the device a connected mobile network, named as a real device names it. */
	static void connect() {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20L);
		}
	}

	/** How often the ad server stand-in was asked for the path. */
	static int served(AdServerStub server, String path) {
		return Collections.frequency(server.paths(), path);
	}

	/** The first view of the class under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
