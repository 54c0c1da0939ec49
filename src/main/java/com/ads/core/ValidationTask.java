/*
 * Runs an SDK setup check on a background thread and reports what it finds on the UI thread.
 * doInBackground calls validate, which checks and stores the configured app ID and API key, tests
 * four permissions, reads a manifest meta-data value, looks up the advertising ID through Google
 * Play Services and checks that two activities are registered. Each problem is passed to
 * publishProgress, so onProgressUpdate forwards it to the listener and adds a numbered line to
 * this task's log. onPostExecute then builds an AdRequestBuilder on success, passes the result to
 * the callback, and may show the log in one alert dialog shared by all tasks.
 */
package com.ads.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

final class ValidationTask extends AsyncTask<String, String, Boolean> {
   /**
    * Static, so every task shares it. onPostExecute opens a new dialog only when this is null or
    * no longer showing, so these tasks never stack two error dialogs.
    */
   private static AlertDialog errorDialog;
   private final Context context;
   private final Callback<Boolean> callback;
   /**
    * Holds one numbered line for each reported problem. onPostExecute uses its length to decide
    * whether there is anything to show.
    */
   private final StringBuilder log;
   private final HandlerAdListener listener;
   /**
    * Pre-incremented in onProgressUpdate, so the first problem is numbered 1.
    */
   private int errorCount = 0;
   /**
    * Source for decode. A string is read from a start offset as a run of signed deltas, so each
    * entry only means something relative to the character before it.
    */
   private static final byte[] encodedStrings = {117, 4, 88, 67, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6,
         -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 13, -1, -62,
         58, 9, 1, -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 54, 13, -1, 1, 3, 0, -63, 26, 41,
         1, -7, 6, -6, -20, 29, -10, 25, -37, 19, 14, 5, -12, -5, 3, 15, -29, 32, -10, 4, 41, 1, -7, 6, -6, -68, 81,
         -3, -10, 25, -88, 84, -13, 14, 5, -12, -5, 3, 15, -82, 79, 2, 6, -83, 66, 4, 1, 2, 0, -67, 85, -4, -78, 85,
         -11, 2, 11, -82, 81, 3, -2, -4, -4, -1, 18, -69, 36, -67, 80, 2, 5, -83, 80, 7, 0, -83, 70, 10, -12, 2, 11,
         -6, 0, -67, 27, -25, -13, 14, 5, -12, -5, 3, 27, -26, 6, 11, -17, 2, 11, -6, 0, 52, -20, 3, 12, 5, -10, 7,
         0, -77, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 71, 0, 16, -16, 6, 2, 6, -6, -70, 66, 4,
         19, -16, 14, 3, -10, 11, -13, 14, -81, 74, -4, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9,
         7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -51, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83,
         -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77,
         46, 21, 14, -4, -2, 0, 15, 2, -69, -13, 14, 5, -12, -5, 3, 27, -21, 6, 9, -20, 12, -2, -4, 14, -9, 15, -2,
         -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6,
         21, -11, 2, -18, 20, -14, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1,
         3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, -36, 81, -10, 14, -4, -3, 11, 1, -9, 7,
         0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67,
         74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 13, -1, -62, 58, 9, 1, -7, 6, -6, -54, 52, 14,
         -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 73, -16, 14, 2, -9, 7, 0, -77, 74, 11, -82, 79, 2, 6, -83, 66, 4, 1,
         2, 0, -67, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -71, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -53,
         -13, 14, 5, -12, -5, 3, 27, -8, -16, 14, 2, -9, 7, 0, 18, -9, -4, -11, -2, 20, -14, 27, -12, -12, 13, 5,
         -11, 10, -12, 0, 42, 7, -14, 14, -12, 0, -67, 66, 16, 1, -6, -4, -67, 74, 11, -82, 74, 6, 9, -20, 12, -2,
         -4, 36, 19, -16, 14, 3, -10, 11, -5, -7, 10, 7, -83, 74, -4, -41, -25, 41, 10, -1, 6, -1, -10, -71, 52, -14,
         8, -42, 74, 6, 7, -14, 3, 12, -16, 20, -10, 7, 0, -77, 74, 11, 1, 3, -15, 46, 1, -2, 4, -81, 80, 0, -77, 87,
         -20, 12, -2, -4, -2, 20, -14, -68, 80, 0, -29, 32, 5, 2, -46, 52, -18, -1, 19, 0, -14, 29, -9, 25, -13, 14,
         5, -12, -5, 3, 27, -17, -3, 11, 1, -9, 6, -6, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9,
         7, 0, -63, 42, -4, -8, 12, -14, 27, -25, 20, -3, -14, 14, -3, -12, 12, 20, -11, 2, -4, 4, -16, 7, -1, -36,
         81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3,
         -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15,
         -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, 16, 1, -38, 28,
         41, 1, -7, 6, -6, -20, 29, -10, 25, -37, 19, 14, 5, -12, -5, 3, 15, -36, 34, 6, -50, 54, -20, 9, 4, -10, 2,
         11, -6, -31, 52, -20, 3, 12, 5, -10, 7, 0, 7, -9, 52, -20, 3, 12, 5, -10, 7, 0, 14, -9, 15, -2, -5, -4, -53,
         67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 42, -4, -8, 12, -14, 27, -25, 20, -3, -14, 14, -3, -12, 12, 20,
         -11, 2, -4, 4, -16, 7, -1, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1,
         3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, 46, 1, -2, 4, -81, 69, 6, -7,
         12, 4, -7, -70, 66, 12, 7, -12, -3, 4, 22, -88, 84, -10, 8, 9, -13, 6, -6, -56, 16, -16, 3, 16, 1, -16, 6,
         2, 16, -18, 9, 4, 8, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2, 0, 14, -12, 10, -10, 3, -68, 74, 11, -82,
         83, -12, 13, 5, -11, 10, -12, 0, -53, -25, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7,
         0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, -45, 81, -10,
         14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3,
         19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 46, 1, -2, 4, -81,
         80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 81, 6, -18, 11, -2, 11, -10, -23, 35, -2, -7, 12, -12,
         15, 1, 41, 1, -7, 6, -6, -20, 29, -10, 25, -37, 19, 14, 5, -12, -5, 3, 15, -32, 20, 12, -14, 9, 10, -16, 2,
         11, -6, -31, 52, -20, 3, 12, 5, -10, 7, 0, 16, -6, 3, -5, 21, 36, 1, -6, 3, -5, 12, -24, 34, -18, 20, -14,
         -31, 52, -20, 3, 12, 5, -10, 7, 0, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6,
         -68, 87, -20, 12, -2, -4, -2, 20, -10, 6, -6, -70, 69, 2, 16, -18, 9, 4, 8, -56, 42, 7, -14, 14, -12, 0,
         -67, 34, 16, -6, -40, 44, 27, 21, -88, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -53, 13, -1, -62, 58, 9, 1,
         -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 73, -16, 14, 2, -9, 7, 0, -77, 74, 11, -82,
         74, 6, 9, -20, 12, -2, -4, -55, -11, 81, -3, -6, -3, 19, -13, -68, 68, 6, -2, -1, 9, 52, -20, 3, 12, 5, -10,
         7, 0, -77, 80, -11, 1, 19, -2, -12, 0, -67, 88, -14, 2, 4, -6, -68, 68, 6, -2, -1, 9, -1, 6, -6, -70, 40,
         41, 1, -7, 6, -6, -68, 81, -3, -10, 25, -88, 84, -13, 14, 5, -12, -5, 3, 15, -82, 74, 6, 7, -14, 3, 12, -16,
         20, -10, 7, 0, 13, -1, -62, 58, 9, 1, -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 73,
         -16, 14, 2, -9, 7, 0, 46, 1, -2, 4, -81, 88, -14, 2, 4, -6, -68, 87, -20, 12, -2, -4, -2, 20, -10, 6, -6,
         -70, 69, 2, 16, -18, 9, 4, 8, -56, -25};
   /**
    * Masked with 0x1dd to form one decode key in validate.
    */
   private static int decodeSeed = 110;


