package com.ads.core;

import org.apache.http.message.BasicNameValuePair;

/**
 * Close action: stops loading, records a close tracking parameter and schedules the close refresh.
 */
final class VpaidLayout$EndcardWebView$8 implements Runnable
{
    final VpaidLayout.EndcardWebView webView;
    private static final byte[] ENCODED = {18, 53, 79, -120, -5, 14, 5, 6, -13, 18, 37, -37, 1, 0, 18};
    private static int seed = 122;

    VpaidLayout$EndcardWebView$8(final VpaidLayout.EndcardWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        try {
            this.webView.stopLoading();
            final byte seedByte = ENCODED[13];
            // The same table entry is passed as all three seeds of decode().
            this.webView.layout.trackingParams.add(new BasicNameValuePair(decode(seedByte, seedByte, seedByte).intern(), "1"));
            this.webView.layout.scheduleCloseRefresh(this.webView, this.webView.layout.adConfig.getCloseRefreshTime());
        }
        catch (Exception ex) {
            new StringBuilder("Close:").append(ex.getMessage());
            AppLog.init();
        }
    }

    // Decodes the stored bytes into a string
    private static String decode(final int valueSeed, final int lengthSeed, final int indexSeed) {
        final byte[] table = ENCODED;
        int current = 3 * valueSeed;
        current += 101;
        int position = -1;
        int index = 3 - 3 * indexSeed;
        int lastIndex;
        // A lengthSeed of 6 or more gives an empty or negative size and throws, which run()
        // catches.
        final byte[] bytes = new byte[lastIndex = 12 - 2 * lengthSeed];
        lastIndex--;
        int previous = 0;
        int delta = 0;
        int ready;
        if (table == null) {
            previous = index;
            delta = current;
            ready = 0;
        }
        else {
            ready = 1;
        }
        while (true) {
            if (ready != 0) {
                position++;
                bytes[position] = (byte)current;
                if (position == lastIndex) {
                    return new String(bytes, 0);
                }
                // Index is advanced before each read, so reads start at 4-3*indexSeed and must
                // stay inside ENCODED.
                index++;
                previous = current;
                delta = table[index];
                ready = 0;
                continue;
            }
            // Each new byte is the previous byte minus delta plus 4.
            current = previous + -delta + 4;
            ready = 1;
        }
    }
}
