package com.ads.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the web page that an ad links to, given as the intent's data, in a rich media view with a
 * close control.
 */
public class BrowserActivity extends Activity {
	MraidView mraidView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HandlerAdListener listener = new HandlerAdListener(new Handler(Looper.getMainLooper()));
		mraidView = new MraidView(this, listener);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(mraidView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(mraidView.closeControl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(frame);
		if (getIntent().getDataString() != null) {
			mraidView.loadUrl(getIntent().getDataString());
		}
		listener.onAdExpandedListner();
	}
}
