package com.ads.core;

import android.widget.FrameLayout;
import android.widget.ImageView;

final class VpaidLayout$2 implements Runnable
{
    final VpaidLayout layout;
    
    VpaidLayout$2(final VpaidLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public final void run() {
        try {
            AppLog.init();
            final FrameLayout frameLayout = (FrameLayout)this.layout.activity.findViewById(16908290);
            if (frameLayout != null) {
                final ImageView imageView = (ImageView)frameLayout.findViewById(439759797);
                // If no view with that id is attached, nothing is removed and no error is logged.
                if (imageView != null) {
                    frameLayout.removeView(imageView);
                }
                AppLog.init();
            }
        }
        catch (Exception ex) {
            // Any failure is only logged, so the caller's work goes on.
            AppLog.errorSilently("RemoveClose error", ex);
        }
    }
}
