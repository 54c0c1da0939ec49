package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.ads.stub.AdServerStub;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRequestTest extends AdServerTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	private Boolean validate(Context context) throws Exception {
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		new ValidationTask(context, new Callback<Boolean>() {
			public void onDone() {
			}

			public void onResult(Boolean valid) {
				result.set(valid);
			}
		}, new HandlerAdListener(new Handler(Looper.getMainLooper()))).execute();
		// Polls for up to ten seconds while idling the main looper, so a result posted to that
		// looper can arrive.
		TestSupport.await(() -> result.get() != null);
		return result.get();
	}

	private ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	private String post(String path, long timeout, boolean addNetworkInfo) throws Exception {
		// The sentinel tells a callback that never ran from one that delivered null. The offline
		// and non-200 test expects null, which shows that onResult ran.
		final AtomicReference<String> body = new AtomicReference<String>("not called");
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("zone", "7"));
		new HttpPostTask(app, new Callback<String>() {
			public void onDone() {
			}

			public void onResult(String result) {
				body.set(result);
			}
		}, params, server.baseUrl() + path, timeout, addNetworkInfo).run();
		return body.get();
	}

	@Test
	public void listenerEventsArriveOnTheMainLooperOnly() {
		HandlerAdListener events = new HandlerAdListener(new Handler(Looper.getMainLooper()));
		// Both events are only posted: the listener sees nothing until the main looper is idled,
		// and then it sees them in the order they were sent.
		events.onAdError("late");
		events.onAdCached(AdConfig.AdType.VIDEO);
		assertTrue(listener.events.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onAdError:late", "onAdCached:VIDEO"), listener.events);
	}

	@Test
	public void dispatchErrorMapsCodesAndDropsEmptyMessages() {
		HandlerAdListener events = new HandlerAdListener(new Handler(Looper.getMainLooper()), listener);
		// Expected mapping, traced through the assertion: 100 gives onIntegrationError, 120 and
		// 130 give onAdError with the message, and 140, 204 and 999 give noAdListener. The two
		// calls with an empty or null message add nothing, so eight calls yield six events.
		events.dispatchError(100, "m");
		events.dispatchError(120, "m");
		events.dispatchError(130, "m");
		events.dispatchError(140, "m");
		events.dispatchError(204, "m");
		events.dispatchError(999, "m");
		events.dispatchError(100, "");
		events.dispatchError(120, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onIntegrationError", "onAdError:m", "onAdError:m", "noAdListener", "noAdListener",
				"noAdListener"), listener.events);
	}

	@Test
	public void checkWithGoodSettingsPassesAndAsksForLocation() throws Exception {
		assertTrue(validate(app));
		assertEquals(0, listener.count("onIntegrationError"));
		// A passing check is expected to leave a location update listener registered.
		assertFalse(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void eachProblemIsPublishedToTheListenerAndTheDialog() throws Exception {
		// The onIntegrationError count is cumulative across the three checks. It is 1 after the
		// refused app id 99 and 2 after an empty API key. It reaches 6 once every permission is
		// denied, so that last check reports four problems.
		AdConfig.setAppId(99);
		assertFalse(validate(app));
		assertEquals(1, listener.count("onIntegrationError"));

		AdConfig.setAppId(1234);
		AdConfig.setApiKey("");
		assertFalse(validate(app));
		assertEquals(2, listener.count("onIntegrationError"));

		AdConfig.setApiKey(TestSupport.API_KEY);
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).denyPermissions(permissions);
		AdConfig.setShowErrorDialog(true);
		// With the error dialog switched on, this check gets a built activity as its context, and
		// the latest alert dialog is expected to be showing. No location listener is expected
		// after a failed check.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(validate(activity));
		assertEquals(6, listener.count("onIntegrationError"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aLocationFixReachesDeviceInfoAndEndsTheUpdates() {
		// Building the request builder is expected to register for location updates. The simulated
		// fix is delivered when the looper idles, and the listener is then expected to be gone.
		new AdRequestBuilder(app);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		locationManager().simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("48.5", DeviceInfo.getLatitude());
		assertEquals("2.25", DeviceInfo.getLongitude());
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aPostCarriesTheFormTheDeviceAndTheApiKey() throws Exception {
		assertTrue(validate(app));
		assertEquals(server.banner(), post("banner", 0L, true));
		AdServerStub.Request request = server.requests().get(0);
		assertEquals("banner", request.path);
		assertTrue(request.body, request.body.startsWith("zone=7&"));
		assertTrue(request.body, request.body.contains("model=") && request.body.contains("hashedKey="));
		assertTrue(request.headerValues.contains(TestSupport.API_KEY));
	}

	@Test
	public void aTimeoutDelaysTheRequest() throws Exception {
		long start = System.currentTimeMillis();
		assertEquals(server.banner(), post("banner", 500L, false));
		// Wall-clock time is measured around the call, so a 500 ms timeout must hold the request
		// back at least that long.
		assertTrue(System.currentTimeMillis() - start >= 500L);
	}

	@Test
	public void theHashedKeyCoversEveryByteOfItsText() {
		// The two texts begin with the same non-ASCII character and differ only in their last
		// character, so equal hashes would mean some bytes of the text were not hashed.
		assertNotEquals(DeviceInfo.hashStringFormatted("\u00e91"), DeviceInfo.hashStringFormatted("\u00e92"));
	}

	@Test
	public void anOfflineDeviceOrAnotherAnswerThan200GivesNull() throws Exception {
		// The 500 answer is still recorded as one request but gives null. With no active network
		// the second post gives null without reaching the server, so the count stays at 1.
		server.answer("banner", 500, "down");
		assertNull(post("banner", 0L, false));
		assertEquals(1, server.requests().size());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(post("banner", 0L, false));
		assertEquals(1, server.requests().size());
	}

	@Test
	public void urlFetcherGivesOneBodyOrFetchesAList() throws Exception {
		final AtomicReference<String> body = new AtomicReference<String>();
		new UrlFetcher("", server.baseUrl() + "page/one", new Callback<String>() {
			public void onDone() {
			}

			public void onResult(String result) {
				body.set(result);
			}
		}).run();
		assertTrue(body.get(), body.get().contains("page/one"));

		// Given pairs of an empty string and a URL and no callback, each URL is expected to be
		// fetched exactly once.
		new UrlFetcher("", server.baseUrl() + "track/a", "", server.baseUrl() + "track/b").run();
		assertEquals(1, TestSupport.served(server, "track/a"));
		assertEquals(1, TestSupport.served(server, "track/b"));
	}
}
