package com.ads.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that an ad view shows its banners in.
 */
abstract class AdViewBase extends FrameLayout {

	/** Told when a banner's show animation has ended. */
	interface AnimationListener {
		void onAnimationFinished();
	}

	AdViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
