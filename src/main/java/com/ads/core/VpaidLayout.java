/*
 * Runs a video ad cycle inside one view: once the integration check passes, loadAd posts a
 * request, readAd picks the linear creative, companion and end-card URL out of the VAST answer,
 * and play resets state and hands the media URL to the VideoView on the main thread. Playback
 * events drive the rest. Prepare starts the video and the icon timing, completion shows the end
 * card, and errors, end-card close or icon clicks schedule the next loadAd through the shared
 * handler. The icon, pause flags and trackingParams are plain fields that the handler-posted
 * runnables read and write, so they are only touched from main-thread work.
 */
package com.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A video ad that an app places in an Activity. Once the integration check has passed, it asks the
 * ad server for a VAST document, plays its linear creative with the icon, shows the end card when
 * the video is over, and loads the next ad after the refresh times.
 */
public class VpaidLayout extends FrameLayout {
	/** The id of the close control in the activity's content frame. */
	static final int CLOSE_ID = 439759797;

	/**
	 * The hosting activity; it supplies the context for views and requests, and its content frame
	 * holds the end card's close control.
	 */
	final Activity activity;
	/**
	 * Main-thread handler that every delayed step goes through: icon checks, icon hiding,
	 * refreshes and close-control changes.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Built on the same main-thread handler, so the app's listener events arrive on the main
	 * thread.
	 */
	final HandlerAdListener listener;
	/** Recorded events, sent to the track URL with the next tracking call. */
	final ArrayList<NameValuePair> trackingParams = new ArrayList<NameValuePair>();
	final VideoView videoView;
	final View loadingView;
	final View overlayView;
	/**
	 * The creative now playing; null until the first play, which keeps taps and tracking inert
	 * before then.
	 */
	XmlParser.Creative vastAd;
	/**
	 * Timing settings of the current ad (refresh, click refresh, close refresh, close delay, track
	 * URL); play never leaves it null, falling back to an empty "{}" set.
	 */
	XmlParser.AdParamsParser adConfig;
	ImageView iconImageView;
	/**
	 * Set true by IconLoader.onDone as soon as the image download starts, and false again if the
	 * image arrives as null; applyIconOffset stops polling when it is false.
	 */
	boolean iconLoaded;
	/**
	 * Whole seconds of playback after which the icon appears; 0 shows it at the first check.
	 */
	long iconStartSeconds;
	/**
	 * Milliseconds the icon stays visible once shown; 0 keeps it up.
	 */
	long iconDuration;
	/**
	 * The two pause flags are kept apart so that coming back into view does not resume a video the
	 * user paused by tapping.
	 */
	boolean pausedByUser;
	boolean pausedBySystem;
	private String endcardUrl;
	private EndcardWebView endcard;
	/**
	 * The one pending icon check, kept so it can be cancelled before a new one is posted or when
	 * the video ends.
	 */
	private Runnable iconOffsetCheck;

	/**
	 * A single instance, so scheduleRefresh can cancel the earlier pending refresh before posting
	 * a new one.
	 */
	private final Runnable loadNextAd = new Runnable() {
		@Override
		public void run() {
			loadAd();
		}
	};

