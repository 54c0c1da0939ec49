package com.ads.core;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Icon loader callback: onDone starts the bitmap download and onResult applies the bitmap.
 */
final class VpaidLayout$6 implements Callback
{
    final VpaidLayout layout;
    final String clickThrough;
    final XmlParser.IconParser iconParser;
    final String offset;
    final String duration;
    final String imageUrl;
    
    VpaidLayout$6(final VpaidLayout layout, final String clickThrough, final XmlParser.IconParser iconParser, final String offset, final String duration, final String imageUrl) {
        this.layout = layout;
        this.clickThrough = clickThrough;
        this.iconParser = iconParser;
        this.offset = offset;
        this.duration = duration;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public final void onResult(final Object o) {
        final Bitmap bitmap = (Bitmap)o;
        try {
            if (bitmap != null) {
                // All view changes are posted to the layout's handler rather than made in this
                // callback.
                this.layout.handler.post((Runnable)new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (clickThrough != null && !clickThrough.isEmpty()) {
                                // The icon only gets a click listener when a non-empty
                                // clickThrough exists; otherwise taps do nothing.
                                layout.iconImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(final View view) {
                                        try {
                                            IntentLauncher.openUrl(layout.activity, clickThrough);
                                            final Set<String> iconClickTracking = iconParser.getIconClickTracking();
                                            if (iconClickTracking != null && !iconClickTracking.isEmpty()) {
                                                final String[] array = new String[iconClickTracking.size()];
                                                iconClickTracking.toArray(array);
                                                AppLog.info("Sending icon click tracking: ");
                                                // The iconClick parameter is added before track() so
                                                // the tracking call carries it.
                                                layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                                                layout.track(array);
                                            }
                                        }
                                        catch (Exception ex) {
                                            AppLog.error(new StringBuilder("Icon clicked failed:").append(ex.getMessage()).toString());
                                        }
                                        // Playback is stopped only when the video is paused by the
                                        // user or the system.
                                        if (layout.videoView != null && (layout.pausedByUser || layout.pausedBySystem)) {
                                            layout.videoView.stopPlayback();
                                        }
                                        // Runs even when opening the URL or tracking failed,
                                        // because it sits outside the try.
                                        layout.scheduleRefresh(layout.adConfig.getClickRefreshTime());
                                    }
                                });
                            }
                            layout.iconImageView.setImageBitmap(bitmap);
                            layout.iconLoaded = true;
                            new StringBuilder("offset: ").append(offset).append(", duration: ").append(duration);
                            AppLog.init();
                            // When offset holds a time, the icon is not made visible here; the
                            // offset runnable shows it once playback reaches iconStartSeconds.
                            if (offset != null && offset.contains(":")) {
                                // Offset is kept in seconds (parseTime divided by 1000), while
                                // iconDuration keeps parseTime's own units.
                                layout.iconStartSeconds = VpaidLayout.parseTime(offset) / 1000L;
                                if (duration != null && duration.contains(":")) {
                                    layout.iconDuration = VpaidLayout.parseTime(duration);
                                }
                            }
                            else if (duration != null && duration.contains(":")) {
                                try {
                                    layout.iconImageView.setVisibility(0);
                                    layout.iconDuration = VpaidLayout.parseTime(duration);
                                }
                                catch (Exception ex2) {
                                    AppLog.errorSilently("Exception in icon time delay: duration", ex2);
                                }
                            }
                            else {
                                layout.iconImageView.setVisibility(0);
                            }
                        }
                        catch (Exception ex3) {
                            AppLog.errorSilently("Exception in icon time delay", ex3);
                        }
                    }
                });
                return;
            }
            // A null bitmap marks the icon as not loaded, undoing the flag onDone set.
            this.layout.iconLoaded = false;
        }
        catch (Exception ex) {
            AppLog.errorSilently("FormatIcon issue", ex);
        }
    }
    
    @Override
    public final void onDone() {
        // Set before the load starts and cleared in onResult if no bitmap comes back.
        this.layout.iconLoaded = true;
        // This object is the loader's callback, so the result comes back to onResult.
        final BitmapLoader bitmapLoader = new BitmapLoader(this.imageUrl, (Callback)this);
        final Void[] array = new Void[0];
        bitmapLoader.execute(array);
    }
}
