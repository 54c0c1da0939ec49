package com.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * A video ad that an app places in an Activity. Once the integration check has passed, it asks the
 * ad server for a VAST document, plays its linear creative with the icon, shows the end card when
 * the video is over, and loads the next ad after the refresh times.
 */
public class VpaidLayout extends FrameLayout {
	/** The id of the close control in the activity's content frame. */
	static final int CLOSE_ID = 439759797;

	final Activity activity;
	final Handler handler = new Handler(Looper.getMainLooper());
	final HandlerAdListener listener;
	/** Recorded events, sent to the track URL with the next tracking call. */
	final ArrayList<NameValuePair> trackingParams = new ArrayList<NameValuePair>();
	final VideoView videoView;
	final View loadingView;
	final View overlayView;
	XmlParser.Creative vastAd;
	XmlParser.AdParamsParser adConfig;
	ImageView iconImageView;
	boolean iconLoaded;
	long iconStartSeconds;
	long iconDuration;
	boolean pausedByUser;
	boolean pausedBySystem;
	private String endcardUrl;
	private EndcardWebView endcard;
	private Runnable iconOffsetCheck;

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
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				handler.post(new VpaidLayout$7(VpaidLayout.this));
				listener.onAdCached(AdConfig.AdType.VIDEO);
				videoView.start();
				trackEvent("start");
				applyIconOffset();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				trackEvent("complete");
				showEndcard();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				listener.onAdError("Video error " + what + "/" + extra);
				scheduleRefresh(adConfig.getRefreshTime());
				return true;
			}
		});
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
		try {
			XmlParser parser = new XmlParser(new StringReader(body));
			XmlParser.Creative creative = null;
			String companionUrl = null;
			for (Object item : parser.getCreatives().values()) {
				if (item instanceof XmlParser.Creative) {
					creative = (XmlParser.Creative) item;
				} else if (item instanceof XmlParser.CompanionAdParser) {
					XmlParser.CompanionAdParser companion = (XmlParser.CompanionAdParser) item;
					companionUrl = firstOf(companion.getIframeUrl(), companion.getHtmlUrl(), companion.getStaticUrl());
				}
			}
			if (creative == null) {
				listener.noAdListener();
				return;
			}
			final XmlParser.Creative ad = creative;
			final XmlParser.AdParamsParser params = creative.getAdParams() != null ? creative.getAdParams()
					: new XmlParser.AdParamsParser("{}", false);
			final String endcardUrl = firstOf(companionUrl, creative.getVideoClickThrough());
			handler.post(new Runnable() {
				@Override
				public void run() {
					play(ad, params, endcardUrl);
				}
			});
		} catch (XmlParser.VastException e) {
			listener.dispatchError(e.getCode(), e.getMessage());
		} catch (Throwable e) {
			AppLog.errorSilently("VAST not read", e);
			listener.onAdError(String.valueOf(e.getMessage()));
		}
	}

	private static String firstOf(String... values) {
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}

	private void play(XmlParser.Creative ad, XmlParser.AdParamsParser params, String endcardUrl) {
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
		if (mediaUrl == null) {
			listener.noAdListener();
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		overlayView.setVisibility(View.VISIBLE);
		XmlParser.IconParser icon = ad.getIconParser();
		if (icon != null && icon.getStaticUrl() != null) {
			iconImageView = new ImageView(activity);
			iconImageView.setVisibility(View.GONE);
			addView(iconImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, iconGravity(icon)));
			new VpaidLayout$6(this, icon.getIconClickThrough(), icon, icon.getOffset(), icon.getDuration(),
					icon.getStaticUrl().trim()).onDone();
		}
		videoView.setVideoURI(Uri.parse(mediaUrl));
	}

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
		handler.removeCallbacks(iconOffsetCheck);
		if (iconImageView == null || !iconLoaded) {
			return;
		}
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
		iconOffsetCheck = new VpaidLayout$9(this);
		handler.post(iconOffsetCheck);
	}

	void scheduleHideIcon(long duration) {
		handler.postDelayed(new VpaidLayout$8(this), duration);
	}

	/** Loads the next ad after the given number of seconds. */
	void scheduleRefresh(int seconds) {
		handler.removeCallbacks(loadNextAd);
		handler.postDelayed(loadNextAd, seconds * 1000L);
	}

	/** Removes the end card and its close control, then loads the next ad after the given seconds. */
	void scheduleCloseRefresh(EndcardWebView webView, int seconds) {
		if (webView == endcard) {
			removeEndcard();
		}
		scheduleRefresh(seconds);
	}

	private void removeEndcard() {
		if (endcard != null) {
			removeView(endcard);
			endcard.destroy();
			endcard = null;
		}
		handler.post(new VpaidLayout$2(this));
	}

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
		new Thread(new UrlFetcher(DeviceInfo.getApiKey() == null ? "" : DeviceInfo.getApiKey(), urls), "track")
				.start();
		String trackUrl = adConfig == null ? null : adConfig.getTrackUrl();
		if (trackUrl == null || trackUrl.isEmpty()) {
			return;
		}
		try {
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

	private void showEndcard() {
		handler.removeCallbacks(iconOffsetCheck);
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
		if (event.getAction() != MotionEvent.ACTION_DOWN || vastAd == null || endcard != null) {
			return super.onTouchEvent(event);
		}
		if (videoView.isPlaying()) {
			videoView.pause();
			pausedByUser = true;
		} else if (pausedByUser) {
			pausedByUser = false;
			videoView.start();
		}
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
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
		String[] parts = time.trim().split(":");
		double seconds = Double.parseDouble(parts[parts.length - 1]);
		long minutes = parts.length > 1 ? Long.parseLong(parts[parts.length - 2]) : 0L;
		long hours = parts.length > 2 ? Long.parseLong(parts[parts.length - 3]) : 0L;
		return (hours * 3600L + minutes * 60L) * 1000L + Math.round(seconds * 1000d);
	}

	/**
	 * The page shown after the video. Its script may share, call and close; each runs on the UI
	 * thread and tells the page how it went.
	 */
	static class EndcardWebView extends WebView {
		/** The name under which the end card's script reaches the bridge. */
		static final String BRIDGE_NAME = "endcard";

		final VpaidLayout layout;

		@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
		EndcardWebView(VpaidLayout layout) {
			super(layout.activity);
			this.layout = layout;
			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new VpaidLayout$EndcardWebView$9(this));
			addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void share(final String subject, final String text) {
					EndcardWebView.this.layout.handler.post(new Runnable() {
						@Override
						public void run() {
							new VpaidLayout$EndcardWebView$4(EndcardWebView.this, subject, text).onReceiveValue(Boolean.TRUE);
						}
					});
				}

				@JavascriptInterface
				public void call(final String phoneNumber) {
					EndcardWebView.this.layout.handler.post(new Runnable() {
						@Override
						public void run() {
							new VpaidLayout$EndcardWebView$5(EndcardWebView.this, phoneNumber).onReceiveValue(Boolean.TRUE);
						}
					});
				}

				@JavascriptInterface
				public void close() {
					EndcardWebView.this.layout.handler.post(new VpaidLayout$EndcardWebView$8(EndcardWebView.this));
				}
			}, BRIDGE_NAME);
		}

		/** Puts the close control in the activity's content frame, once. */
		void addClose() {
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
					new VpaidLayout$EndcardWebView$8(EndcardWebView.this).run();
				}
			});
			content.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}

		void notifyResult(String result) {
			loadUrl("javascript:onResult(" + JSONObject.quote(result) + ")");
		}

		void fail() {
			loadUrl("javascript:onFail()");
		}
	}
}
