package com.ads.core;

/**
 * The app's ad events. The SDK calls every method on the main thread.
 */
public interface AdListener {
	void onAdCached(AdConfig.AdType adType);

	void onIntegrationError(String errorMessage);

	void onAdError(String errorMessage);

	void noAdListener();

	void onAdShowing();

	void onAdClosed();

	void onAdLoadingListener();

	void onAdLoadedListener();

	void onCloseListener();

	void onAdExpandedListner();

	void onAdClickedListener();
}
