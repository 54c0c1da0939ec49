package com.ads.core;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Polls every second until video playback reaches the icon's start offset, then shows the icon
 * once.
 */
final class VpaidLayout$9 implements Runnable
{
    final VpaidLayout layout;

    VpaidLayout$9(final VpaidLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        try {
            // The video position is in milliseconds; dividing by 1000 matches iconStartSeconds.
            final long n = this.layout.videoView.getCurrentPosition() / 1000;
            if (this.layout.iconStartSeconds <= n) {
                this.layout.iconImageView.setVisibility(0);
                this.layout.trackingParams.add(new BasicNameValuePair("iconView", "1"));
                final Set<String> iconViewTracking = this.layout.vastAd.getIconParser().getIconViewTracking();
                if (iconViewTracking != null && !iconViewTracking.isEmpty()) {
                    final String[] array = new String[iconViewTracking.size()];
                    iconViewTracking.toArray(array);
                    AppLog.info("Sending icon view tracking: ");
                    this.layout.track(array);
                }
                if (this.layout.iconDuration > 0L) {
                    // A hide is scheduled only for a positive duration; otherwise the icon stays
                    // visible.
                    this.layout.scheduleHideIcon(this.layout.iconDuration);
                }
                // Drops any pending repost of this runnable so polling ends.
                this.layout.handler.removeCallbacks((Runnable)this);
            }
            else {
                this.layout.handler.postDelayed((Runnable)this, 1000L);
            }
        }
        catch (Exception ex) {
            // No repost happens after an exception, so polling stops.
            AppLog.errorSilently("applyIconOffset", ex);
        }
    }
}
