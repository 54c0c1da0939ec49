/*
 * doInBackground fetches and decodes the image on a worker thread, and onPostExecute passes the
 * result to the callback on the main thread. Every failure becomes null.
 */
package com.ads.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes one image off the main thread and hands it, or null on any failure, to the
 * callback on the main thread.
 */
final class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {
	private final String url;
	private final Callback<Bitmap> callback;

	BitmapLoader(String url, Callback<Bitmap> callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Each wait is limited to 10 seconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and that null is passed on.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AppLog.logWarning("Image load failed: " + url, e);
			return null;
		} finally {
			// Runs on every path, including the early null return and exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		callback.onResult(bitmap);
	}
}
