package com.ads.core;

/**
 * Hides the icon, with 8 meaning GONE, if it was ever created.
 */
final class VpaidLayout$8 implements Runnable
{
    final VpaidLayout layout;
    
    VpaidLayout$8(final VpaidLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public final void run() {
        if (this.layout.iconImageView != null) {
            this.layout.iconImageView.setVisibility(8);
        }
    }
}
