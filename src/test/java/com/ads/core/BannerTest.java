/*
 * Tests the banner flow of AdView and ImageBanner against the stub server. placeBanner shows an
 * AdView in a fresh activity and waits for its first child banner, and tap sends one touch-down to
 * that banner. The tests then fire the banner's WebViewClient callbacks by hand and check recorded
 * listener events, stub request counts, started intents and the children of the AdView.
 */
package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AdServerTestCase {
	private AdView adView;

	/**
	 * The wait ends as soon as the AdView holds one child, so the banner may not have loaded yet;
	 * callers fire onPageFinished themselves.
	 */
	private ImageBanner placeBanner() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = new AdView(activity);
		activity.setContentView(adView);
		TestSupport.await(() -> adView.getChildCount() == 1);
		return (ImageBanner) adView.getChildAt(0);
	}

	private static void tap(View view) {
		// A single ACTION_DOWN at (1, 1) with zero times is the touch the banner needs to treat
		// the next link load as a click.
		view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
	}

	@Test
	public void aBannerLoadsShowsAndReportsItsImpressionOnce() throws Exception {
		ImageBanner banner = placeBanner();
		WebViewClient client = shadowOf(banner).getWebViewClient();
		client.onPageFinished(banner, null);
		TestSupport.await(() -> listener.count("onAdLoadedListener") == 1
				&& TestSupport.served(server, "track/impression") == 1
				&& TestSupport.served(server, "event/impression") == 1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// onAdLoadingListener comes first, before any load callback has fired.
		assertEquals("onAdLoadingListener", listener.events.get(0));
		client.onPageFinished(banner, null);
		// The pause lets a duplicate impression request arrive, so the count of 1 shows the second
		// load was ignored.
		Thread.sleep(300L);
		assertEquals(1, TestSupport.served(server, "track/impression"));
	}

	@Test
	public void aLinkLoadedAfterATapOpensTheClickBeaconAndANewBannerReplacesTheOld() throws Exception {
		ImageBanner banner = placeBanner();
		shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
		String link = server.baseUrl() + "page/landing";
		tap(banner);
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getDataString(), opened.getDataString().startsWith(server.baseUrl() + "event/click"));
		assertTrue(opened.getDataString().endsWith(URLEncoder.encode(link, StandardCharsets.UTF_8)));
		TestSupport.await(() -> listener.count("onAdClickedListener") == 1
				&& TestSupport.served(server, "track/click") == 1);
		// refreshIfDue adds the new banner beside the old one, so for a while the view holds two
		// children.
		adView.refreshIfDue();
		TestSupport.await(() -> adView.getChildCount() == 2);
		ImageBanner next = (ImageBanner) adView.getChildAt(1);
		shadowOf(next).getWebViewClient().onPageFinished(next, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Only once the new banner has loaded and its animation has ended is the old banner
		// removed, leaving the new one at index 0.
		next.onAnimationEnd();
		assertEquals(1, adView.getChildCount());
		assertEquals(next, adView.getChildAt(0));
	}

	@Test
	public void anUnknownClickActionOpensNothing() throws Exception {
		server.answer("banner", 200, "{\"type\":0,\"clickAction\":\"unknown\",\"clickUrl\":\"" + server.baseUrl()
				+ "page/landing\",\"events\":{\"13\":\"" + server.baseUrl() + "event/click\"}}");
		ImageBanner banner = placeBanner();
		tap(banner);
		// No page-finished call is made here; the pause gives any click request time to arrive
		// before the stub count is checked.
		Thread.sleep(200L);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, listener.count("onAdClickedListener"));
		assertEquals(0, TestSupport.served(server, "event/click"));
	}

	@Test
	public void aLoadErrorReportsTheErrorAndDropsTheBanner() throws Exception {
		ImageBanner banner = placeBanner();
		shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "no host", null);
		// The event name carries the error description after the colon, here onAdError:no host.
		TestSupport.await(() -> listener.count("onAdError:no host") == 1
				&& TestSupport.served(server, "event/error") == 1);
		assertEquals(0, adView.getChildCount());
		// A load finishing after the error must not report the dropped banner as loaded.
		shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, listener.count("onAdLoadedListener"));
	}

	@Test
	public void aBannerThatCannotBeBuiltIsDropped() throws Exception {
		server.answer("banner", 200, "{\"type\":4,\"url\":\"\"}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = new AdView(activity);
		activity.setContentView(adView);
		// With this answer the server is asked once, canFetchAd is true, and no child is added.
		TestSupport.await(() -> TestSupport.served(server, "banner") == 1 && adView.canFetchAd
				&& adView.getChildCount() == 0);
	}

	@Test
	public void noBannerGivesNoAd() throws Exception {
		// A 204 with an empty body yields noAdListener.
		server.answer("banner", 204, "");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new AdView(activity));
		TestSupport.await(() -> listener.count("noAdListener") == 1);
	}
}
