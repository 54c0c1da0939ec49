/*
 * Fetches HTTP resources in one of two modes chosen by the constructor, and runs on whatever
 * thread calls run. With one URL and a callback, it reads the response body into a single string
 * and passes it to the callback. With several URLs, it fetches each in turn and only logs the
 * outcome. Both paths build the connection the same way, add the optional header when it is
 * non-empty, and read the body only on HTTP 200. All request settings and log text come from
 * decodeString and the shared encodedTable.
 */
package com.ads.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlFetcher implements Runnable {


    private final String header;
    private final String[] urls;
    /**
     * Picks the branch in run, so it is set once by the constructor and never changed.
     */
    private boolean singleUrl = false;
    /**
     * Stays null when the varargs constructor is used, so the multi-URL mode never reports
     * results.
     */
    private Callback<String> callback;

    public UrlFetcher(String header, String url, Callback<String> callback) {
        this.header = header;
        this.urls = new String[]{url};
        singleUrl = true;
        this.callback = callback;
        // The system property is set process-wide, not per connection, and only on platform levels
        // below FROYO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty(decodeString(11, 142, 39), decodeString(2, 16, 37));
        }

    }

    /**
     * A single URL passed here still takes the prefetch path, because singleUrl stays false and
     * callback stays null.
     */
    public UrlFetcher(String header, String... urls) {
        this.header = header;
        this.urls = urls;
        singleUrl = false;
    }

    @Override
    public synchronized void run() {
        try {
            if (singleUrl) {
                String result = null;
                String url = urls[0];
                HttpURLConnection conn;
                BufferedReader rd;
                String line;
                try {
                    try {
                        // A null or empty URL skips the network but still calls the callback, with
                        // a fixed decoded string instead of null.
                        if (url == null || url.isEmpty()) {
                            if (callback != null) {
                                callback.onResult(decodeString(5, 70, 52));
                            }
                            return;
                        }
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod(decodeString(1, 179, 15));
                        conn.setUseCaches(false);
                        conn.setRequestProperty(decodeString(11, 182, 0), decodeString(2, 29, 20));
                        conn.setRequestProperty(decodeString(7, 33, 34), decodeString(2, 12, 34));

                        // A null header throws here; the catch below logs it, result stays null,
                        // and the callback receives null.
                        if (!header.isEmpty()) {
                            conn.addRequestProperty(decodeString(7, 59, 20), header);
                        }

                        //Start the query
                        conn.connect();
                        // The finally disconnects whether reading succeeds or throws, so the
                        // connection is released before the callback runs.
                        try {
                            int response = conn.getResponseCode();
                            AppLog.info(decodeString(10, 155, 18) + response);

                            //Read the stream
                            if (response == HttpURLConnection.HTTP_OK) {
                                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                StringBuffer responseSB = new StringBuffer();
                                // readLine drops line terminators, so a body of "a\nb" comes back
                                // as "ab".
                                while ((line = rd.readLine()) != null) {
                                    responseSB.append(line);
                                }
                                rd.close();
                                result = responseSB.toString();
                            } else {
                                // For any status other than 200, the result is a decoded prefix
                                // plus the status message, and the body is not read.
                                result = decodeString(11, 77, 4) + conn.getResponseMessage();
                            }
                        } finally {
                            if (conn != null)
                                conn.disconnect();
                        }
                    } catch (Exception e) {
                        AppLog.logWarning(decodeString(8, 42, 4), e);
                    }
                } catch (Exception e) {
                    AppLog.logError(decodeString(33, 90, 4), e);
                }
                // Called on every path that reaches here, including after an exception, in which
                // case result is still null.
                if (callback != null) {
                    callback.onResult(result);
                }
            } else {
                prefetchUrls();
            }
        } catch (Exception e) {
            AppLog.logError(decodeString(15, 125, 4), e);
        }
    }

    /**
     * Each URL gets its own connection with 7000 ms timeouts, half the single-URL value. A failure
     * on one URL is caught inside the loop, so the remaining URLs are still fetched. Bodies are
     * only logged and never returned.
     */
    private void prefetchUrls() {
        try {
            if (urls == null || urls.length == 0) {
                AppLog.warn(decodeString(10, 167, 19));
                return;
            }

            for (int u = 0; u < urls.length; ++u) {
                try {
                    // A null or empty entry is logged and skipped without stopping the loop.
                    if (urls[u] == null || urls[u].isEmpty()) {
                        AppLog.warn(decodeString(7, 20, 15));
                        continue;
                    }
                    AppLog.info(decodeString(5, 52, 1) + urls[u]);


                    HttpURLConnection conn = (HttpURLConnection) new URL(urls[u]).openConnection();
                    conn.setReadTimeout(7000);
                    conn.setConnectTimeout(7000);
                    // The request method comes from a different decodeString call than the one on
                    // the single-URL path.
                    conn.setRequestMethod(decodeString(0, 68, 6));
                    conn.setUseCaches(false);
                    conn.setRequestProperty(decodeString(11, 182, 0), decodeString(2, 29, 20));
                    conn.setRequestProperty(decodeString(7, 33, 34), decodeString(2, 12, 34));

                    if (!header.isEmpty()) {
                        conn.addRequestProperty(decodeString(7, 59, 20), header);
                    }

                    String line;

                    //Start the query
                    conn.connect();
                    try {
                        int response = conn.getResponseCode();
                        AppLog.info(decodeString(10, 155, 18) + response);

                        //Read the stream
                        if (response == HttpURLConnection.HTTP_OK) {
                            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuffer responseSB = new StringBuffer();
                            while ((line = rd.readLine()) != null) {
                                responseSB.append(line);
                            }
                            rd.close();
                            // The joined body goes only to the log, with line breaks removed as in
                            // run.
                            AppLog.info(decodeString(10, 0, 1) + responseSB);
                        } else {
                            AppLog.info(decodeString(11, 77, 4) + conn.getResponseMessage());
                        }
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                    }
                } catch (Exception e) {
                    AppLog.logWarning(decodeString(8, 42, 4), e);
                }
            }
        } catch (Exception e) {
            AppLog.logError(decodeString(33, 90, 4), e);
        }
    }


    private static final byte[] encodedTable = new byte[]{107, -16, 38, 12, 33, -6, 0, 10, -3, -80, 34, 27, 17, -21, -41, -28, 7, 1, 2, -16, -7, 9, 5, -16, 15, 15, -19, 10, -79, 76, 5, -11, -2, -3, -16, -27, 9, 10, -3, -2, -11, -4, 15, -13, 4, -3, 49, -23, 0, 9, 2, -13, 4, -3, -54, -28, 33, -6, 0, 10, -3, -54, -28, 28, -16, 11, -71, 18, 36, -4, 7, 4, -4, 13, -5, -8, -78, 76, 5, -11, -2, 43, -2, -5, 1, -84, 80, -15, -6, 16, -6, -3, -54, -28, 43, -2, -5, 1, -84, 77, -14, -2, 16, -5, -2, -15, -3, -70, 85, -17, -1, 1, -9, -71, 68, 1, 7, -11, 3, -9, -73, 82, -4, -19, 0, 6, -8, 11, -1, 43, -2, -5, 1, -84, 71, 3, -80, 82, -4, -19, 0, 6, -8, 11, -58, -28, 10, -2, -6, -68, 59, -8, -2, 9, -49, 41, -5, 11, -19, 31, -21, 17, -1, -4, -85, 65, 10, -13, -1, -45, -28, 28, -19, 0, 6, -8, 11, -1, -85, 76, 5, -11, -2, -3, 2, -1, 32, -2, 0, 9, 2, -73, 20, 35, -9, 15, -1, -16, 13};
    private static int seed = 212;

    // Builds a string of (length + 3) chars: the first is value + 65, each next one is
    // the previous plus encodedTable[index + 4 + n] + 2.
    private static String decodeString(int length, int index, int value) {
        // Reads exactly length + 2 table entries, from index + 4 through index + length + 5, so
        // that last position must lie within encodedTable.
        byte[] decodedBytes = new byte[length + 3];

        int j = index + 4;
        int out = 0;
        int current = value + 65;
        int previous = 0;
        int delta = 0;
        boolean first = true;
        // Each iteration alternates two steps. When first is true, it stores current and fetches
        // the next delta. Otherwise, it advances j and computes the next current. The loop ends
        // right after the last slot is stored.
        while (true) {
            if (first) {
                // The byte cast keeps only the low 8 bits, but previous keeps the full int, so
                // later sums carry on from the untruncated value.
                decodedBytes[out] = (byte) current;
                if (out == decodedBytes.length - 1) {
                    break;
                }
                previous = current;
                ++out;
                delta = encodedTable[j];
                first = false;
                continue;
            }
            ++j;
            current = previous + delta + 2;
            first = true;
        }
        // With a high byte of 0, each char takes the byte's low 8 bits, so a negative byte such as
        // -1 becomes char 255. intern() returns the pooled copy, so repeated calls give the same
        // instance.
        return new String(decodedBytes, 0).intern();
    }
}
