package com.ads.core;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$5 implements ValueCallback<Boolean>
{
    final String phoneNumber;
    final VpaidLayout.EndcardWebView webView;
    private static final byte[] ENCODED = {49, 55, -16, 101, 10, -9, 0, -1, 18, -13, -32, 31, 12, 1};
    private static int seed = 27;

    VpaidLayout$EndcardWebView$5(final VpaidLayout.EndcardWebView webView, final String phoneNumber) {
        this.webView = webView;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onReceiveValue(final Boolean b) {
        try {
            // The dialer opens first; a failure there skips the result and calls fail().
            IntentLauncher.openDialer(this.webView.getContext(), this.phoneNumber);
            // Decodes the stored bytes into a string
            final byte seedByte = ENCODED[6];
            final byte lengthSeed = seedByte;
            final byte indexSeed = seedByte;
            final byte valueSeed = seedByte;
            int index = 3 * indexSeed;
            index += 4;
            int position = 0;
            final byte[] table = ENCODED;
            int length = 2 * lengthSeed;
            length += 11;
            int current = 101 - 3 * valueSeed;
            final byte[] bytes = new byte[length];
            length--;
            int previous = 0;
            int delta = 0;
            int ready;
            if (table == null) {
                previous = current;
                delta = index;
                ready = 0;
            }
            else {
                ready = 1;
            }
            while (true) {
                if (ready != 0) {
                    bytes[position] = (byte)current;
                    if (position == length) {
                        this.webView.notifyResult(new String(bytes, 0).intern());
                        return;
                    }
                    previous = current;
                    position++;
                    // The delta is read before index advances, so the first delta is
                    // ENCODED[3*s+4].
                    delta = table[index];
                    ready = 0;
                }
                else {
                    index++;
                    // Each new byte is the previous byte plus delta minus 1.
                    current = previous + delta - 1;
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
