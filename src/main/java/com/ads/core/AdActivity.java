package com.ads.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the app wall. The app starts it with startAppWall; the SDK opens this activity once the ad
 * server has named a wall page.
 */
public class AdActivity extends Activity {
	private HandlerAdListener listener;
	AppWallDialog appWall;

	/**
	 * Asks the ad server for the app wall once the integration check has passed and the last wall
	 * is far enough back.
	 */
	public static void startAppWall(final Activity activity) {
		final HandlerAdListener listener = new HandlerAdListener(new Handler(Looper.getMainLooper()));
		new ValidationTask(activity, new Callback<Boolean>() {
			@Override
			public void onDone() {
			}

			@Override
			public void onResult(Boolean valid) {
				if (!valid.booleanValue()) {
					return;
				}
				if (!AdCache.canCallAd(activity)) {
					AppLog.info("App wall asked for too soon");
					listener.noAdListener();
					return;
				}
				try {
					AdRequestBuilder.requestAd(activity, "appwall", new Callback<String>() {
						@Override
						public void onDone() {
						}

						@Override
						public void onResult(String body) {
							if (body == null) {
								listener.noAdListener();
								return;
							}
							try {
								AppWallDialog.handleResponse(activity, new JSONObject(body), listener);
							} catch (JSONException e) {
								AppLog.logWarning("Bad app wall answer", e);
								listener.noAdListener();
							}
						}
					});
				} catch (Exception e) {
					AppLog.logWarning("App wall request failed", e);
				}
			}
		}, listener).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new HandlerAdListener(new Handler(Looper.getMainLooper()));
		try {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setCancelable(true);
			progress.show();
			appWall = new AppWallDialog(this, progress);
			listener.onAdShowing();
		} catch (Exception e) {
			AppLog.logWarning("App wall not shown", e);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (appWall != null && appWall.isShowing()) {
			appWall.dismiss();
		}
		listener.onAdClosed();
		super.onDestroy();
	}
}
