/*
 * Shows banners in a FrameLayout. The constructor runs the integration check, and only a passing
 * check starts the first fetch. fetchAd posts the request on its own thread, and the answer is
 * sent back to the main thread. There, showBanner adds a new ImageBanner hidden and records it as
 * the loading banner. ImageBanner reports through loadingHandler: on success the banner fades in
 * over the old one, and the old one is removed in onAnimationFinished. canFetchAd keeps requests
 * from overlapping. While attached, refreshCheck runs every 5 s, and refreshIfDue also runs when
 * the window becomes visible.
 */
package com.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import org.json.JSONObject;

/**
 * A banner that an app places in its layout. Once the integration check has passed, it asks the ad
 * server for a banner, shows it, and asks for the next one after the refresh interval, or at once
 * after a click.
 */
public class AdView extends AdViewBase implements AdViewBase.AnimationListener {
	static final int BANNER_WIDTH_DP = 320;
	static final int BANNER_HEIGHT_DP = 50;
	/**
	 * Since the check runs every 5 s, a refresh starts between 30 and 35 s after the last fetch
	 * began.
	 */
	static final long REFRESH_INTERVAL_MILLIS = 30 * 1000L;
	static final long REFRESH_CHECK_MILLIS = 5 * 1000L;

	final HandlerAdListener messageHandler;
	/** True while no banner request is under way and the check has passed. */
	boolean canFetchAd;
	/**
	 * Starts at 0, so the interval has always passed before the first fetch; canFetchAd, false by
	 * default, holds the first fetch back until the check passes.
	 */
	long lastAdfetchedTime;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageBanner shownBanner;
	private ImageBanner loadingBanner;
	/** The banner that the shown one replaces, removed when the new one has faded in. */
	private ImageBanner replacedBanner;

	/** Handles ImageBanner's messages: 0 when the banner has loaded, 8 when it failed. */
	private final Handler loadingHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The slot is cleared and fetching re-enabled whatever the message is, so a failed
			// load does not block the next refresh.
			ImageBanner banner = loadingBanner;
			loadingBanner = null;
			canFetchAd = true;
			// Null when a message comes while no banner is loading.
			if (banner == null) {
				return;
			}
			if (msg.what == 0) {
				// The old banner stays in place under the fade and is removed only when
				// onAnimationFinished runs.
				replacedBanner = shownBanner;
				shownBanner = banner;
				banner.setVisibility(View.VISIBLE);
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(500L);
				banner.startAnimation(fadeIn);
			} else if (msg.what == 8) {
				removeView(banner);
			}
		}
	};

	private final Runnable refreshCheck = new Runnable() {
		@Override
		public void run() {
			refreshIfDue();
			// Reposts itself, so it keeps running until onDetachedFromWindow removes it.
			mainHandler.postDelayed(this, REFRESH_CHECK_MILLIS);
		}
	};

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		messageHandler = new HandlerAdListener(mainHandler);
		// The check runs asynchronously; fetchAd is called only when it reports true.
		new ValidationTask(context, new Callback<Boolean>() {
			@Override
			public void onDone() {
			}

			@Override
			public void onResult(Boolean valid) {
				if (valid.booleanValue()) {
					fetchAd();
				}
			}
		}, messageHandler).execute();
	}

	int getAdWidth() {
		return toPx(BANNER_WIDTH_DP);
	}

	int getAdHeight() {
		return toPx(BANNER_HEIGHT_DP);
	}

	private int toPx(int dp) {
		try {
			// If the conversion throws, the dp value is used as pixels, so the width becomes 320
			// px.
			return (int) DeviceInfo.dpToPx(dp, getContext());
		} catch (Exception e) {
			return dp;
		}
	}

	@Override
	public void onAnimationFinished() {
		// Null when no banner was replaced, as after the first one.
		if (replacedBanner != null) {
			removeView(replacedBanner);
			replacedBanner = null;
		}
	}

	void refreshIfDue() {
		// If a fetch began at 0 s, the check at 25 s does nothing and the one at 30 s or later
		// fetches; a request still under way keeps canFetchAd false.
		if (canFetchAd && System.currentTimeMillis() - lastAdfetchedTime >= REFRESH_INTERVAL_MILLIS) {
			fetchAd();
		}
	}

	private void fetchAd() {
		// Both are set before the request, so a refresh check during the request starts no second
		// one, and the interval counts from the request's start.
		canFetchAd = false;
		lastAdfetchedTime = System.currentTimeMillis();
		messageHandler.onAdLoadingListener();
		try {
			AdRequestBuilder.requestAd(getContext(), "banner", new Callback<String>() {
				@Override
				public void onDone() {
				}

				@Override
				public void onResult(final String body) {
					// requestAd answers on its own thread, so the view work is posted to the main
					// thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showBanner(body);
						}
					});
				}
			});
		} catch (Exception e) {
			AppLog.logWarning("Banner request failed", e);
			// Fetching is re-enabled, but lastAdfetchedTime is already new, so the next try waits
			// a full interval.
			canFetchAd = true;
		}
	}

	private void showBanner(String body) {
		// Null is a failed request; an empty body is treated the same.
		if (body == null || body.isEmpty()) {
			canFetchAd = true;
			messageHandler.noAdListener();
			return;
		}
		try {
			AdConfig config = new AdConfig(new JSONObject(body));
			// Sizes are passed in dp; this view is passed both as the parent and as the animation
			// listener.
			ImageBanner banner = new ImageBanner(getContext(), BANNER_WIDTH_DP, BANNER_HEIGHT_DP, loadingHandler,
					config, this, AdConfig.isTestMode(), this);
			// Kept hidden until loadingHandler gets message 0.
			banner.setVisibility(View.INVISIBLE);
			loadingBanner = banner;
			addView(banner);
		} catch (Exception e) {
			AppLog.logWarning("Bad banner", e);
			canFetchAd = true;
			messageHandler.noAdListener();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first check comes 5 s after the view is attached.
		mainHandler.postDelayed(refreshCheck, REFRESH_CHECK_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeating check so the handler no longer posts to a detached view.
		mainHandler.removeCallbacks(refreshCheck);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			// Refreshes at once if due, without waiting for the next 5 s check.
			refreshIfDue();
		}
	}
}
