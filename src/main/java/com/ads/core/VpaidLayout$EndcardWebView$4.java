package com.ads.core;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$4 implements ValueCallback<Boolean>
{
    final String subject;
    final String text;
    final VpaidLayout.EndcardWebView webView;
    private static final byte[] ENCODED = {37, 107, -121, 12, -5, 14, 5, 6, -13, 18, 21, -22, -2};
    private static int seed = 150;

    VpaidLayout$EndcardWebView$4(final VpaidLayout.EndcardWebView webView, final String subject, final String text) {
        this.webView = webView;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public final void onReceiveValue(final Boolean b) {
        try {
            // The share runs first; if it throws, no result is sent and fail() is called.
            IntentLauncher.shareText(this.webView.getContext(), this.subject, this.text);
            // Decodes the stored bytes into a string
            int base = ENCODED[12] + 1;
            int factor;
            int step = factor = base + 1;
            int index = base;
            index += 4;
            int length = 10 - 4 * step;
            int current = 3 * factor;
            current += 101;
            int position = -1;
            final byte[] table = ENCODED;
            final byte[] bytes = new byte[length];
            length--;
            int previous = 0;
            int delta = 0;
            int ready;
            if (table == null) {
                previous = length;
                delta = index;
                ready = 0;
            }
            else {
                ready = 1;
            }
            // Each new byte is the previous byte minus table[index] plus 4, and index is advanced
            // before each read.
            while (true) {
                if (ready != 0) {
                    position++;
                    index++;
                    bytes[position] = (byte)current;
                    if (position == length) {
                        // The hibyte-0 String constructor maps each byte to one char in 0–255.
                        this.webView.notifyResult(new String(bytes, 0).intern());
                        return;
                    }
                    previous = current;
                    delta = table[index];
                    ready = 0;
                }
                else {
                    current = previous + -delta + 4;
                    ready = 1;
                }
            }
        }
        catch (Exception ex) {
            AppLog.logWarning("Exception", ex);
            this.webView.fail();
        }
    }
}
