/*
 * Tests the app wall flow of AdActivity and AppWallDialog against the local stub server. setUp
 * points the dialog's static URL fields at stub paths, and openWall starts an AdActivity and finds
 * the WebView inside its appWall dialog. Each test then drives that WebView's client or JS bridge
 * by hand, and checks both the listener's recorded event names and the stub's per-path request
 * counts.
 */
package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest extends AdServerTestCase {
	private ActivityController<AdActivity> controller;
	private AdActivity activity;
	private WebView wall;

	@Before
	public void setUp() throws Exception {
		// What the passed check and handleResponse keep, given here directly.
		DeviceInfo.setApiKey(TestSupport.API_KEY);
		// Each URL field gets its own stub path, so served(server, path) counts one kind of
		// request apart from the others.
		ReflectionHelpers.setStaticField(AppWallDialog.class, "targetUrl", server.baseUrl() + "page/wall");
		ReflectionHelpers.setStaticField(AppWallDialog.class, "appWallUrl", server.baseUrl() + "track/wall");
		ReflectionHelpers.setStaticField(AppWallDialog.class, "batchUrls", new String[] {server.baseUrl() + "track/batch"});
		ReflectionHelpers.setStaticField(AppWallDialog.class, "trackingUrl", server.baseUrl() + "track/tap");
		ReflectionHelpers.setStaticField(AppWallDialog.class, "pendingUrls", new String[] {server.baseUrl() + "track/pending"});
	}

	private void openWall() {
		// setup() takes the activity through create, start and resume, so the wall dialog and its
		// WebView exist before find walks the decor view.
		controller = Robolectric.buildActivity(AdActivity.class).setup();
		activity = controller.get();
		wall = TestSupport.find(activity.appWall.getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void theWallAnswerDecidesTheEvent() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdActivity.startAppWall(host);
		TestSupport.await(() -> listener.count("noAdListener") == 1);

		server.answer("appwall", 200, "not json");
		AdActivity.startAppWall(host);
		// The unparseable body still reaches the server, which now counts two appwall requests,
		// and it ends in a second noAdListener.
		TestSupport.await(() -> listener.count("noAdListener") == 2);
		assertEquals(2, TestSupport.served(server, "appwall"));

		// An empty JSON object given straight to handleResponse adds no event and starts no
		// activity, even after the main looper is idled.
		AppWallDialog.handleResponse(host, new JSONObject(), new HandlerAdListener(new Handler(Looper.getMainLooper())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, listener.events.size());
		assertNull(shadowOf(host).getNextStartedActivity());

		// Once the next call time is stored, a third request still reports noAdListener but the
		// served count stays at 2, so the wall is refused before the server is asked.
		AdCache.setNextAdCallTime(host);
		AdActivity.startAppWall(host);
		TestSupport.await(() -> listener.count("noAdListener") == 3);
		assertEquals(2, TestSupport.served(server, "appwall"));
	}

	@Test
	public void theLoadedWallShowsOnceAndReportsItsUrlsOnce() throws Exception {
		openWall();
		assertEquals(server.baseUrl() + "page/wall", shadowOf(wall).getLastLoadedUrl());
		assertFalse(activity.appWall.isShowing());
		WebViewClient client = shadowOf(wall).getWebViewClient();
		client.onPageFinished(wall, null);
		client.onPageFinished(wall, null);
		assertTrue(activity.appWall.isShowing());
		TestSupport.await(() -> listener.count("onAdShowing") == 1
				&& TestSupport.served(server, "track/wall") == 1
				&& TestSupport.served(server, "track/batch") == 1);
		// The pause gives any duplicate tracking request time to reach the stub before the counts
		// are checked again.
		Thread.sleep(200L);
		assertEquals(1, TestSupport.served(server, "track/wall"));
		assertEquals(1, TestSupport.served(server, "track/batch"));
	}

	@Test
	public void aTappedLinkOpensTheBrowserReportsItAndCloses() throws Exception {
		openWall();
		String offer = server.baseUrl() + "page/offer";
		// A true result means the WebView does not load the offer itself; the link goes to
		// BrowserActivity as the intent data instead.
		assertTrue(shadowOf(wall).getWebViewClient().shouldOverrideUrlLoading(wall, offer));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(offer, opened.getDataString());
		TestSupport.await(() -> TestSupport.served(server, "track/tap") == 1
				&& TestSupport.served(server, "track/pending") == 1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePagesCloseCallEndsTheActivity() throws Exception {
		openWall();
		Object bridge = activity.appWall.jsBridge;
		// jsBridge is held as an Object here, so closewin is found and invoked by name.
		bridge.getClass().getMethod("closewin").invoke(bridge);
		assertTrue(activity.isFinishing());
		controller.destroy();
		// onAdClosed is awaited only after the activity is destroyed, not on finishing alone.
		TestSupport.await(() -> listener.count("onAdClosed") == 1);
	}

	@Test
	public void aLoadErrorReportsItAndEndsTheActivity() throws Exception {
		openWall();
		shadowOf(wall).getWebViewClient().onReceivedError(wall, -2, "offline", null);
		assertTrue(listener.events.toString(), listener.events.get(listener.events.size() - 1).startsWith("onAdError:"));
		assertTrue(activity.isFinishing());
	}
}
