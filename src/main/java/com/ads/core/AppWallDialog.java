/*
 * Shows an app wall: a dialog wrapping a WebView that loads a URL received from the server, inside
 * the activity that hosts the ad. handleResponse must run first, because it fills the static URL
 * fields and then starts AdActivity. The constructor reads targetUrl from those fields and loads
 * it. The WebView callbacks show the dialog once the page finishes, send the one-shot reporting
 * URLs through loadUrls, and send clicked links outside the app. Every close path, whether cancel,
 * dismiss, page-requested close, click or load error, also finishes the hosting activity.
 */
package com.ads.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {

	/**
	 * Static fields shared by every instance. handleResponse sets all five, and the WebView
	 * callbacks null each reporting field after it is sent, so each server response is reported
	 * once.
	 */
	private static String targetUrl = null;
	private static String[] batchUrls = null;
	private static String[] pendingUrls = null;
	/**
	 * handleResponse stores an empty string rather than null when the JSON value is missing, which
	 * is why readers test both null and isEmpty.
	 */
	private static String appWallUrl = null;
	private static String trackingUrl = null;
	private final AdActivity activity;
	private final ProgressDialog progressDialog;

	/**
	 * Bridge object exposed to page JavaScript. Only methods annotated with JavascriptInterface
	 * can be called from the page, and closewin lets the page close the wall.
	 */
	Object jsBridge = new Object() {

		@JavascriptInterface
		public final void triggerEvent(String msg) {

		}

		@JavascriptInterface
		public final void closewin() {
			// Dismissal errors are ignored so that the activity is still finished and not left
			// open with no visible content.
			try {
				AppWallDialog.this.dismiss();
			} catch (Exception e) {
			}
			AppWallDialog.this.activity.finish();
		}
	};

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling, such as with the back key since the dialog is cancelable, closes the dialog
		// and ends the activity as well.
		try {
			this.dismiss();
		} catch (Exception e) {
		}
		this.activity.finish();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		try {
			this.dismiss();
		} catch (Exception e) {
		}
		this.activity.finish();
	}

	/**
	 * Needs a non-null activity and a non-empty targetUrl; otherwise it throws
	 * NullPointerException before any window setup. The progress dialog may be null, and it is
	 * dismissed once the page finishes or fails.
	 */
	protected AppWallDialog(AdActivity context, ProgressDialog dialog)
			throws NullPointerException {
		super(context);
		this.activity = context;
		this.progressDialog = dialog;
		if (this.activity == null) {
			throw new NullPointerException(
					decodeString(33, 27, 196));
		}

		if (targetUrl == null || targetUrl.isEmpty()) {
			throw new NullPointerException(
					decodeString(33, 26, 168));
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the window background transparent so only the margin-inset web content is visible
		// around the dialog.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCancelable(true);
		// Touches outside the dialog do not close it; only the back key, the page or a click can
		// close it.
		this.setCanceledOnTouchOutside(false);
		this.setOnCancelListener(this);
		this.setOnDismissListener(this);

		final DisplayMetrics metrics = this.activity.getResources()
				.getDisplayMetrics();
		// Converts 7 dp to pixels, so at density 2.0 the margin is 14 px on each side.
		final int margin = (int) (7.0F * metrics.density);

		final RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.setLayoutParams(params);

		WebView webView = new WebView(context);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptEnabled(true);
		// The bridge name comes from decodeString, so page scripts reach closewin through that
		// global name.
		webView.addJavascriptInterface(jsBridge, 
				decodeString(33, encodedStrings[23], encodedStrings[325]));
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					new StringBuilder("SmartWall Url: ").append(url);
					AppLog.debug();

					IntentLauncher.openUrl(activity.getApplicationContext(), url);
					
					// Single tracking URL, reported once
					if(trackingUrl != null && !trackingUrl.isEmpty()) {
						loadUrls(false, trackingUrl);
						trackingUrl = null;
					} else {
						decodeString(encodedStrings[27], -encodedStrings[162], encodedStrings[3] + 1);
						AppLog.debug();
					}

					// Pending Urls
					if (pendingUrls != null && pendingUrls.length > 0) {
						// Pending URLs are sent with delay true, so loadUrls hands the whole array
						// to one background fetcher thread.
						loadUrls(true, pendingUrls);
						pendingUrls = null;
					} else {
						decodeString(-encodedStrings[98], -encodedStrings[162], 235);
						AppLog.debug();
					}

					try {
						AppWallDialog.this.dismiss();
					} catch (Exception e) {
					}
					AppWallDialog.this.activity.finish();
					return true;
				} catch (Exception e) {
					AppLog.logWarning(new StringBuilder("error: ").append(url).toString(), e);
					return false;
				}
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					if (!AppWallDialog.this.isShowing()) {
						AppWallDialog.this.show();

						// Single URL, reported once when the wall is shown
						if(appWallUrl != null && !appWallUrl.isEmpty()) {
							loadUrls(false, appWallUrl);
							appWallUrl = null;
						} else {
							decodeString(encodedStrings[114], encodedStrings[15], 310);
							AppLog.debug();
						}

						// Batch of URLs, reported once when the wall is shown
						if (batchUrls != null && batchUrls.length > 0) {
							// batchUrls goes to loadUrls with delay true, which fetches every
							// entry, unlike the single-URL path that fetches only the first.
							loadUrls(true, batchUrls);
							batchUrls = null;
						} else {
							decodeString(encodedStrings[114], encodedStrings[154], encodedStrings[19]);
							AppLog.debug();
						}
					}
				} catch (Exception e) {
					// Any failure while showing or reporting closes the wall and its activity, so
					// the user is not left with an invisible dialog.
					try {
						AppWallDialog.this.dismiss();
					} catch (Exception ex) {
					}
					AppWallDialog.this.activity.finish();
				}
			}

			@Override
			public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AppWallDialog.this.dismiss();
					String error = new StringBuilder(
							"Error occurred while loading AppWall: code ").append(
							errorCode).append(", desc: ").append(description)
							.toString();
					AppLog.error(error);
					if (AdConfig.getAdListener() != null) {
						AdConfig.getAdListener().onAdError(error);
					}
				} catch (Throwable e) {
					AppLog.error(
							new StringBuilder("Error occurred while loading AppWall: code ").append(errorCode).append(", desc: ").append(description).toString());
				}
				AppWallDialog.this.activity.finish();
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(webView);
		this.setContentView(layout);
		webView.loadUrl(targetUrl);
	}

	/**
	 * Parses the ad server response. A missing status code counts as 0 and a missing message as an
	 * empty string, so only code 200 together with the expected message fills the static URLs. Any
	 * other pair, for example 404 with its message, goes to dispatchError. A missing target URL
	 * throws JSONException, which is logged and reported through noAdListener.
	 */
	protected static void handleResponse(final Context context, final JSONObject obj, final HandlerAdListener handlerListener) {
		try {
			final int responseCode = obj.isNull(decodeString(
					encodedStrings[34] + 1, encodedStrings[5], 240)) ? 0 : obj.getInt(decodeString(
					encodedStrings[34] + 1, encodedStrings[5], 240));
			final String responseMessage = obj.isNull(decodeString(
					encodedStrings[49] - 1, encodedStrings[23], 32)) ? "" : obj.getString(decodeString(
					encodedStrings[49] - 1, encodedStrings[23], 32));
			if (responseCode == 200 && responseMessage.equals(decodeString(
					encodedStrings[236]+ 1, encodedStrings[23], 204))) {
				targetUrl = obj.getString(decodeString(85,
						encodedStrings[42], 198));
				batchUrls = DeviceInfo.getJsonStringArray(
						decodeString(encodedStrings[0], encodedStrings[77], encodedStrings[77] | 55), obj);
				// Either array may come back empty or null; the show and click handlers skip
				// reporting in both cases.
				pendingUrls = DeviceInfo.getJsonStringArray(
						decodeString(encodedStrings[27], encodedStrings[15], 215), obj);
				appWallUrl = obj.isNull(decodeString(encodedStrings[0], encodedStrings[5], encodedStrings[83])) ? "" : 
					obj.getString(decodeString(encodedStrings[0], encodedStrings[5], encodedStrings[83]));
				trackingUrl = obj.isNull(decodeString(encodedStrings[27], encodedStrings[56], -encodedStrings[13])) ? "" : 
					obj.getString(decodeString(encodedStrings[27], encodedStrings[56], -encodedStrings[13]));
				if (targetUrl != null && !targetUrl.isEmpty()) {
					// The next ad call time is recorded only when there is a target URL to show.
					AdCache.setNextAdCallTime(context);
					final Intent intent = new Intent(context, AdActivity.class);
					// A new-task flag is needed because the given Context may not be an Activity.
					// Clear-top reuses an existing AdActivity, and exclude-from-recents keeps the
					// wall out of the recent tasks list.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setAction(decodeString(encodedStrings[31] - 1, encodedStrings[56], 89));
					intent.putExtra(decodeString(encodedStrings[31] - 1, encodedStrings[5], -encodedStrings[58]), 
							decodeString(33, encodedStrings[83], encodedStrings[83] | 241));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						AppLog.error(
								new StringBuilder(AdActivity.class.getSimpleName()).append(decodeString(encodedStrings[83], -encodedStrings[47], 349)).toString());
					}
				}
			} else {
				handlerListener.dispatchError(responseCode, responseMessage);
			}
		} catch (JSONException e) {
			AppLog.logError(
					decodeString(-encodedStrings[58],
							-encodedStrings[119], decodeSeed), e);
			handlerListener.noAdListener();
		} catch (Exception e) {
			AppLog.logError(
					decodeString(-encodedStrings[58],
							encodedStrings[7] + 1, 267), e);
		}
	}

	/**
	 * Sends reporting requests on background threads, doing nothing in test mode or for an empty
	 * list. With delay true, one UrlFetcher gets every URL. Otherwise the network check runs first
	 * and the callback's onDone fetches only urls[0], which fits the single-URL callers.
	 * Synchronized so concurrent callbacks queue their requests one at a time.
	 */
	private synchronized void loadUrls(final boolean delay, final String... urls) {
		try {
			if (AdConfig.isTestMode()) {
				AppLog.info(decodeString(33,
						-encodedStrings[4], 299));
				return;
			}
			if (urls == null || urls.length == 0) {
				AppLog.info(decodeString(33,
						encodedStrings[118], encodedStrings[10]));
				return;
			} else {
				new StringBuilder(
						decodeString(encodedStrings[72],
								encodedStrings[41], 353))
						.append(urls.toString());
				AppLog.debug();
			}
			Callback<String> callback = new Callback<String>() {

				@Override
				public void onResult(String result) {
					// Results are only logged; a failed report is not retried here.
					AppLog.info(new StringBuilder("Appwall Result: ").append(result).toString());
				}

				@Override
				public void onDone() {
					new Thread(new UrlFetcher(DeviceInfo.getApiKey(), urls[0], this), "appwall_imp").start();
				}
			};
			if (delay) {
				new Thread(new UrlFetcher(DeviceInfo.getApiKey(), urls), decodeString(encodedStrings[31] - 1,
						encodedStrings[70], 119)).start();
			} else {
				HttpPostTask.checkNetwork(activity);
				callback.onDone();
			}
		} catch (Exception e) {
			AppLog.logWarning(
					decodeString(33, encodedStrings[12], 26), e);
		}
	}

	// Each character is the previous one minus the next table entry minus 2.
	private static String decodeString(final int type, final int nElem, final int startPosition) {
		// Builds nElem + 2 bytes, starting from type + 32 and reading the table from index 357 -
		// startPosition. For example, a start position of 196 begins at index 161, and nElem 27
		// yields 29 bytes. Each byte becomes one char of the returned interned String.
		int value = type + 32;
		int index = 357 - startPosition;
		final int lmt = nElem + 2;
		final byte[] chars = new byte[lmt];
		int count = 0;
		while (true) {
			chars[count++] = (byte) value;
			if (count == lmt) {
				return new String(chars, 0).intern();
			}
			value = value - encodedStrings[index] - 2;
			index++;
		}
	}

	/**
	 * Table read by decodeString. The method reads entries from 357 minus the start position
	 * onward, and callers also pass some entries directly as decodeString arguments, so changing
	 * any entry changes several strings.
	 */
	private static final byte[] encodedStrings = { 
		73, 58, 80, 108, -31, 4, 48, 24, -75, -12, 81, -84, 11, -14, -6, 10, 
		-11, 11, -1, 54, 10, -82, 2, 5, 2, -20, 12, 67, -67, -5, -2, 66, -75, -13, 82, 
		-75, -7, 76, -47, -22, -15, 3, 1, -1, -16, -3, 68, -38, -5, 78, -87, 1, 4, 74,
		-80, -9, 7, -2, -37, 66, -75, -7, 76, -86, 13, -16, -3, 82, -79, -4, 9, -3, 
		53, 12, -53, -20, -11, 8, -7, -7, 5, 69, -75, 0, -9, -3, -5, 11, -1, 40, -47,
		-2, 1, -5, 80, -75, -7, 76, -35, -49, -2, 23, -12, -13, -2, 74, -84, 11, -16,
		1, -1, -1, -7, 12, 41, 24, -24, -3, 17, -21, -3, 0, -43, 1, 4, -10, 73, -68, 
		-5, 2, -4, -14, -1, 76, -87, 1, 4, 74, -80, -9, 7, -2, -11, 1, 4, -10, 10,
		-5, -5, 2, -4, -14, -1, -36, 16, -2, -4, -16, -2, 1, 4, -36, -19, 9, 4, -8, 
		-13, -7, 87, -84, 11, -3, 68, -69, 0, -15, 76, -80, -3, -7, 82, -68, -5, 67,
		-80, -9, 7, -2, 60, -49, -2, 23, -12, -13, -2, 74, -87, 1, 4, 74, -69, 0, -15,
		76, -80, -3, -7, 82, -68, -5, 67, -80, -9, 7, -2, 60, -47, -2, 1, -5, 80, -75,
		-7, 76, -35, -49, -2, 23, -12, -13, -2, 74, -76, -11, 2, -1, 50, 24, -17, -2, 
		-9, 20, -13, -2, 11, -12, -6, -5, -11, 1, 4, -10, 73, -68, -5, 2, -4, -14, -1,
		76, -87, 1, 4, 74, -80, -9, 7, -2, -17, -2, -9, 20, -13, -2, 9, -5, -49, -2,
		-9, 20, -13, -2, 74, -82, 13, -19, 15, -14, -8, 81, -80, -9, 7, -2, -6, -5,
		15, -5, -5, 2, -4, -14, -1, -38, -5, 12, -5, 2, -4, -14, -1, 76, -87, 1, 4, 74,
		-80, -9, 7, -2, -5, -18, -7, 7, 9, 6, -16, -2, 16, -8, 0, -49, -2, -9, 20, -13,
		-2, 74, -71, -15, -2, 1, -5, -11, 1, 4, -10, 10, -24, 1, 4, -49, -2, -9, 20,
		-13, -2, -6, -5, -7, 1, 4 };

	/**
	 * Used as the start position for the JSON-error log message in handleResponse.
	 */
	private static int decodeSeed = 141;
}
