package com.ads.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The end card's client: the close control comes after the ad's close delay once the page has
 * loaded, and at once when it fails to load.
 */
final class VpaidLayout$EndcardWebView$9 extends WebViewClient
{
    final VpaidLayout.EndcardWebView webView;

    VpaidLayout$EndcardWebView$9(final VpaidLayout.EndcardWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        this.webView.layout.handler.postDelayed(new VpaidLayout$EndcardWebView$9$1(this),
                this.webView.layout.adConfig.getCloseDelay());
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        AppLog.error("End card error: " + description);
        this.webView.layout.handler.post(new VpaidLayout$EndcardWebView$9$2(this));
    }
}
