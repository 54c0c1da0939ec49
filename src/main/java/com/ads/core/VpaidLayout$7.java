package com.ads.core;

/**
 * Hides both the loading and overlay views; any failure is ignored.
 */
final class VpaidLayout$7 implements Runnable
{
    final VpaidLayout layout;
    
    VpaidLayout$7(final VpaidLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public final void run() {
        try {
            this.layout.loadingView.setVisibility(8);
            this.layout.overlayView.setVisibility(8);
        }
        catch (Exception ex) {}
    }
}
