/*
 * Runs the rich media page in a WebView with JavaScript and a bridge, so the page's script can add
 * calendar events. The close control is made here but not added to this view; BrowserActivity
 * places it. A click on it goes through CloseClickListener to handleClick, which tells the
 * listener and then finishes the activity.
 */
package com.ads.core;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * The rich media page of BrowserActivity. Its script may add a calendar event; its close control
 * ends the activity.
 */
final class MraidView extends WebView {
	/** The name under which the page's script reaches the bridge. */
	static final String BRIDGE_NAME = "adsBridge";

	final BrowserActivity activity;
	final ImageView closeControl;
	private final HandlerAdListener listener;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	MraidView(BrowserActivity activity, HandlerAdListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the page's links loading inside this view.
		setWebViewClient(new WebViewClient());
		// Bridge methods are called on a WebView thread, not the main one. Failures are only
		// logged, and the page is told nothing.
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void createCalendarEvent(String json) {
				try {
					CalendarEvent.addEvent(MraidView.this.activity, json);
				} catch (Exception e) {
					AppLog.logWarning("Calendar event not added", e);
				}
			}
		}, BRIDGE_NAME);
		closeControl = new ImageView(activity);
		closeControl.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeControl.setOnClickListener(new CloseClickListener(this));
	}

	void handleClick() {
		// The listener is told before the activity finishes.
		listener.onCloseListener();
		activity.finish();
	}

	static final class CloseClickListener implements View.OnClickListener {
		final MraidView mraidView;

		CloseClickListener(MraidView mraidView) {
			this.mraidView = mraidView;
		}

		public final void onClick(View v) {
			this.mraidView.handleClick();
		}
	}
}
