package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AdServerTestCase {
	private Activity activity;
	private VpaidLayout layout;

	/**
	 * The creatives map holds values of several types, and only a Creative instance counts. The
	 * result is null when no such value is present.
	 */
	private XmlParser.Creative linear(XmlParser parser) {
		for (Object creative : parser.getCreatives().values()) {
			if (creative instanceof XmlParser.Creative) {
				return (XmlParser.Creative) creative;
			}
		}
		return null;
	}

	private void placeVideo() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new VpaidLayout(activity);
		activity.setContentView(layout);
		// Polls, with the main looper idled, until the layout has given the video view a URI.
		TestSupport.await(() -> shadowOf(layout.videoView).getVideoURIString() != null);
	}

	private void prepare() {
		// Robolectric's shadowed VideoView does not prepare media by itself, so its prepared
		// listener is called here by hand with a null player.
		shadowOf(layout.videoView).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theParserReadsALinearCreative() throws Throwable {
		XmlParser.Creative ad = linear(new XmlParser(new StringReader(server.vast())));
		String base = server.baseUrl();
		HashMap<String, Object> mediaFile = ad.getMediaFiles().values().iterator().next();
		assertTrue(mediaFile.containsValue(base + "media/ad.mp4"));
		assertTrue(mediaFile.containsValue(640));
		assertTrue(ad.getTrackingEventMap().get("start").contains(base + "track/start"));
		assertTrue(ad.getTrackingEventMap().get("complete").contains(base + "track/complete"));
		assertEquals(base + "page/landing", ad.getVideoClickThrough());
		assertEquals(1, ad.getVideoClickTracking().size());
		assertEquals("00:00:15", ad.getDuration());
		assertEquals("00:00:05", ad.getSkipOffSet());
		XmlParser.IconParser icon = ad.getIconParser();
		assertEquals(base + "image/icon.png", icon.getStaticUrl());
		assertEquals("00:00:02", icon.getOffset());
		assertEquals("00:00:03", icon.getDuration());
		assertEquals(base + "page/icon", icon.getIconClickThrough());
		assertTrue(icon.getIconClickTracking().contains(base + "track/iconclick"));
		assertTrue(icon.getIconViewTracking().contains(base + "track/iconview"));
		assertNotNull(ad.getAdParams());
	}

	@Test
	public void anErrorDocumentOrAnUnknownChildIsRefused() throws Throwable {
		// A VAST holding only an Error element is expected to raise VastException with the
		// element's text and code 0. A VAST holding only Extensions raises InvalidVastXML instead.
		String noAd = "<VAST version=\"3.0\"><Error>No ad</Error></VAST>";
		try {
			new XmlParser(new StringReader(noAd));
			fail();
		} catch (XmlParser.VastException e) {
			assertEquals("No ad", e.getMessage());
			assertEquals(0, e.getCode());
		}
		try {
			new XmlParser(new StringReader("<VAST version=\"3.0\"><Extensions/></VAST>"));
			fail();
		} catch (XmlParser.InvalidVastXML e) {
			// refused
		}
		// When the video path serves that error document, a freshly placed layout is expected to
		// report noAdListener once.
		server.answer("video", 200, noAd);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new VpaidLayout(activity));
		TestSupport.await(() -> listener.count("noAdListener") == 1);
	}

	@Test
	public void elementsTheParserDoesNotKnowAreSkipped() throws Throwable {
		String base = server.baseUrl();
		// The document mixes in elements the parser is expected to skip: Extensions, a NonLinear
		// creative, CreativeExtensions and a Mezzanine file. It also has an icon with no offset or
		// duration and an empty icon. Only the MediaFile URL and the duration are expected to
		// survive, and neither icon yields an icon parser.
		String vast = "<VAST version=\"3.0\"><Ad id=\"a2\"><InLine>"
				+ "<Extensions><Extension type=\"x\"><Value>1</Value></Extension></Extensions>"
				+ "<Creatives><Creative><NonLinearAds><NonLinear width=\"300\" height=\"50\">"
				+ "<StaticResource creativeType=\"image/png\">" + base + "image/n.png</StaticResource>"
				+ "</NonLinear></NonLinearAds></Creative>"
				+ "<Creative><Linear><CreativeExtensions><CreativeExtension type=\"x\">1</CreativeExtension>"
				+ "</CreativeExtensions><Icons><Icon program=\"AdChoices\" height=\"20\">"
				+ "<StaticResource creativeType=\"image/png\">" + base + "image/icon.png</StaticResource>"
				+ "</Icon><Icon program=\"Other\" width=\"20\" height=\"20\"/></Icons>"
				+ "<MediaFiles><Mezzanine type=\"video/mp4\">" + base + "media/m.mp4</Mezzanine>"
				+ "<MediaFile id=\"m1\" type=\"video/mp4\">" + base + "media/ad.mp4</MediaFile></MediaFiles>"
				+ "<Duration>00:00:15</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>";
		XmlParser.Creative ad = linear(new XmlParser(new StringReader(vast)));
		assertNull(ad.getIconParser());
		assertTrue(ad.getMediaFiles().values().iterator().next().containsValue(base + "media/ad.mp4"));
		assertEquals("00:00:15", ad.getDuration());

		// nextTag leaves the pull parser on the Creative start tag. After construction the
		// companion parser is expected to stand on the CompanionAds end tag, having skipped the
		// CreativeExtensions inside it.
		XmlPullParser companion = XmlPullParserFactory.newInstance().newPullParser();
		companion.setInput(new StringReader("<Creative><CompanionAds><CreativeExtensions><CreativeExtension>1"
				+ "</CreativeExtension></CreativeExtensions><Companion width=\"300\" height=\"250\">"
				+ "<AdParameters>{}</AdParameters><CompanionClickThrough>" + base + "page/c</CompanionClickThrough>"
				+ "</Companion></CompanionAds></Creative>"));
		companion.nextTag();
		// CompanionAdParser is an inner class and so needs an enclosing XmlParser; any parsed
		// document serves for that.
		XmlParser.CompanionAdParser parsed = new XmlParser(new StringReader(server.vast())).new CompanionAdParser(companion);
		assertEquals(base + "page/c", parsed.getCompanionClickThrough());
		assertEquals("CompanionAds", companion.getName());
		assertEquals(XmlPullParser.END_TAG, companion.getEventType());
	}

	@Test
	public void adParametersDefaultWhenEmpty() throws Exception {
		// An empty JSON object is expected to give the same defaults whichever value the second
		// argument has.
		for (XmlParser.AdParamsParser params : new XmlParser.AdParamsParser[] {
				new XmlParser.AdParamsParser("{}", false), new XmlParser.AdParamsParser("{}", true)}) {
			assertEquals(45, params.getRefreshTime());
			assertEquals(45, params.getCloseRefreshTime());
			assertEquals(45, params.getClickRefreshTime());
			assertEquals(1000L, params.getCloseDelay());
			assertEquals(500L, params.getDelay());
			assertEquals(180, params.getPlayerHeight());
			assertEquals(50, params.getContentBarHeight());
			assertTrue(params.isAddClose() && params.isSdkRedirect());
			assertNull(params.getTrackUrl());
		}
	}

	@Test
	public void theLayoutPlaysTheMediaFileOnceItIsReady() throws Exception {
		placeVideo();
		assertEquals(server.baseUrl() + "media/ad.mp4", shadowOf(layout.videoView).getVideoURIString());
		// Before prepare, both the loading and overlay views are visible. The prepared callback is
		// expected to hide them and start playback, with the cached event and start tracking
		// following later.
		assertEquals(View.VISIBLE, layout.loadingView.getVisibility());
		assertEquals(View.VISIBLE, layout.overlayView.getVisibility());
		prepare();
		assertEquals(View.GONE, layout.loadingView.getVisibility());
		assertEquals(View.GONE, layout.overlayView.getVisibility());
		assertTrue(layout.videoView.isPlaying());
		TestSupport.await(() -> listener.count("onAdCached:VIDEO") == 1
				&& TestSupport.served(server, "track/start") == 1);
	}

	@Test
	public void aTapOrAHiddenWindowPausesThePlayback() throws Exception {
		placeVideo();
		prepare();
		// Each ACTION_DOWN toggles a user pause, while the window going GONE and back toggles a
		// separate system pause flag, so the two kinds of pause are tracked apart.
		layout.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
		assertTrue(layout.pausedByUser && !layout.videoView.isPlaying());
		layout.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
		assertTrue(!layout.pausedByUser && layout.videoView.isPlaying());
		layout.dispatchWindowVisibilityChanged(View.GONE);
		assertTrue(layout.pausedBySystem && !layout.videoView.isPlaying());
		layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		assertTrue(!layout.pausedBySystem && layout.videoView.isPlaying());
	}

	@Test
	public void theIconShowsAtItsOffsetForItsDurationAndOpensItsLink() throws Exception {
		placeVideo();
		// The icon image is loaded before playback, but the icon stays hidden until playback
		// reaches its offset.
		TestSupport.await(() -> layout.iconImageView.getDrawable() != null);
		prepare();
		assertEquals(View.GONE, layout.iconImageView.getVisibility());
		// Seeking to the 2000 ms offset and advancing the looper clock 1 s lets the queued timed
		// steps show the icon and record an iconView parameter.
		layout.videoView.seekTo(2000);
		idleFor(1000L);
		assertEquals(View.VISIBLE, layout.iconImageView.getVisibility());
		assertTrue(layout.trackingParams.contains(new BasicNameValuePair("iconView", "1")));
		TestSupport.await(() -> TestSupport.served(server, "track/iconview") == 1);
		// Advancing 3 s more, the icon's duration, is expected to hide the icon again.
		idleFor(3000L);
		assertEquals(View.GONE, layout.iconImageView.getVisibility());

		// Clicking the now hidden icon is still expected to open its click-through and record an
		// iconClick parameter.
		layout.iconImageView.performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(server.baseUrl() + "page/icon", opened.getDataString());
		assertTrue(layout.trackingParams.contains(new BasicNameValuePair("iconClick", "1")));
		TestSupport.await(() -> TestSupport.served(server, "track/iconclick") == 1);
	}

	@Test
	public void theEndCardSharesCallsAndClosesToTheNextAd() throws Exception {
		placeVideo();
		prepare();
		// Completion is fired by hand. The layout is then expected to hold an end-card web view
		// that loads the click-through page, and to report complete tracking.
		shadowOf(layout.videoView).getOnCompletionListener().onCompletion(null);
		VpaidLayout.EndcardWebView endcard = TestSupport.find(layout, VpaidLayout.EndcardWebView.class);
		assertEquals(server.baseUrl() + "page/landing", shadowOf(endcard).getLastLoadedUrl());
		TestSupport.await(() -> TestSupport.served(server, "track/complete") == 1);
		// Finishing the page load and advancing the clock 1 s is expected to add the close
		// control.
		shadowOf(endcard).getWebViewClient().onPageFinished(endcard, null);
		idleFor(1000L);
		assertNotNull(activity.findViewById(VpaidLayout.CLOSE_ID));

		// The end card's script bridge is reached by reflection under its registered name. share
		// is expected to open a chooser, and call to open the dialer with a tel: URI.
		Object bridge = shadowOf(endcard).getJavascriptInterface(VpaidLayout.EndcardWebView.BRIDGE_NAME);
		bridge.getClass().getMethod("share", String.class, String.class).invoke(bridge, "Subject", "Text");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		bridge.getClass().getMethod("call", String.class).invoke(bridge, "5550100");
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());

		int recorded = layout.trackingParams.size();
		bridge.getClass().getMethod("close").invoke(bridge);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TestSupport.find(layout, VpaidLayout.EndcardWebView.class));
		assertNull(activity.findViewById(VpaidLayout.CLOSE_ID));
		assertEquals(recorded + 1, layout.trackingParams.size());
		assertEquals(1, TestSupport.served(server, "video"));
		idleFor(45000L);
		TestSupport.await(() -> TestSupport.served(server, "video") == 2);
	}

	@Test
	public void parseTimeGivesMilliseconds() {
		// Worked: 00:01:02.500 is 60000 + 2000 + 500 = 62500 ms, and 01:00:00 is 3600 × 1000 =
		// 3600000 ms.
		assertEquals(62500L, VpaidLayout.parseTime("00:01:02.500"));
		assertEquals(3600000L, VpaidLayout.parseTime("01:00:00"));
	}
}