	public VpaidLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		this.listener = new HandlerAdListener(handler);
		setBackgroundColor(Color.BLACK);
		// The views are stacked in order: video at the bottom, a black overlay that hides it until
		// it is prepared, and a centred spinner on top.
		videoView = new VideoView(activity);
		addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		overlayView = new View(activity);
		overlayView.setBackgroundColor(Color.BLACK);
		addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadingView = new ProgressBar(activity);
		addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// setVideoURI in play leads here; the loading views are hidden, the app hears that a video
		// is cached, and the start event is tracked before the icon timing begins.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				handler.post(new HideLoading(VpaidLayout.this));
				listener.onAdCached(AdConfig.AdType.VIDEO);
				videoView.start();
				trackEvent("start");
				applyIconOffset();
			}
		});
		// Completion tracks "complete" and then either shows the end card or schedules the next
		// ad.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				trackEvent("complete");
				showEndcard();
			}
		});
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener; the ad cycle continues through the refresh instead.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				listener.onAdError("Video error " + what + "/" + extra);
				scheduleRefresh(adConfig.getRefreshTime());
				return true;
			}
		});
		// Nothing is requested until the integration check reports valid; an invalid result leaves
		// the view showing only the overlay and spinner.
		new ValidationTask(activity, new Callback<Boolean>() {
			@Override
			public void onDone() {
			}

			@Override
			public void onResult(Boolean valid) {
				if (valid.booleanValue()) {
					loadAd();
				}
			}
		}, listener).execute();
	}

	/**
	 * Asks the ad server for the "video" path; an empty answer tells the app there is no ad, and
	 * any other answer is parsed by readAd.
	 */
	void loadAd() {
		try {
			AdRequestBuilder.requestAd(activity, "video", new Callback<String>() {
				@Override
				public void onDone() {
				}

				@Override
				public void onResult(String body) {
					if (body == null) {
						listener.noAdListener();
						return;
					}
					readAd(body);
				}
			});
		} catch (Exception e) {
			AppLog.logWarning("Video request failed", e);
		}
	}

	/** Parses the VAST document and plays its linear creative on the main thread. */
	private void readAd(String body) {
		// Every creative and companion in the parsed document is checked; when there are several
		// of a kind, the last one met in the iteration is used.
		try {
			XmlParser parser = new XmlParser(new StringReader(body));
			XmlParser.Creative creative = null;
			String companionUrl = null;
			for (Object item : parser.getCreatives().values()) {
				if (item instanceof XmlParser.Creative) {
					creative = (XmlParser.Creative) item;
				} else if (item instanceof XmlParser.CompanionAdParser) {
					XmlParser.CompanionAdParser companion = (XmlParser.CompanionAdParser) item;
					// A companion's URL is taken from iframe first, then HTML, then static; for
					// example, a null iframe URL, an empty HTML URL and a static URL "s" give "s".
					companionUrl = firstOf(companion.getIframeUrl(), companion.getHtmlUrl(), companion.getStaticUrl());
				}
			}
			if (creative == null) {
				listener.noAdListener();
				return;
			}
			final XmlParser.Creative ad = creative;
			// A creative without ad parameters gets an empty parameter set, so later reads of
			// refresh and close times still have an object to call.
			final XmlParser.AdParamsParser params = creative.getAdParams() != null ? creative.getAdParams()
					: new XmlParser.AdParamsParser("{}", false);
			// The end card is the companion page when there is one, otherwise the video's
			// click-through; null means no end card.
			final String endcardUrl = firstOf(companionUrl, creative.getVideoClickThrough());
			// Playing touches views, so it is handed to the main thread instead of running on the
			// thread that delivered the answer.
			handler.post(new Runnable() {
				@Override
				public void run() {
					play(ad, params, endcardUrl);
				}
			});
		} catch (XmlParser.VastException e) {
			// VAST errors carry their own code to the listener; any other failure is logged and
			// reported with its message only.
			listener.dispatchError(e.getCode(), e.getMessage());
		} catch (Throwable e) {
			AppLog.errorSilently("VAST not read", e);
			listener.onAdError(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Returns the first argument that is neither null nor empty, or null when none is; for
	 * example, (null, "", "a", "b") gives "a".
	 */
	private static String firstOf(String... values) {
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Must run on the main thread, since it removes and adds views and resets the per-ad state
	 * read by the listeners and runnables.
	 */
	private void play(XmlParser.Creative ad, XmlParser.AdParamsParser params, String endcardUrl) {
		// The end card and icon of the previous ad are cleared before the new ad's fields are set.
		removeEndcard();
		if (iconImageView != null) {
			removeView(iconImageView);
			iconImageView = null;
		}
		vastAd = ad;
		adConfig = params;
		this.endcardUrl = endcardUrl;
		iconLoaded = false;
		iconStartSeconds = 0L;
		iconDuration = 0L;
		pausedByUser = false;
		pausedBySystem = false;
		String mediaUrl = null;
		// Each media file is a map of attributes; the address is taken as its value that starts
		// with "http", and when several files have one, the last found wins.
		if (ad.getMediaFiles() != null) {
			for (HashMap<String, Object> mediaFile : ad.getMediaFiles().values()) {
				// The media file's address is its one value that is a web URL.
				for (Object value : mediaFile.values()) {
					if (value instanceof String && ((String) value).trim().startsWith("http")) {
						mediaUrl = ((String) value).trim();
					}
				}
			}
		}
		// Without a playable URL the app is told there is no ad, and no refresh is scheduled here.
		if (mediaUrl == null) {
			listener.noAdListener();
			return;
		}
		// The overlay and spinner come back for each new ad and stay until the video is prepared.
		loadingView.setVisibility(View.VISIBLE);
		overlayView.setVisibility(View.VISIBLE);
		// The icon is added hidden and only becomes visible through IconLoader or IconOffsetCheck;
		// an icon without a static image URL is skipped.
		XmlParser.IconParser icon = ad.getIconParser();
		if (icon != null && icon.getStaticUrl() != null) {
			iconImageView = new ImageView(activity);
			iconImageView.setVisibility(View.GONE);
			addView(iconImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, iconGravity(icon)));
			// onDone is called directly to start the image download; the downloaded bitmap comes
			// back through onResult.
			new IconLoader(this, icon.getIconClickThrough(), icon, icon.getOffset(), icon.getDuration(),
					icon.getStaticUrl().trim()).onDone();
		}
		// Setting the URI starts preparation, which ends in onPrepared or onError.
		videoView.setVideoURI(Uri.parse(mediaUrl));
	}

	/**
	 * Maps the VAST icon position to a frame gravity; "right" and "bottom" are matched ignoring
	 * case and everything else falls back to start and top, so ("RIGHT", "middle") gives END |
	 * TOP.
	 */
	private static int iconGravity(XmlParser.IconParser icon) {
		int horizontal = "right".equalsIgnoreCase(icon.getxPosition()) ? Gravity.END : Gravity.START;
		int vertical = "bottom".equalsIgnoreCase(icon.getyPosition()) ? Gravity.BOTTOM : Gravity.TOP;
		return horizontal | vertical;
	}

	/**
	 * Shows the icon once playback reaches its offset, checking every second, as soon as its image
	 * has arrived; an icon whose image failed is not shown.
	 */
	void applyIconOffset() {
		// Cancels any earlier check, so only one polling chain per ad is alive.
		handler.removeCallbacks(iconOffsetCheck);
		if (iconImageView == null || !iconLoaded) {
			return;
		}
		// The image is still downloading; the check is retried every 100 ms until the bitmap is
		// set or onResult clears iconLoaded.
		if (iconImageView.getDrawable() == null) {
			iconOffsetCheck = new Runnable() {
				@Override
				public void run() {
					applyIconOffset();
				}
			};
			handler.postDelayed(iconOffsetCheck, 100L);
			return;
		}
		// With the image in place, the offset check takes over and re-posts itself every second.
		iconOffsetCheck = new IconOffsetCheck(this);
		handler.post(iconOffsetCheck);
	}

	/**
	 * Delay is in milliseconds, taken from iconDuration.
	 */
	void scheduleHideIcon(long duration) {
		handler.postDelayed(new HideIcon(this), duration);
	}

	/** Loads the next ad after the given number of seconds. */
	void scheduleRefresh(int seconds) {
		handler.removeCallbacks(loadNextAd);
		// The multiplication is done in long milliseconds; 30 seconds gives a 30000 ms delay, and
		// 0 runs the load at the next handler turn.
		handler.postDelayed(loadNextAd, seconds * 1000L);
	}

	/** Removes the end card and its close control, then loads the next ad after the given seconds. */
	void scheduleCloseRefresh(EndcardWebView webView, int seconds) {
		// Only the end card currently shown is removed; a close from an older web view still
		// schedules the refresh.
		if (webView == endcard) {
			removeEndcard();
		}
		scheduleRefresh(seconds);
	}

	/**
	 * Destroys the end card's web view after taking it out of the layout, then removes the close
	 * control that sits outside this view.
	 */
	private void removeEndcard() {
		if (endcard != null) {
			removeView(endcard);
			endcard.destroy();
			endcard = null;
		}
		// The close control lives in the activity's content frame, so it is removed there through
		// RemoveClose and not with removeView.
		handler.post(new RemoveClose(this));
	}

	/**
	 * Sends the URLs listed under the event name in the creative's tracking map; an unknown event
	 * or an empty set sends nothing.
	 */
	private void trackEvent(String event) {
		if (vastAd == null || vastAd.getTrackingEventMap() == null) {
			return;
		}
		Set<String> urls = vastAd.getTrackingEventMap().get(event);
		if (urls != null && !urls.isEmpty()) {
			track(urls.toArray(new String[urls.size()]));
		}
	}

	/** Fetches the tracking URLs and sends the recorded events to the track URL, when there is one. */
	void track(String[] urls) {
		// The tracking URLs are fetched on a thread of their own, with an empty key when no API
		// key is set.
		new Thread(new UrlFetcher(DeviceInfo.getApiKey() == null ? "" : DeviceInfo.getApiKey(), urls), "track")
				.start();
		// Without a track URL the recorded events stay in trackingParams and go out with a later
		// call that has one.
		String trackUrl = adConfig == null ? null : adConfig.getTrackUrl();
		if (trackUrl == null || trackUrl.isEmpty()) {
			return;
		}
		try {
			// A copy is posted and the list cleared, so each recorded event is sent once.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(trackingParams);
			trackingParams.clear();
			new Thread(new HttpPostTask(activity, new Callback<String>() {
				@Override
				public void onDone() {
				}

				@Override
				public void onResult(String result) {
					AppLog.info("Track result: " + result);
				}
			}, params, trackUrl, 0L, false), "track").start();
		} catch (Exception e) {
			AppLog.logWarning("Track failed", e);
		}
	}

	/**
	 * Stops the icon's offset polling, since playback is over.
	 */
	private void showEndcard() {
		handler.removeCallbacks(iconOffsetCheck);
		// With no end-card page, the next ad follows after the normal refresh time.
		if (endcardUrl == null) {
			scheduleRefresh(adConfig.getRefreshTime());
			return;
		}
		endcard = new EndcardWebView(this);
		addView(endcard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		endcard.loadUrl(endcardUrl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press while an ad is loaded and no end card covers the video toggles playback;
		// all other events go to the default handling.
		if (event.getAction() != MotionEvent.ACTION_DOWN || vastAd == null || endcard != null) {
			return super.onTouchEvent(event);
		}
		// A tap pauses a playing video; a later tap resumes it only if that tap was the cause of
		// the pause.
		if (videoView.isPlaying()) {
			videoView.pause();
			pausedByUser = true;
		} else if (pausedByUser) {
			pausedByUser = false;
			videoView.start();
		}
		// The press is consumed even when nothing toggles.
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Leaving view pauses only a playing video and records that the system did it.
		if (visibility != View.VISIBLE && videoView.isPlaying()) {
			videoView.pause();
			pausedBySystem = true;
		} else if (visibility == View.VISIBLE && pausedBySystem) {
			pausedBySystem = false;
			if (!pausedByUser) {
				videoView.start();
			}
		}
	}

	/** Parses "HH:MM:SS" with optional ".mmm" into milliseconds. */
	static long parseTime(String time) {
		// Counts parts from the right; for example, "00:01:05.500" gives 0 hours, 1 minute and 5.5
		// seconds, so (0 + 60) * 1000 + 5500 = 65500 ms, and "7" alone gives 7000 ms.
		String[] parts = time.trim().split(":");
		double seconds = Double.parseDouble(parts[parts.length - 1]);
		long minutes = parts.length > 1 ? Long.parseLong(parts[parts.length - 2]) : 0L;
		long hours = parts.length > 2 ? Long.parseLong(parts[parts.length - 3]) : 0L;
		return (hours * 3600L + minutes * 60L) * 1000L + Math.round(seconds * 1000d);
	}

	/**
	 * Removes the end card's close control, found by CLOSE_ID in the activity's content frame, if
	 * it is there.
	 */
	static final class RemoveClose implements Runnable {
		final VpaidLayout layout;

		RemoveClose(final VpaidLayout layout) {
			this.layout = layout;
		}

		@Override
		public final void run() {
			try {
				AppLog.debug();
				final FrameLayout frameLayout = (FrameLayout)this.layout.activity.findViewById(android.R.id.content);
				if (frameLayout != null) {
					final ImageView imageView = (ImageView)frameLayout.findViewById(CLOSE_ID);
					if (imageView != null) {
						frameLayout.removeView(imageView);
					}
					AppLog.debug();
				}
			}
			catch (Exception ex) {
				AppLog.errorSilently("RemoveClose error", ex);
			}
		}
	}

	/**
	 * Downloads the icon image and, once it arrives, sets the icon's click action, image and
	 * timing on the main thread.
	 */
	static final class IconLoader implements Callback<Bitmap> {
		final VpaidLayout layout;
		final String clickThrough;
		final XmlParser.IconParser iconParser;
		final String offset;
		final String duration;
		final String imageUrl;

		IconLoader(final VpaidLayout layout, final String clickThrough, final XmlParser.IconParser iconParser, final String offset, final String duration, final String imageUrl) {
			this.layout = layout;
			this.clickThrough = clickThrough;
			this.iconParser = iconParser;
			this.offset = offset;
			this.duration = duration;
			this.imageUrl = imageUrl;
		}

		@Override
		public final void onResult(final Bitmap bitmap) {
			try {
				// A null bitmap clears iconLoaded, which makes the pending applyIconOffset poll
				// stop without showing the icon.
				if (bitmap != null) {
					// The result may come from another thread, so every view change is posted to
					// the handler.
					this.layout.handler.post(new Runnable() {
						@Override
						public final void run() {
							try {
								// Without a click-through the icon takes no clicks.
								if (clickThrough != null && !clickThrough.isEmpty()) {
									layout.iconImageView.setOnClickListener(new View.OnClickListener() {
										@Override
										public final void onClick(final View view) {
											try {
												IntentLauncher.openUrl(layout.activity, clickThrough);
												final Set<String> iconClickTracking = iconParser.getIconClickTracking();
												if (iconClickTracking != null && !iconClickTracking.isEmpty()) {
													final String[] array = new String[iconClickTracking.size()];
													iconClickTracking.toArray(array);
													AppLog.info("Sending icon click tracking: ");
													// The iconClick event is only recorded when there
													// are click-tracking URLs to send with it.
													layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
													layout.track(array);
												}
											}
											catch (Exception ex) {
												AppLog.error(new StringBuilder("Icon clicked failed:").append(ex.getMessage()).toString());
											}
											// A paused video is stopped for good after the click,
											// because the next ad is on its way.
											if (layout.videoView != null && (layout.pausedByUser || layout.pausedBySystem)) {
												layout.videoView.stopPlayback();
											}
											// The click always ends the ad, with the next one
											// loaded after the click refresh time.
											layout.scheduleRefresh(layout.adConfig.getClickRefreshTime());
										}
									});
								}
								layout.iconImageView.setImageBitmap(bitmap);
								layout.iconLoaded = true;
								new StringBuilder("offset: ").append(offset).append(", duration: ").append(duration);
								AppLog.debug();
								// With an offset, the icon waits for IconOffsetCheck; for example,
								// offset "00:00:05" and duration "00:00:10" give iconStartSeconds
								// 5 and iconDuration 10000 ms.
								if (offset != null && offset.contains(":")) {
									layout.iconStartSeconds = parseTime(offset) / 1000L;
									if (duration != null && duration.contains(":")) {
										layout.iconDuration = parseTime(duration);
									}
								}
								else if (duration != null && duration.contains(":")) {
									// Without an offset but with a duration, the icon is shown at
									// once and the duration is kept for the hide.
									try {
										layout.iconImageView.setVisibility(View.VISIBLE);
										layout.iconDuration = parseTime(duration);
									}
									catch (Exception ex2) {
										AppLog.errorSilently("Exception in icon time delay: duration", ex2);
									}
								}
								else {
									// Neither time given: the icon is shown at once and stays.
									layout.iconImageView.setVisibility(View.VISIBLE);
								}
							}
							catch (Exception ex3) {
								AppLog.errorSilently("Exception in icon time delay", ex3);
							}
						}
					});
					return;
				}
				this.layout.iconLoaded = false;
			}
			catch (Exception ex) {
				AppLog.errorSilently("FormatIcon issue", ex);
			}
		}

		@Override
		public final void onDone() {
			// Set true before the download, so applyIconOffset keeps polling until the bitmap or a
			// null result arrives.
			this.layout.iconLoaded = true;
			new BitmapLoader(this.imageUrl, this).execute();
		}
	}

	static final class HideLoading implements Runnable {
		final VpaidLayout layout;

		HideLoading(final VpaidLayout layout) {
			this.layout = layout;
		}

		@Override
		public final void run() {
			try {
				// Hides the overlay and spinner to reveal the prepared video.
				this.layout.loadingView.setVisibility(View.GONE);
				this.layout.overlayView.setVisibility(View.GONE);
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Hides the icon, if it was ever created.
	 */
	static final class HideIcon implements Runnable {
		final VpaidLayout layout;

		HideIcon(final VpaidLayout layout) {
			this.layout = layout;
		}

		@Override
		public final void run() {
			if (this.layout.iconImageView != null) {
				this.layout.iconImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the icon once playback reaches iconStartSeconds, sends its view tracking and schedules
	 * the hide; until then it re-posts itself every second.
	 */
	static final class IconOffsetCheck implements Runnable {
		final VpaidLayout layout;

		IconOffsetCheck(final VpaidLayout layout) {
			this.layout = layout;
		}

		@Override
		public final void run() {
			try {
				// Position is cut to whole seconds; at 4500 ms it reads 4, so an icon starting at
				// 5 waits for a later check.
				final long n = this.layout.videoView.getCurrentPosition() / 1000;
				if (this.layout.iconStartSeconds <= n) {
					this.layout.iconImageView.setVisibility(View.VISIBLE);
					// The iconView event is recorded even when there are no view-tracking URLs to
					// send with it.
					this.layout.trackingParams.add(new BasicNameValuePair("iconView", "1"));
					final Set<String> iconViewTracking = this.layout.vastAd.getIconParser().getIconViewTracking();
					if (iconViewTracking != null && !iconViewTracking.isEmpty()) {
						final String[] array = new String[iconViewTracking.size()];
						iconViewTracking.toArray(array);
						AppLog.info("Sending icon view tracking: ");
						this.layout.track(array);
					}
					// A zero duration leaves the icon up until the next ad removes it.
					if (this.layout.iconDuration > 0L) {
						this.layout.scheduleHideIcon(this.layout.iconDuration);
					}
					// Drops any other queued copy of this check once the icon is shown.
					this.layout.handler.removeCallbacks(this);
				}
				else {
					this.layout.handler.postDelayed(this, 1000L);
				}
			}
			catch (Exception ex) {
				AppLog.errorSilently("applyIconOffset", ex);
			}
		}
	}

	/**
	 * The page shown after the video. Its script may share, call and close; each runs on the UI
	 * thread and tells the page how it went.
	 */
	static class EndcardWebView extends WebView {
		/** The name under which the end card's script reaches the bridge. */
		static final String BRIDGE_NAME = "endcard";

		/**
		 * The layout that owns this end card; its handler, activity and ad settings are used by
		 * the bridge and actions.
		 */
		final VpaidLayout layout;

		@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
		EndcardWebView(VpaidLayout layout) {
			super(layout.activity);
			this.layout = layout;
			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new EndcardClient(this));
			// Script bridge methods run off the UI thread, so each posts its action to the
			// layout's handler.
			addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void share(final String subject, final String text) {
					EndcardWebView.this.layout.handler.post(new Runnable() {
						@Override
						public void run() {
							new ShareAction(EndcardWebView.this, subject, text).onReceiveValue(Boolean.TRUE);
						}
					});
				}

				@JavascriptInterface
				public void call(final String phoneNumber) {
					EndcardWebView.this.layout.handler.post(new Runnable() {
						@Override
						public void run() {
							new DialAction(EndcardWebView.this, phoneNumber).onReceiveValue(Boolean.TRUE);
						}
					});
				}

				@JavascriptInterface
				public void close() {
					EndcardWebView.this.layout.handler.post(new CloseAction(EndcardWebView.this));
				}
			}, BRIDGE_NAME);
		}

		/** Puts the close control in the activity's content frame, once. */
		void addClose() {
			// The close control goes into the activity's content frame, over everything; a control
			// that already has CLOSE_ID means there is nothing to add.
			FrameLayout content = (FrameLayout) layout.activity.findViewById(android.R.id.content);
			if (content == null || content.findViewById(CLOSE_ID) != null) {
				return;
			}
			ImageView close = new ImageView(getContext());
			close.setId(CLOSE_ID);
			close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CloseAction(EndcardWebView.this).run();
				}
			});
			content.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}

		void notifyResult(String result) {
			// JSONObject.quote turns the result into a quoted, escaped script string for the
			// page's onResult function.
			loadUrl("javascript:onResult(" + JSONObject.quote(result) + ")");
		}

		void fail() {
			loadUrl("javascript:onFail()");
		}

		/**
		 * Opens the share sheet with the page's subject and text, then sends the page a string
		 * built from ENCODED; any failure calls the page's onFail instead.
		 */
		static final class ShareAction implements ValueCallback<Boolean> {
			final String subject;
			final String text;
			final EndcardWebView webView;
			private static final byte[] ENCODED = {37, 107, -121, 12, -5, 14, 5, 6, -13, 18, 21, -22, -2};
			private static int seed = 150;

			ShareAction(final EndcardWebView webView, final String subject, final String text) {
				this.webView = webView;
				this.subject = subject;
				this.text = text;
			}

			@Override
			public final void onReceiveValue(final Boolean b) {
				try {
					IntentLauncher.shareText(this.webView.getContext(), this.subject, this.text);
					// Decodes the stored bytes into a string
					int base = ENCODED[12] + 1;
					int factor;
					int step = factor = base + 1;
					int index = base;
					index += 4;
					int length = 10 - 4 * step;
					int current = 3 * factor;
					current += 101;
					int position = -1;
					final byte[] table = ENCODED;
					final byte[] bytes = new byte[length];
					length--;
					int previous = 0;
					int delta = 0;
					int ready;
					if (table == null) {
						previous = length;
						delta = index;
						ready = 0;
					}
					else {
						ready = 1;
					}
					while (true) {
						if (ready != 0) {
							position++;
							index++;
							bytes[position] = (byte)current;
							if (position == length) {
								// Reached once every byte of the result is filled; the bytes are
								// read as characters with a zero high byte.
								this.webView.notifyResult(new String(bytes, 0).intern());
								return;
							}
							previous = current;
							delta = table[index];
							ready = 0;
						}
						else {
							current = previous + -delta + 4;
							ready = 1;
						}
					}
				}
				catch (Exception ex) {
					AppLog.logWarning("Exception", ex);
					this.webView.fail();
				}
			}
		}

		/**
		 * Opens the dialer with the page's number, then sends the page a string built from
		 * ENCODED; any failure calls onFail.
		 */
		static final class DialAction implements ValueCallback<Boolean> {
			final String phoneNumber;
			final EndcardWebView webView;
			private static final byte[] ENCODED = {49, 55, -16, 101, 10, -9, 0, -1, 18, -13, -32, 31, 12, 1};
			private static int seed = 27;

			DialAction(final EndcardWebView webView, final String phoneNumber) {
				this.webView = webView;
				this.phoneNumber = phoneNumber;
			}

			@Override
			public final void onReceiveValue(final Boolean b) {
				try {
					IntentLauncher.openDialer(this.webView.getContext(), this.phoneNumber);
					// Decodes the stored bytes into a string
					final byte seedByte = ENCODED[6];
					final byte lengthSeed = seedByte;
					final byte indexSeed = seedByte;
					final byte valueSeed = seedByte;
					int index = 3 * indexSeed;
					index += 4;
					int position = 0;
					final byte[] table = ENCODED;
					int length = 2 * lengthSeed;
					length += 11;
					int current = 101 - 3 * valueSeed;
					final byte[] bytes = new byte[length];
					length--;
					int previous = 0;
					int delta = 0;
					int ready;
					if (table == null) {
						previous = current;
						delta = index;
						ready = 0;
					}
					else {
						ready = 1;
					}
					while (true) {
						if (ready != 0) {
							bytes[position] = (byte)current;
							if (position == length) {
								// Sent to the page through notifyResult once the last position is
								// written.
								this.webView.notifyResult(new String(bytes, 0).intern());
								return;
							}
							previous = current;
							position++;
							delta = table[index];
							ready = 0;
						}
						else {
							index++;
							current = previous + delta - 1;
							ready = 1;
						}
					}
				}
				catch (Exception ex) {
					AppLog.logWarning("Exception", ex);
					this.webView.fail();
				}
			}
		}

		/**
		 * Stops the end card, records a close event for the next tracking call, and has the layout
		 * remove the end card and refresh.
		 */
		static final class CloseAction implements Runnable {
			final EndcardWebView webView;
			private static final byte[] ENCODED = {18, 53, 79, -120, -5, 14, 5, 6, -13, 18, 37, -37, 1, 0, 18};
			private static int seed = 122;

			CloseAction(final EndcardWebView webView) {
				this.webView = webView;
			}

			@Override
			public final void run() {
				try {
					this.webView.stopLoading();
					final byte seedByte = ENCODED[13];
					// The event's name comes from decode; its value is always "1".
					this.webView.layout.trackingParams.add(new BasicNameValuePair(decode(seedByte, seedByte, seedByte).intern(), "1"));
					// Removes this end card and loads the next ad after the close refresh time;
					// errors here are swallowed, since debug logs nothing.
					this.webView.layout.scheduleCloseRefresh(this.webView, this.webView.layout.adConfig.getCloseRefreshTime());
				}
				catch (Exception ex) {
					new StringBuilder("Close:").append(ex.getMessage());
					AppLog.debug();
				}
			}

			// Decodes the stored bytes into a string
			private static String decode(final int valueSeed, final int lengthSeed, final int indexSeed) {
				// Each byte after the first is the previous one plus 4 minus the next table byte;
				// the seeds set the first byte, the length and the starting index.
				final byte[] table = ENCODED;
				int current = 3 * valueSeed;
				current += 101;
				int position = -1;
				int index = 3 - 3 * indexSeed;
				int lastIndex;
				final byte[] bytes = new byte[lastIndex = 12 - 2 * lengthSeed];
				lastIndex--;
				int previous = 0;
				int delta = 0;
				int ready;
				if (table == null) {
					previous = index;
					delta = current;
					ready = 0;
				}
				else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						position++;
						bytes[position] = (byte)current;
						if (position == lastIndex) {
							return new String(bytes, 0);
						}
						index++;
						previous = current;
						delta = table[index];
						ready = 0;
						continue;
					}
					current = previous + -delta + 4;
					ready = 1;
				}
			}
		}

		/**
		 * The end card's client: the close control comes after the ad's close delay once the page has
		 * loaded, and at once when it fails to load.
		 */
		static final class EndcardClient extends WebViewClient {
			/**
			 * The end card whose close control this client adds.
			 */
			final EndcardWebView webView;

			EndcardClient(final EndcardWebView webView) {
				this.webView = webView;
			}

			@Override
			public final void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				// Once the page is done, the close control waits for the ad's close delay, which
				// postDelayed reads as milliseconds.
				this.webView.layout.handler.postDelayed(new AddCloseAfterLoad(this),
						this.webView.layout.adConfig.getCloseDelay());
			}

			@Override
			public final void onReceivedError(final WebView view, final int errorCode, final String description,
					final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppLog.error("End card error: " + description);
				// A failed page gets its close control at once; addClose's check leaves one
				// control however many times these callbacks fire.
				this.webView.layout.handler.post(new AddCloseOnError(this));
			}

			static final class AddCloseAfterLoad implements Runnable {
				final EndcardClient parent;

				AddCloseAfterLoad(final EndcardClient parent) {
					this.parent = parent;
				}

				@Override
				public final void run() {
					this.parent.webView.addClose();
				}
			}

			static final class AddCloseOnError implements Runnable {
				final EndcardClient parent;

				AddCloseOnError(final EndcardClient parent) {
					this.parent = parent;
				}

				@Override
				public final void run() {
					this.parent.webView.addClose();
				}
			}
		}
	}
}
