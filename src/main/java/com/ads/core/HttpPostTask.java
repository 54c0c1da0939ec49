/*
 * Sends a form-encoded POST over HTTPS and passes the response body, or null, to a
 * Callback<String>. The constructor only stores its arguments. run optionally waits, appends
 * device parameters from AdRequestBuilder when asked, and calls checkNetwork before opening a
 * connection. It then writes the parameters, reads the body (unzipping it when the response header
 * matches), and calls onResult with the text on HTTP 200. Non-200 responses and failures caught in
 * run are logged through AppLog.logWarning and end with onResult(null). The answered flag keeps
 * the null report from following a body that was already handed on.
 */
package com.ads.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;

final class HttpPostTask implements Runnable {

	/**
	 * Held by reference and appended to by run when addNetworkInfo is set, so running the same
	 * task twice adds the device parameters twice.
	 */
	private final List<NameValuePair> params;
	private final Callback<String> callback;
	private final Context context;
	private final boolean addNetworkInfo;
	private final String url;
	/**
	 * Milliseconds to wait before sending, not a network timeout; 0 skips the wait. The connect
	 * and read timeouts are fixed at 10000 ms in run.
	 */
	private final long timeout;

	public HttpPostTask(Context context, Callback<String> callback, ArrayList<NameValuePair> params, String url, long timeout,
						boolean addNetworkInfo) throws Exception {
		this.context = context;
		this.callback = callback;
		this.params = params;
		this.url = url;
		new StringBuilder().append(decodeString(key|321, encodedStrings[85], encodedStrings[54])).append(this.url);
		AppLog.debug();
		this.timeout = timeout;
		this.addNetworkInfo = addNetworkInfo;
	}

