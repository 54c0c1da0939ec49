package com.ads.core;

final class VpaidLayout$EndcardWebView$9$1 implements Runnable
{
    final VpaidLayout$EndcardWebView$9 parent;

    VpaidLayout$EndcardWebView$9$1(final VpaidLayout$EndcardWebView$9 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Delegates to the parent's web view to add the close control.
        this.parent.webView.addClose();
    }
}
