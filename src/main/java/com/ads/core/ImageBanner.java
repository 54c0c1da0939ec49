/*
 * Shows one ad inside a WebView and turns taps on it into click handling and reporting. The
 * constructor reads the shared AdConfig and either loads its URL directly or builds a markup
 * document from config values and the requested size. On touch-down, dispatchTouchEvent either
 * acts on the config's click action at once or sets clickPending. The WebViewClient callbacks then
 * hand the next foreign URL to handleClickUrl, which clears that flag. Events, impressions and
 * clicks go out through UrlFetcher on background threads, and each impression, click and beacon
 * URL is cleared from the config after use so it is not sent twice.
 */
package com.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

final class ImageBanner
  extends WebView
{
  /**
   * Shared with the client callbacks and handlers below, and changed by them: impression and click
   * URL lists are nulled after firing, and event URLs are removed once used.
   */
  AdConfig config;
  private AdViewBase.AnimationListener animationListener;
  private boolean attached;
  /**
   * Set on touch-down for ads with a positive type and cleared only in handleClickUrl. While it is
   * set, any URL other than the config URL is treated as the click target.
   */
  private boolean clickPending;
  /**
   * Set by onReceivedError and never reset in this class, so after one error every later
   * onPageFinished is ignored.
   */
  private boolean loadFailed;
  private HandlerAdListener eventListener;
  private AdView adView;
  /**
   * In test mode reportEvent sends nothing, and handleClickUrl opens the raw URL without
   * finishClick.
   */
  private boolean testMode;
  
  @SuppressLint({"SetJavaScriptEnabled"})
  public ImageBanner(Context context, int width, int height, Handler loadingListener, AdConfig config, AdViewBase.AnimationListener animationListener, boolean testMode, AdView adView)
    throws Exception
  {
    // super(context) runs outside the try, so only setup after it is covered by the catch at the
    // end, which reports event 89 and sends message 8.
    super(context);
    try
    {
      // A null adView throws here and falls into the outer catch, leaving an empty view.
      this.eventListener = adView.messageHandler;
      this.testMode = testMode;
      this.animationListener = animationListener;
      this.adView = adView;
      this.config = config;
      setVerticalScrollBarEnabled(false);
      setHorizontalScrollBarEnabled(false);
      
      WebSettings settings = getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setLoadWithOverviewMode(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setUseWideViewPort(false);
      settings.setJavaScriptCanOpenWindowsAutomatically(false);
      // Any Throwable from the plugin setting is swallowed so the rest of the configuration still
      // runs.
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          settings.setPluginState(WebSettings.PluginState.ON);
        }
      } catch (Throwable fe) {
        
      }
      // A transparent background lets only the loaded content show over the host layout.
      setBackgroundColor(Color.TRANSPARENT);
      setWebViewClient(new WebViewClient()
      {
        @Override
        public final void onLoadResource(WebView view, String url) {
          // While a click is pending, the first resource that is not the ad's own URL becomes the
          // click destination and loading stops. For example, with config URL A, a tap followed by
          // a request for B calls handleClickUrl(B). That clears clickPending, so resource C after
          // it loads normally.
          if ((ImageBanner.this.clickPending) && (!url.equals(ImageBanner.this.config.getUrl()))) {
            ImageBanner.this.handleClickUrl(url);
            ImageBanner.this.stopLoading();
          } else {
            super.onLoadResource(view, url);
          }
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Both branches return true, so the WebView never navigates on its own. Navigation that
          // is not a click is reissued with loadUrl inside this same view.
          if ((ImageBanner.this.clickPending) && (!url.equals(ImageBanner.this.config.getUrl()))) {
            ImageBanner.this.handleClickUrl(url);
            return true;
          }
          view.loadUrl(url);
          return true;
        }
        
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          // The order matters: mark the failure first so onPageFinished skips, then report event
          // 89, tell the loading handler with message 8, and pass the error text to the listener.
          ImageBanner.this.loadFailed = true;
          ImageBanner.this.reportEvent(89);
          if (loadingListener != null) {
            loadingListener.sendEmptyMessage(8);
            AppLog.debug();
          }
          ImageBanner.this.eventListener.onAdError(description);
        }
        
        @Override
        public final void onPageFinished(WebView view, String url) {
          // A page that failed has been reported and dropped already.
          if (ImageBanner.this.loadFailed) {
            return;
          }
          // Message 0 signals a successful load. It is sent before event 14 and the impression
          // fetch, so it goes out even if those throw.
          if (loadingListener != null) {
            loadingListener.sendEmptyMessage(0);
          }
          try {
            ImageBanner.this.reportEvent(14);
            // Impression URLs are fetched once on their own thread and then nulled in the config,
            // so a later onPageFinished from another navigation does not fire them again.
            if ((ImageBanner.this.config.getImpressionUrls() != null) && (ImageBanner.this.config.getImpressionUrls().length > 0)) {
              new Thread(new UrlFetcher(DeviceInfo.getApiKey(), ImageBanner.this.config.getImpressionUrls()),
                decode(858, encodedStrings[78], -encodedStrings[24])).start();
              ImageBanner.this.config.setImpressionUrls(null);
            }
          } catch (Exception exp) {
            AppLog.logWarning(decode(257, encodedStrings[3], encodedStrings[554]), exp);
          }
          AppLog.debug();
          // Reached even when impression reporting threw, because that catch lies inside this
          // callback.
          ImageBanner.this.eventListener.onAdLoadedListener();
        }
      });
      // On API 11 and up, looks up a public method by a name from the table that takes (int,
      // Paint) and invokes it with LAYER_TYPE_SOFTWARE and null. A missing method is ignored
      // silently, other reflection errors only print a stack trace, and construction goes on
      // either way.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        try {
          Method method = getClass().getMethod(decode(299, encodedStrings[0], encodedStrings[189]), Integer.TYPE, Paint.class);
          
          method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodException e) {} catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // The view's own size comes from adView. The width and height arguments are only written
      // into the generated markup.
      setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
      StringBuilder data;
      // Type 4 loads the config URL itself and needs it non-empty. A null or empty URL throws into
      // the outer catch, giving event 89 and message 8.
      if (config.getType() == 4) {
        if (config.getUrl() == null || config.getUrl().isEmpty()) {
          throw new NullPointerException(decode(182, encodedStrings[623], -encodedStrings[191]));
        }
        
        loadUrl(config.getUrl());
      }
      else if (config.getType() > 0) {
        data = new StringBuilder();
        data.append(decode(520, encodedStrings[73], encodedStrings[113]));
        data.append(width);
        data.append(decode(102, encodedStrings[38], -encodedStrings[92]));
        data.append(height);
        data.append(decode(662, encodedStrings[38], -encodedStrings[191]));
        data.append(config.getUrl());
        // This MIME type and encoding pair is used by all three markup branches. Base and history
        // URLs are null.
        loadDataWithBaseURL(null, data.toString(), 
          decode(562, encodedStrings[20], encodedStrings[17]), 
          decode(554, encodedStrings[623], encodedStrings[31] + 1), null);
      }
      else if (config.getFormat().equals(decode(550, encodedStrings[20], encodedStrings[20] | 0x4a))) {
        data = new StringBuilder();
        // Builds a larger document from title, size, placement, site, zone and account values, in
        // that order. Each value is concatenated as-is, with no escaping.
        data.append(decode(757, encodedStrings[73], encodedStrings[20]) + config.getTitle() + 
          decode(565, encodedStrings[38], 74));
        
        data.append(decode(encodedStrings[623], encodedStrings[73], encodedStrings[554]) + config.getTitle() + 
          decode(432, encodedStrings[38], encodedStrings[17]) + 
          width + 
          decode(102, encodedStrings[38], -encodedStrings[92]) + 
          height + 
          decode(288, encodedStrings[38], -encodedStrings[500]));
        data.append(decode(172, encodedStrings[73], encodedStrings[147]) + 
          config.getPlacement() + 
          decode(526, encodedStrings[148], -encodedStrings[814]));
        data.append(decode(581, encodedStrings[73], encodedStrings[73] + 5) + 
          config.getSiteId() + 
          decode(encodedStrings[48] - 1, encodedStrings[148], encodedStrings[148] - 4) + 
          config.getZoneId() + 
          decode(792, encodedStrings[73], encodedStrings[73] | 7));
        data.append(decode(824, encodedStrings[73], encodedStrings[300] - 1) + 
          config.getSiteId() + 
          decode(424, encodedStrings[148], encodedStrings[1]) + 
          config.getAccountId() + 
          decode(228, encodedStrings[73], encodedStrings[73] + 5));
        
        data.append(decode(encodedStrings[20], encodedStrings[73], -encodedStrings[500]));
        data.append(decode(445, encodedStrings[73], -encodedStrings[500]));
        loadDataWithBaseURL(null, data.toString(), 
          decode(562, encodedStrings[20], encodedStrings[17]), 
          decode(554, encodedStrings[623], encodedStrings[31] + 1), null);
      }
      else {
        // This is the fallback for non-positive types whose format does not match. It embeds the
        // placement, then height, then width.
        data = new StringBuilder();
        data.append(decode(652, encodedStrings[73], encodedStrings[74]));
        
        data.append(decode(encodedStrings[437], encodedStrings[73], -encodedStrings[92]) + 
          config.getPlacement() + decode(encodedStrings[98], encodedStrings[2], -encodedStrings[92]) + 
          height + decode(484, encodedStrings[2], encodedStrings[17]) + 
          width + 
          decode(325, encodedStrings[2], -encodedStrings[24]));
        
        data.append(decode(445, encodedStrings[73], -encodedStrings[500]));
        loadDataWithBaseURL(null, data.toString(), 
          decode(562, encodedStrings[20], encodedStrings[17]), 
          decode(554, encodedStrings[623], encodedStrings[31] + 1), null);
      }
    } catch (Exception e) {
      AppLog.logWarning(decode(911, encodedStrings[3], encodedStrings[113]), e);
      reportEvent(89);
      if (loadingListener != null) {
        loadingListener.sendEmptyMessage(8);
      }
    }
  }
  
  /**
   * Only delegates to WebView. It is declared final so subclasses cannot alter how the markup is
   * loaded.
   */
  @Override
  public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
  {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }
  
  /**
   * Clears clickPending first, so even an empty URL ends the pending click. Test mode only opens
   * the URL. External ads open it and call finishClick(true). All others open the URL wrapped in
   * the event 13 beacon, drop event 13 from the config, and call finishClick(false), so
   * reportEvent(13) is not called again.
   */
  private synchronized void handleClickUrl(String url) {
    this.clickPending = false;
    try {
      if ((url == null) || (url.equals(""))) {
        AppLog.error(decode(778, -encodedStrings[46], encodedStrings[73]));
        
        return;
      }
      AppLog.info(decode(212, -encodedStrings[46], -encodedStrings[500]));
      if (this.testMode) {
        decode(476, encodedStrings[156], key + 4);
        
        AppLog.debug();
        IntentLauncher.openUrl(getContext(), url);
      } else if (this.config.isExternal()) {
        new StringBuilder().append(decode(360, -encodedStrings[46], -encodedStrings[500])).append(url);
        AppLog.debug();
        IntentLauncher.openUrl(getContext(), url);
        finishClick(true);
      } else {
        // The click target is percent-encoded so it can be appended after the beacon URL as a
        // single parameter.
        String encodedUrl = URLEncoder.encode(url, decode(554, encodedStrings[623], encodedStrings[31] + 1));
        String beaconUrl = this.config.getEventUrl(13);
        // If beaconUrl is null, this concatenation still succeeds with a "null" prefix, and the
        // check below replaces the result with the raw URL.
        String clickUrl = beaconUrl + decode(372, -encodedStrings[9], -encodedStrings[32]) + encodedUrl;
        if ((beaconUrl == null) || (beaconUrl.equals(""))) {
          clickUrl = url;
        }
        new StringBuilder().append(decode(360, -encodedStrings[46], -encodedStrings[500])).append(clickUrl);
        AppLog.debug();
        IntentLauncher.openUrl(getContext(), clickUrl);
        this.config.removeEvent(13);
        finishClick(false);
      }
    } catch (Exception e) {
      AppLog.logWarning(decode(393, encodedStrings[94] - 1, encodedStrings[73]), e);
      reportEvent(89);
    }
  }
  
  /**
   * Only ACTION_DOWN is intercepted, and every other action passes through. Positive-type ads mark
   * a pending click and let the WebView handle the touch, so the navigation that follows is caught
   * by the client above. Other ads act on the config's click action.
   */
  @Override
  public final boolean dispatchTouchEvent(MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_DOWN) {
      if (this.config.getType() > 0) {
        this.clickPending = true;
        return super.dispatchTouchEvent(e);
      }
      try {
        String clickAction = this.config.getClickAction();
        // The first recognized action hands the click URL to handleClickUrl and returns right
        // away, because that method already decides whether finishClick runs.
        if (clickAction.equalsIgnoreCase(decode(encodedStrings[16], encodedStrings[753], -encodedStrings[24]))) {
          AppLog.info(decode(275, encodedStrings[753], encodedStrings[387]));
          handleClickUrl(this.config.getClickUrl());
          
          return true; }
        if (clickAction.equalsIgnoreCase(decode(584, encodedStrings[753], 74))) {
          AppLog.info(decode(875, encodedStrings[753], encodedStrings[324]));
          // The dialer receives the payload. The share action below sends subject and payload.
          // Both then reach finishClick(true).
          IntentLauncher.openDialer(getContext(), this.config.getPayload());
        }
        else if (clickAction.equalsIgnoreCase(decode(448, encodedStrings[753], 74))) {
          AppLog.info(decode(199, encodedStrings[753], encodedStrings[324]));
          IntentLauncher.shareText(getContext(), this.config.getSubject(), this.config.getPayload());
        }
        else {
          // An unrecognized action is logged and the touch goes to normal dispatch, with no click
          // recorded.
          AppLog.warn(
            decode(422, -encodedStrings[158], encodedStrings[554]) + 
            clickAction);
          
          return super.dispatchTouchEvent(e);
        }
        
        finishClick(true);
      } catch (Exception ex) {
        // A null click action or any failure ends here, and event 89 is reported. The touch is
        // still consumed by the return true below.
        AppLog.logWarning(
          decode(encodedStrings[887], encodedStrings[3], -encodedStrings[158]), ex);
        reportEvent(89);
      }
      
      return true;
    }
    
    return super.dispatchTouchEvent(e);
  }
  
  @Override
  protected final void onAnimationEnd() {
    // Forwards the end of an animation to the listener that the host passed in, if there is one.
    super.onAnimationEnd();
    if (this.animationListener != null) {
      this.animationListener.onAnimationFinished();
    }
  }
  
  /**
   * fireClickEvent is false when the click already went through the event 13 beacon URL. Click
   * URLs are fetched once and nulled. Then the listener is told, adView.canFetchAd is set to true
   * and adView.lastAdfetchedTime is zeroed.
   */
  private void finishClick(boolean fireClickEvent)
  {
    try {
      if (fireClickEvent) {
        reportEvent(13);
      }
      if ((this.config.getClickUrls() != null) && (this.config.getClickUrls().length > 0)) {
        new Thread(new UrlFetcher(DeviceInfo.getApiKey(), this.config.getClickUrls()),
          decode(423, encodedStrings[93], encodedStrings[1])).start();
        this.config.setClickUrls(null);
      }
      this.eventListener.onAdClickedListener();
      this.adView.canFetchAd = true;
      this.adView.lastAdfetchedTime = 0L;
    } catch (Exception e) {
      AppLog.logWarning(decode(323, encodedStrings[3], encodedStrings[98]), e);
    }
  }
  
  /**
   * Synchronized like handleClickUrl, so calls on this instance run one at a time. Test mode
   * returns before any network work. When events are disabled, only event 89 is suppressed, and
   * other ids are still sent. A null or empty event URL is only logged.
   */
  private synchronized void reportEvent(final int eventId)
  {
    if (this.testMode) {
      decode(856, encodedStrings[156], encodedStrings[300] - 1);
      
      AppLog.debug(); return;
    }
    try
    {
      // Runs before any event lookup. If it throws, the catch below logs the message and the event
      // is not sent.
      HttpPostTask.checkNetwork(getContext());
      
      if ((!this.config.isEventsEnabled()) && (eventId == 89))
      {
        decode(347, encodedStrings[3], encodedStrings[90]);
        
        AppLog.debug();
        return;
      }
      AppLog.info(decode(547, 33, encodedStrings[73]));
      
      final String eventUrl = this.config.getEventUrl(eventId);
      new StringBuilder().append(decode(93, encodedStrings[3], -encodedStrings[814])).append(eventId)
        .append(decode(590, encodedStrings[31], -encodedStrings[814])).append(eventUrl);
      AppLog.debug();
      if ((eventUrl == null) || (eventUrl.equals(""))) {
        AppLog.info(decode(461, encodedStrings[3], -encodedStrings[500]));
      }
      else {
        // onDone starts a fetch on thread "ib" and passes this callback to it. When the fetcher
        // calls onResult, the event is removed from the config so it is not sent again. onDone is
        // invoked right after being defined.
        final Callback<String> callback = new Callback<String>() {
          public final void onDone() {
            new Thread(new UrlFetcher(DeviceInfo.getApiKey(), eventUrl, this), "ib").start();
          }
          
          public final void onResult(String data) {
            AppLog.info("Banner Data: " + data);
            ImageBanner.this.config.removeEvent(eventId);
          }
        };
        callback.onDone();
      }
    }
    catch (Exception e) {
      AppLog.error(
        decode(680, encodedStrings[3], encodedStrings[387]) + 
        e.getMessage());
    }
  }
  
  @Override
  protected final void onAttachedToWindow() {
    // This flag feeds isViewAttached on API levels below KITKAT. The detach override clears it.
    this.attached = true;
    super.onAttachedToWindow();
  }
  
  @Override
  protected final void onDetachedFromWindow() {
    this.attached = false;
    super.onDetachedFromWindow();
  }
  
  // Older API levels lack isAttachedToWindow(), so the tracked flag is used there.
  final boolean isViewAttached() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return isAttachedToWindow();
    }
    return this.attached;
  }
  
  // Rebuilds a string from the delta table: each byte follows from the previous one and the next table entry.
  private static String decode(int offsetCode, int seedCode, int lengthCode)
  {
    // The output length is 78 - lengthCode, so a lengthCode above 78 would make the array size
    // negative. Reading starts at table index 915 - offsetCode, and the first byte is 116 -
    // seedCode. Each next byte is the previous byte minus the next table entry plus 1. For
    // example, a byte of 100 followed by entry 3 gives 98. new String(out, 0) turns each byte into
    // a char with a zero high byte, and the result is interned.
    byte[] table = encodedStrings;
    int last = 78 - lengthCode;
    int index = 0;
    int pos = 915 - offsetCode;
    int value = 116 - seedCode;
    byte[] out = new byte[last];
    last--;
    int previous = 0;
    int step = 0;
    boolean write;
    if (table == null) {
      previous = last;
      step = pos;
      write = false;
    } else {
      write = true;
    }
    while (true) {
      if (write) {
        out[index] = (byte) value;
        if (index == last) {
          return new String(out, 0).intern();
        }
        previous = value;
        index++;
        step = table[pos];
        write = false;
        continue;
      }
      pos++;
      value = previous + -step + 1;
      write = true;
    }
  }
  
  /**
   * decode reads these entries, and call sites also use single entries as numeric arguments to
   * decode.
   */
  private static final byte[] encodedStrings = { 1, 76, 82, 47, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -75, 12, -13, 12, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 57, 27, -30, -12, 1, 10, -12, 83, -34, 1, 36, -32, -34, -14, 70, 1, 1, 1, 1, -3, -2, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56, 15, -50, -17, -8, 11, -4, -4, 8, 72, -72, 3, -6, 0, -2, 14, 2, 55, 14, -68, 17, 39, 3, -55, 3, 53, 3, -55, 17, 39, 3, -41, -8, 2, -5, 85, -82, 11, -16, 22, 41, 12, 19, -66, -11, 4, -2, -2, 54, 23, 14, -50, 37, 3, -37, -15, 53, 3, 14, -54, -8, 2, -5, 55, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 77, -72, -9, 84, -77, -6, 10, 1, 51, 27, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 90, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, -44, 1, 4, -2, 83, -72, -3, -2, -1, 14, -13, 1, 11, -5, -3, 6, 53, 27, -65, 66, 14, -67, 0, -4, 14, 8, 40, 53, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 60, 13, -52, 4, 7, 19, 27, 2, -1, 1, -55, 17, 39, 3, -41, -8, 2, -5, 85, -66, -11, 4, -2, -2, 54, 23, 21, -22, 53, 16, -18, 5, 70, -56, -11, 8, 2, 2, 15, 26, -10, 16, -18, 5, -17, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -68, -16, 18, -8, -5, 59, 27, -22, 3, 14, -68, 17, 39, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, 28, -86, 15, 6, -15, 13, 47, 27, 3, -86, 15, 6, -15, 13, 44, 28, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56, -48, 18, -8, -5, 85, -84, 4, 7, 77, -77, -6, 10, 1, 2, -1, -9, 14, -50, -12, 12, -20, 60, 3, 14, -56, -11, 8, 2, 47, 28, -86, 15, 6, -15, 13, 47, 27, -22, -8, -36, -7, 22, -10, 4, 6, 69, -64, -2, 69, -83, -4, 10, 12, 70, -69, -8, -2, 83, -65, 2, -12, 1, 10, -12, 83, -64, -2, 55, -32, -4, 85, -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3, -16, 59, 27, -58, -7, -8, 3, -4, 3, 12, 10, -21, 4, 7, 48, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -44, 1, 4, -2, 83, -81, 14, -10, 2, -2, -1, 12, -4, 8, 72, -72, -9, 84, -78, 10, 1, 57, -12, -14, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -66, -8, 4, 7, -7, 15, -14, 41, -20, -23, 21, -12, 31, -36, 10, 12, 21, -22, 3, -55, 20, 0, -9, 8, 40, 3, -55, 3, 53, -30, -12, 1, 10, -12, 83, -84, 4, 7, 77, -32, -34, -14, 70, 1, 1, 1, 1, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -72, -3, -2, 14, -54, -8, 2, -5, 55, 3, 14, -68, 17, 39, 3, 14, -68, 3, 53, -18, 2, -4, -8, 14, 3, -16, 12, -4, 8, 42, 1, 31, -30, -12, 1, 10, -12, 83, -34, -9, 46, -32, -34, -14, 70, 1, 1, 1, 1, -28, 7, 77, -72, -9, 84, -77, -6, 10, 1, -55, 17, 69, -81, 4, -7, 5, 4, 16, -12, 50, 23, -10, 12, 8, -64, -10, 4, 3, -6, 50, 23, -59, -1, -8, -5, 16, -12, 76, -22, 3, -44, -3, 7, 72, -64, -10, -7, 56, 23, -65, 7, -11, 2, 72, 8, -82, 0, -4, 14, 8, 41, 23, -72, 16, -2, 1, -4, -4, 8, 46, 27, -17, 12, 8, -82, 2, 16, 39, 23, 28, -71, 4, -3, 3, 0, -11, 59, 27, -48, 18, -8, -5, 59, 27, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -71, 8, -12, 11, -7, 4, -4, 8, 72, -66, -8, 4, 7, -7, 3, -71, 4, -3, 3, 0, -11, 56, 28, -44, -3, 7, 72, -82, 2, 16, 39, 28, -22, 3, -37, 37, -39, -4, -12, 87, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, 2, -19, 14, -68, 20, 0, -9, 8, 40, 3, 14, -52, -4, -12, 57 };
  /**
   * Read only by the test-mode branch of handleClickUrl, as an argument to decode.
   */
  private static int key = 58;
}