	/**
	 * Sends POST to a url and parses the server returned string
	 */
	public synchronized void run() {
		// wait(timeout) needs this object's monitor, which the synchronized run holds. A notify on
		// this task ends the wait early. An interrupt is logged, and the request is still sent.
		if (timeout != 0) {
			try {
				new StringBuilder().append(decodeString(259, -encodedStrings[18], encodedStrings[97])).append(timeout)
						.append(decodeString(-encodedStrings[217], encodedStrings[25], encodedStrings[25]));
				AppLog.debug();
				wait(timeout);
			} catch (InterruptedException e) {
				AppLog.errorSilently(decodeString(357, encodedStrings[1], -encodedStrings[217]), e);
			}
		}
		boolean answered = false;
		try {
			if (addNetworkInfo) {
				// Device parameters are added at send time, after the wait, not when the task is
				// built.
				params.addAll(AdRequestBuilder.buildRequestParams(context));
			}
			new StringBuilder().append(decodeString(139, encodedStrings[85]+1,encodedStrings[265])).append(params);
			AppLog.debug();
			HttpsURLConnection connection = null;
			// When no network is connected, checkNetwork throws IllegalStateException before any
			// connection is opened. The outer catch handles it, and the callback receives null.
			checkNetwork(context);
			// A malformed URL throws here, outside the inner try, so the outer catch handles it
			// rather than the MalformedURLException handler below.
			URL url = new URL(this.url);
			try {
				long startTime = System.currentTimeMillis();
				// The cast requires an https URL. Any other scheme's connection fails the cast
				// with ClassCastException, which the inner Exception handler catches.
				connection = (HttpsURLConnection) url.openConnection();
				// A chunk length of 0 selects the default chunk size, so the body is streamed
				// without a Content-Length header.
				connection.setChunkedStreamingMode(0);
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(10000);
				{
					byte b = encodedStrings[105];
					connection.setRequestMethod(decodeString(b, b|32, encodedStrings[25]));
				}
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestProperty(decodeString(encodedStrings[47], 33, encodedStrings[8]),
						decodeString(275, encodedStrings[85], encodedStrings[54]));
				connection.setRequestProperty(decodeString(268, encodedStrings[121], encodedStrings[31]),
						decodeString(331, encodedStrings[121], encodedStrings[54]));
				// The id comes from DeviceInfo first and falls back to a system property. The
				// header is added only when one of them gives a non-empty value.
				String applicationId = DeviceInfo.getApiKey();
				if (applicationId == null || applicationId.isEmpty()) {
					applicationId = System.getProperty(decodeString(327, 72, encodedStrings[31]));
				}
				if (applicationId != null && !applicationId.isEmpty()) {
					connection.addRequestProperty(decodeString(key|224, encodedStrings[85], encodedStrings[31]),
							applicationId);
				}
				connection.addRequestProperty(decodeString(153, 33, encodedStrings[147]),
						decodeString(key|257, -encodedStrings[80], encodedStrings[25]));
				// The entity form-encodes params, and writing it through getOutputStream already
				// opens the connection, so the later connect() call has no further effect.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
				OutputStream os = connection.getOutputStream();
				entity.writeTo(os);
				os.close();
				connection.connect();

				// getResponseCode blocks until the status line arrives. Only 200 counts as
				// success; any other code, including other 2xx codes, is logged and ends with a
				// null result.
				int responseCode = connection.getResponseCode();
				new StringBuilder().append(decodeString(371, encodedStrings[197]+1, encodedStrings[147]))
						.append(System.currentTimeMillis() - startTime);
				AppLog.debug();
				AppLog.info(decodeString(encodedStrings[151], encodedStrings[174], encodedStrings[3]) + responseCode);
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					StringBuffer sb = new StringBuffer();
					String line;
					InputStream is = connection.getInputStream();
					String headerValue = connection.getHeaderField(decodeString(encodedStrings[25], encodedStrings[261], encodedStrings[118]));
					if (headerValue !=null && headerValue.equalsIgnoreCase(decodeString(key|257, -encodedStrings[80], encodedStrings[25])) ) {
						is = new GZIPInputStream(is);
					}
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					// readLine drops line terminators, so a multi-line body reaches the callback
					// as one string with its lines joined together.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					br.close();
					new StringBuilder().append(decodeString(289, encodedStrings[174]-1, encodedStrings[147])).append(sb.toString());
					AppLog.debug();
					// If onResult throws here, the exception is caught below, and onResult is not
					// called a second time.
					answered = true;
					callback.onResult(sb.toString());
					return;
				} else {
					AppLog.info(decodeString(166, encodedStrings[1], encodedStrings[8]) + connection.getResponseMessage());
				}
			} catch (SocketTimeoutException e) {
				AppLog.logWarning(decodeString(229, encodedStrings[174], 27), e);
			} catch (ClientProtocolException e) {
				AppLog.logWarning(decodeString(119, encodedStrings[261], key<<1), e);
			} catch (MalformedURLException e) {
				AppLog.logWarning(decodeString(encodedStrings[10], -encodedStrings[375], encodedStrings[17]+1), e);
			} catch (SSLPeerUnverifiedException e) {
				AppLog.logWarning(decodeString(180, encodedStrings[174], encodedStrings[147]), e);
			} catch (IOException e) {
				AppLog.logWarning(decodeString(199, encodedStrings[354]-1, encodedStrings[105]), e);
			} catch (Exception e) {
				AppLog.logWarning(decodeString(59, encodedStrings[1], key), e);
			} catch (Throwable e) {
				AppLog.logWarning(decodeString(132, encodedStrings[1], encodedStrings[8]), e);
			} finally {
				// The finally block also runs on the successful return, so the connection is
				// released on every path through the inner try.
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (Exception e) {
			// Catches failures thrown before or outside the inner try, such as the network check,
			// URL parsing and parameter building.
			AppLog.logWarning(decodeString(59, encodedStrings[1], key), e);
		}
		// Reached on every path except the successful return, and after a callback that threw;
		// only a request that handed on no body reports null.
		if (!answered) {
			callback.onResult(null);
		}
	}

	/**
	 * Checks that an active, connected network exists; throws otherwise
	 */
	static boolean checkNetwork(Context context) throws Exception {

		// getActiveNetworkInfo returns null when no default network exists, and that case is
		// treated as offline. The method returns true only when a network is connected; otherwise
		// it logs and throws instead of returning false.
		NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(
				decodeString(encodedStrings[354],encodedStrings[121], encodedStrings[62]))).getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		AppLog.error(decodeString(key|304, encodedStrings[354]-1, encodedStrings[17]+1));
		throw new IllegalStateException(decodeString(key|304, encodedStrings[354]-1, encodedStrings[17]+1));
	}
	/**
	 * Signed step values read by this class's decodeString, starting at 375 minus the start
	 * argument.
	 */
	private static final byte[] encodedStrings = {21, 37, -68, 9, -22, -20, 14, -10, 10, -23, 88, -74, -6, 77, -46, -7, 24, 25, -52,
			20, -3, -12, -5, 10, -7, 0, 77, -88, 14, -2, -4, 6, 68, -88, 21, -9, -12, 10, -6, 6, -30, 5, 49, 25, -10,
			-4, -5, 13, -13, -1, 3, 65, -52, -7, 1, -10, -7, -38, -7, 14, -14, 3, 8, -16, 83, -68, -13, 0, -1, 8, 1,
			-18, 10, -7, 0, 77, -79, -2, -6, 83, -71, -10, -7, 6, 9, 53, -20, -15, 2, 0, 0, -6, 13, 68, -37, -30, -20,
			18, 38, 25, 0, 13, 24, -12, -20, 16, -8, -13, 0, -1, 8, 1, -18, 10, -7, 0, -21, -11, 12, 3, -4, 67, -74,
			-11, 82, -88, 21, -9, -12, 10, -6, 6, 70, -71, -10, -4, 81, -31, 13, -14, 68, -21, -39, 1, -10, -7, -29, 11,
			-9, 5, -16, 31, -22, -5, 7, -11, -7, 0, 46, -52, 20, -3, -12, -5, 10, -7, 0, 77, -53, -21, -11, 2, -9, 8,
			51, 25, -7, 9, -52, 20, -3, -12, -5, 10, -7, 0, 77, -53, -21, -11, 2, -9, 8, 51, 25, -1, 6, 43, -38, -52,
			20, -3, -12, -5, 10, -7, 0, 51, 25, -46, -1, 2, -4, 81, -83, 12, 3, -19, 3, 0, 51, 25, -35, -1, -3, -12, -5,
			70, -25, -42, 10, -13, 10, -6, -6, 6, -12, -12, -10, 15, -15, 56, 25, -46, -1, 2, -4, 81, -80, 11, -1, -19,
			2, -1, 12, 0, -42, 2, 3, -10, -7, 35, -35, 2, -6, 4, 11, -13, 2, 38, -52, 20, -3, -12, -5, 10, -7, 0, 77,
			-53, -21, -11, 2, -9, 8, 51, 25, -21, -12, 5, -10, -4, 4, 7, 0, 14, 2, 5, 6, -52, 20, -3, -12, -5, 10, -7,
			0, 77, -53, -21, -11, 2, -9, 8, 51, 25, -52, 20, -3, -12, -5, 10, -7, 0, 77, -53, -21, -11, 2, -9, 8, 51,
			25, -13, 0, -1, 8, 1, -18, 10, -14, 12, -12, -6, -34, 18, -20, -2, 1, 82, -68, -13, 10, -2, 42, 25, -78, -7,
			68, 0, -5, -2, -35, -1, -3, -12, -5, 70, -23, -38, 6, -18, -2, 13, -16, -45, 0, -7, 14, -10, -7, 70, -25,
			-42, 10, -13, 10, -6, -6, 6
	};
	/**
	 * Combined with constants to form decodeString arguments. For example, key|321 is 335 and
	 * key<<1 is 28 while key stays 14.
	 */
	private static int key = 14;

	// Rebuilds an obfuscated string from the delta-encoded table above
	private static String decodeString(int start, int value, int length) {
		byte[] encodedStrings = HttpPostTask.encodedStrings;
		// The output has length + 4 characters. The first character is value + 32, and each later
		// one is the previous value minus the next table entry minus 1. Reading starts at 375 -
		// start; for example, start 357 reads from encodedStrings[18] onward, and a length
		// argument of 25 yields 29 characters.
		int index = 375 - start;
		value += 32;
		length += 4;
		byte[] translated = new byte[length];
		for (int pos = 0; ; ) {
			translated[pos] = (byte) value;
			// Returns right after the last slot is filled, so length + 4 must be at least 1.
			if (pos++ == length - 1) return new String(translated, 0).intern();
			value = value - encodedStrings[index++] - 1;
		}
	}
}