   /**
    * Each task gets its own empty log and a counter at zero, so messages from one run never appear
    * in another run's dialog. The callback may be null.
    */
   public ValidationTask(Context context, Callback<Boolean> callback, HandlerAdListener listener) {
      this.context = context;
      this.callback = callback;
      this.log = new StringBuilder();
      this.listener = listener;
   }

   // Checks the SDK configuration, permissions, manifest entries and Play Services setup.
   private synchronized Boolean validate() {
      // Starts true. The preferences commit may reset it, and after that every failed check only
      // ever sets it to false.
      boolean valid = true;

      try {
         try {
            int appId = AdConfig.getAppId();
            String apiKey = AdConfig.getApiKey();
            // IDs below 100 are rejected. An ID of 99 goes to the else branch and throws, so
            // neither value reaches DeviceInfo or the preferences.
            if(appId >= 100) {
               if(apiKey == null || apiKey.isEmpty()) {
                  throw new IllegalArgumentException(decode(encodedStrings[24] - 1, 1190, encodedStrings[79] + 1));
               }

               // DeviceInfo gets the ID (as text) and the key before they are persisted, so it
               // holds them even if the commit then fails.
               DeviceInfo.setSalt(String.valueOf(appId));
               DeviceInfo.setApiKey(apiKey);
               SharedPreferences preferences = this.context.getSharedPreferences(decode(-encodedStrings[126], 923, encodedStrings[41]), Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = preferences.edit();
               editor.putInt(decode(encodedStrings[611], 763, encodedStrings[41]), appId);
               editor.putString(decode(encodedStrings[611] - 1, 1126, encodedStrings[789]), apiKey);
               // commit writes synchronously and returns whether it succeeded, and that result
               // becomes the baseline for valid. Blocking is acceptable because validate runs on
               // the background thread.
               valid = editor.commit();
            } else {
               throw new IllegalArgumentException(decode(encodedStrings[1269], 532, encodedStrings[79] + 1));
            }
         } catch (IllegalArgumentException e) {
            // Only argument errors are shown to the user as a reported problem. Any other
            // exception here is only logged.
            this.publishProgress(e.getMessage());
            valid = false;
         } catch (Exception e) {
            byte lengthKey = encodedStrings[53];
            int offset = lengthKey | 0x44b;
            AppLog.logError(decode(lengthKey, offset, offset & 0x1e), e);
            valid = false;
         }

         // All four checks run before any is reported, so a manifest missing several permissions
         // produces one message per missing permission in a single pass.
         int permissionKey = encodedStrings[24] - 1;
         boolean firstPermission = checkPermission(this.context, decode(permissionKey, permissionKey | 0x2a0, encodedStrings[41]));
         boolean secondPermission = checkPermission(this.context, decode(-encodedStrings[60], 308, encodedStrings[41]));
         boolean thirdPermission = checkPermission(this.context, decode(-encodedStrings[247], 815, encodedStrings[41]));
         boolean fourthPermission = checkPermission(this.context, decode(-encodedStrings[247], 855, encodedStrings[41]));
         if(!firstPermission) {
            valid = false;
            this.publishProgress(decode(encodedStrings[36], 217, encodedStrings[41]));
         }

         if(!secondPermission) {
            valid = false;
            this.publishProgress(decode(encodedStrings[41], encodedStrings[41] | 0x158, encodedStrings[41]));
         }

         if(!thirdPermission) {
            valid = false;
            this.publishProgress(decode(encodedStrings[14], encodedStrings[14] | 0x286, encodedStrings[41]));
         }

         if(!fourthPermission) {
            valid = false;
            this.publishProgress(decode(encodedStrings[14], encodedStrings[14] | 0x3c7, encodedStrings[41]));
         }

         try {
            // If this class cannot be loaded, the meta-data and advertising-ID steps are skipped
            // and the ClassNotFoundException branch reports the problem.
            Class.forName(decode(encodedStrings[1306], encodedStrings[1306] - 1, encodedStrings[14]));
            // Without GET_META_DATA, metaData comes back null.
            ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // If metaData is null or the key is absent, the call throws a NullPointerException.
            // The generic catch below logs it and marks the run invalid without sending a
            // user-facing message.
            String appKey = metaData.get(decode(-encodedStrings[45], 1334, encodedStrings[14])).toString();
            // An empty value, or one equal to a second decoded text, is reported as a problem.
            if(appKey == null || appKey.equals("") || appKey.equals(decode(91, 632, -encodedStrings[247]))) {
               this.publishProgress(decode(-encodedStrings[82], 1216, encodedStrings[14]));
               valid = false;
            }

            // These defaults (an empty ID with limit-ad-tracking on) stay in place unless Play
            // Services reports SUCCESS.
            String advertisingId = "";
            Boolean limitAdTracking = Boolean.TRUE;

            try {
               int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
               // Any other code leaves the ID empty.
               switch(availability) {
               case ConnectionResult.SUCCESS:
                  // This call blocks and throws IllegalStateException on the main thread, so it
                  // has to run here inside doInBackground.
                  AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                  advertisingId = info.getId();
                  limitAdTracking = Boolean.valueOf(info.isLimitAdTrackingEnabled());
                  DeviceInfo.setToken(advertisingId);
                  // DeviceInfo is updated only in this branch. The other cases change the local
                  // text and nothing else.
                  DeviceInfo.setActive(limitAdTracking.booleanValue());
                  break;
               case ConnectionResult.SERVICE_MISSING:
                  advertisingId = decode(-encodedStrings[33], 632, encodedStrings[201]);
                  break;
               case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                  advertisingId = decode(61, 502, encodedStrings[201]);
                  break;
               case ConnectionResult.SERVICE_DISABLED:
                  advertisingId = decode(decodeSeed & 0x1dd, 156, encodedStrings[201]);
                  break;
               case ConnectionResult.SERVICE_INVALID:
                  advertisingId = decode(-encodedStrings[33], 294, encodedStrings[201]);
               }

               new StringBuilder().append(decode(encodedStrings[4] + 1, 555, encodedStrings[789])).append(advertisingId);
               AppLog.debug();
               new StringBuilder().append(decode(encodedStrings[199], 136, encodedStrings[789])).append(limitAdTracking);
               AppLog.debug();
            } catch (IOException e) {
               // Every failure in the advertising-ID lookup only logs a warning and leaves valid
               // unchanged, so a missing advertising ID never fails validation.
               AppLog.logWarning(decode(encodedStrings[17], 805, encodedStrings[72]), e);
            } catch (GooglePlayServicesNotAvailableException e) {
               int lengthKey = -encodedStrings[60];
               AppLog.logWarning(decode(lengthKey, lengthKey | 0x2ca, encodedStrings[239]), e);
            } catch (IllegalStateException e) {
               AppLog.logWarning(decode(encodedStrings[199], 1131, encodedStrings[72]), e);
            } catch (GooglePlayServicesRepairableException e) {
               AppLog.logWarning(decode(-encodedStrings[15], 1090, encodedStrings[239]), e);
            } catch (Exception e) {
               AppLog.logWarning(decode(-encodedStrings[1011], 171, encodedStrings[79] + 1), e);
            }
         } catch (ClassNotFoundException e) {
            // The offset is twice the length key, and decode adds 4 more before it reads the first
            // delta.
            int lengthKey = -encodedStrings[1011];
            this.publishProgress(decode(lengthKey, lengthKey << 1, encodedStrings[239]));
            valid = false;
         } catch (PackageManager.NameNotFoundException e) {
            this.publishProgress(decode(-encodedStrings[1141], 435, encodedStrings[14]));
            valid = false;
         } catch (Exception e) {
            AppLog.logError(decode(encodedStrings[158], 1270, encodedStrings[79] + 1), e);
            valid = false;
         }

         // Each activity is checked on its own. A missing one gives a message made of its simple
         // name plus a shared decoded suffix.
         if(!DeviceInfo.isActivityRegistered(this.context, AdActivity.class)) {
            this.publishProgress(AdActivity.class.getSimpleName() + decode(encodedStrings[53], encodedStrings[14], encodedStrings[3]));
            valid = false;
         }

         if(!DeviceInfo.isActivityRegistered(this.context, BrowserActivity.class)) {
            this.publishProgress(BrowserActivity.class.getSimpleName() + decode(encodedStrings[53], encodedStrings[14], encodedStrings[3]));
            valid = false;
         }
      } catch (Exception e) {
         // An exception that escapes the inner handlers is only logged. valid keeps whatever value
         // it had when the exception was thrown.
         AppLog.logError(decode(60, 1363, encodedStrings[79] + 1), e);
      }

      return Boolean.valueOf(valid);
   }

   /**
    * checkCallingOrSelfPermission passes if either the current IPC caller or this app holds the
    * permission. Outside an IPC call, that is just this app.
    */
   private static boolean checkPermission(Context context, String permission) {
      try {
         // A lookup that throws counts as not granted.
         return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
      } catch (Exception e) {
         AppLog.errorSilently(permission, e);
         return false;
      }
   }

   /**
    * Runs on the UI thread once for each publishProgress call in validate. Only the first argument
    * is read, and an empty message is dropped, so it neither reaches the listener nor takes a
    * number.
    */
   protected final void onProgressUpdate(String... progress) {
      try {
         if(progress != null && !progress[0].isEmpty()) {
            this.listener.onIntegrationError(progress[0]);
            // Each entry is the counter, a two-character decoded separator, the message and a
            // one-character decoded terminator. For example, the third problem's line starts with
            // 3.
            this.log.append(++this.errorCount + decode(90, 966, encodedStrings[73]) + progress[0] + decode(91, 90, 89));
         }
      } catch (Exception e) {
         // A null listener or a null first element ends up here and is logged quietly, so later
         // updates are still processed.
         AppLog.errorSilently(decode(encodedStrings[46] + 1, 1058, encodedStrings[79] + 1), e);
      }

   }

   /**
    * Runs on the UI thread after validate. A null result throws in booleanValue and is caught
    * below, which skips both the callback and the dialog.
    */
   protected final void onPostExecute(Boolean result) {
      try {
         if(result.booleanValue()) {
            // Built only when validation passed. The instance is not kept.
            new AdRequestBuilder(this.context);
         }

         AlertDialog dialog;
         if(this.callback != null) {
            // The callback receives the result before any dialog is shown, whether the result is
            // true or false.
            this.callback.onResult(result);
         }

         // The dialog needs both the configuration flag and at least one logged problem. A clean
         // run with an empty log shows nothing.
         if(AdConfig.isShowErrorDialog() && this.log.length() > 0) {
            if(errorDialog == null || !errorDialog.isShowing()) {
               String errorMessage = this.log.toString();
               // An AlertDialog needs an Activity context for its window. Any other context only
               // gets a warning and stores null, which lets a later task try again.
               if(this.context instanceof Activity) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                  builder.setTitle(decode(-encodedStrings[71], 571, encodedStrings[789]));
                  builder.setMessage(errorMessage);
                  builder.setIcon(android.R.drawable.ic_dialog_alert);
                  builder.setCancelable(true);
                  builder.setPositiveButton(decode(encodedStrings[2], 629, encodedStrings[330]), new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     }
                  });
                  builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                     public final void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                     }
                  });
                  // AlertDialog.Builder.setOnDismissListener exists from API 17, the first level
                  // above JELLY_BEAN, so older devices skip it.
                  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                     builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public final void onDismiss(DialogInterface dialog) {
                           dialog.dismiss();
                        }
                     });
                  }

                  dialog = builder.show();
               } else {
                  AppLog.warn(decode(61, 936, encodedStrings[789]));
                  dialog = null;
               }

               // Stored statically so that a later task sees this dialog as showing and does not
               // open a second one.
               errorDialog = dialog;
            } else {
               int lengthKey = -encodedStrings[71];
               int offset = lengthKey | 0x340;
               decode(lengthKey, offset, offset & 0x1e);
               AppLog.debug();
            }
         }
      } catch (Exception e) {
         AppLog.errorSilently(decode(61, 599, encodedStrings[79] + 1), e);
      }

   }

   /**
    * The String parameters are ignored. The result and every reported problem come from validate.
    */
   protected final Boolean doInBackground(String... params) {
      return validate();
   }

   // Rebuilds a string from the delta-encoded table, starting at the given offset.
   private static String decode(int lengthKey, int offset, int startKey) {
      byte[] data = ValidationTask.encodedStrings;
      int value = 99 - startKey;
      int last = 92 - lengthKey;
      // The four entries from the given offset onward are skipped before the first delta is read.
      offset += 4;
      int index = 0;
      byte[] out = new byte[last];
      // last now holds the final index, so the loop returns right after writing that byte and
      // reads one entry fewer than the output length.
      last--;
      int previous = 0;
      int delta = 0;
      boolean emit;
      if(data == null) {
         previous = last;
         delta = value;
         emit = false;
      } else {
         emit = true;
      }

      while(true) {
         if(emit) {
            out[index] = (byte)value;
            if(index++ == last) {
               // String(byte[], int) with high byte 0 maps each byte to the char with the same low
               // 8 bits, so negative bytes become chars 128 to 255. intern lets equal texts share
               // one instance.
               return new String(out, 0).intern();
            }

            previous = value;
            delta = data[offset];
            emit = false;
            continue;
         }

         offset++;
         // The minus one is part of the encoding, so a stored delta of 1 repeats the previous
         // character.
         value = previous + delta - 1;
         emit = true;
      }
   }

}
