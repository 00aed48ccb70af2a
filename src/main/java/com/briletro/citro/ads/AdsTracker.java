/*
 * Reports ad views to a tracking server and, for rewarded ads, stores the balances the server
 * sends back. Each call builds a URL path from the ad type, ad id, stored username, an encoded and
 * a plain request time, the time elapsed since the action, and the IMSI and IMEI cached in
 * AppLaunchPrefs. It posts this asynchronously and decrypts the reply. Rewarded replies update
 * earnings and points in preferences, may post a notification, broadcast a local "refresh" intent
 * and may start AdsAlarmService.
 */
package com.briletro.citro.ads;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.Services_And_Recivers.AdsAlarmService;
import com.briletro.citro.Services_And_Recivers.LockScreenEarnPointAnimation;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AdsTracker {
    /**
     * Every tracking call overwrites this, and response callbacks and buildNotification read it
     * later. They therefore use the context of the most recent call, which may not be the call
     * that sent the request.
     */
    static Context appContext;

    /**
     * actionTime must be a System.nanoTime() reading taken when the ad action began.
     * showLockscreen only decides which client posts the request, AdTrackRequest or ApiClient;
     * both replies are handled the same way.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void trackRewardedAd(String adType, final Context context, String adID, long actionTime, final boolean showLockscreen) {

        appContext = context;

        // An ad id of "0", compared ignoring case, means nothing is sent.
        if (!adID.equalsIgnoreCase("0")) {

            String username = AppLaunchPrefs.getString(appContext, "_USERNAME_");

            // Device ids are read from the TelephonyManager only while either stored value is the
            // text "NULL". After that, the cached values are reused for every request.
            if (AppLaunchPrefs.getString(appContext, "_IMEI_").equalsIgnoreCase("NULL") || AppLaunchPrefs.getString(appContext, "_IMSI_").equalsIgnoreCase("NULL")) {

                TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));

                // Both values are read and stored again together, even when only one of them was
                // "NULL".
                AppLaunchPrefs.putString(appContext, "_IMEI_", telephonyManager.getDeviceId());
                AppLaunchPrefs.putString(appContext, "_IMSI_", telephonyManager.getSubscriberId());
            }

            String imei = AppLaunchPrefs.getString(appContext, "_IMEI_");
            String imsi = AppLaunchPrefs.getString(appContext, "_IMSI_");

            // Elapsed time in whole milliseconds; an action started 2.5 seconds earlier gives
            // 2500.
            long duration = TimeUnit.MILLISECONDS.convert((System.nanoTime() - actionTime), TimeUnit.NANOSECONDS);
            long requestTime = System.currentTimeMillis();

            if (showLockscreen) {

                final AdTrackRequest trackRequest = new AdTrackRequest();
                StringBuilder builder = new StringBuilder("https://v2api.adnetwork.example/ads/trackads/");
                // Path order: type in lower case, ad id, username, encoded time, request time in
                // epoch milliseconds, duration, IMSI, IMEI.
                builder.append(adType.toLowerCase() +"/"+ adID + "/" + username + "/" + AppLaunchPrefs.encodeTime(requestTime) + "/" + String.valueOf(requestTime) + "/" + String.valueOf(duration) + "/" + imsi + "/" + imei);

                trackRequest.post(builder.toString(), null, new AsyncHttpResponseHandler() {
                    // responseBody can be null on failure, in which case the log shows null
                    // instead of a body.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        // Handle failure
                        Log.e("ADS_TRACKER", "failed response:"+(responseBody == null ? null : new String(responseBody)));
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {

                            // The body is decoded as UTF-8 and decrypted by the same client object
                            // that sent the request, and only then parsed as JSON.
                            String response = new String(responseBody, "UTF-8");
                            response = trackRequest.decrypt(response);
                            Log.e("ADS_TRACKER response:", response);

                            JSONObject responseObj = new JSONObject(response);

                            // A missing or null "result" leaves everything unchanged. When a
                            // result is present, "user" and its four fields must exist, or the get
                            // calls throw into the catch below. Balances already written stay
                            // written if a later step throws.
                            if (!responseObj.isNull("result")) {

                                JSONObject resultObj = responseObj.getJSONObject("result");
                                JSONObject userObj = resultObj.getJSONObject("user");

                                // The four values are stored as strings, exactly as the server
                                // sends them.
                                AppLaunchPrefs.putString(appContext, "_USER_CURRENT_EARNINGS_", userObj.getString("users_currentearnings"));
                                AppLaunchPrefs.putString(appContext, "_USER_TOTAL_EARNINGS_", userObj.getString("users_totalearnings"));
                                AppLaunchPrefs.putString(appContext, "_USER_CURRENT_POINTS_", userObj.getString("users_currentpoints"));
                                AppLaunchPrefs.putString(appContext, "_USER_TOTAL_POINTS_", userObj.getString("users_totalpoints"));

                                // Notification id 2433 is fixed, so each update replaces the
                                // previous points notification instead of adding another.
                                if (AppLaunchPrefs.getBoolean(appContext, "_SHOWLOCK_")) {
                                    String pointsText = AppLaunchPrefs.getString(appContext, "_USER_CURRENT_POINTS_") + " points";
                                    // Uses the current points value just saved, for example "120
                                    // points".
                                    Notification notification = buildNotification(pointsText);

                                    NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.notify(2433, notification);
                                }

                                // Local broadcast only: it reaches only receivers registered with
                                // LocalBroadcastManager for "refresh" inside this app.
                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("refresh"));

                                // "Y" in any letter case starts AdsAlarmService, and any other
                                // value does nothing. A missing key throws and is caught below.
                                if (resultObj.getString("user_limit_reached").equalsIgnoreCase("Y")) {

                                    appContext.startService(new Intent(appContext, AdsAlarmService.class));
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {

                // Same request layout and reply handling as the branch above, but posted through
                // ApiClient.
                final ApiClient apiClient = new ApiClient();
                StringBuilder builder = new StringBuilder("https://v2api.adnetwork.example/ads/trackads/");
                builder.append(adType.toLowerCase() +"/"+ adID + "/" + username + "/" + AppLaunchPrefs.encodeTime(requestTime) + "/" + String.valueOf(requestTime) + "/" + String.valueOf(duration) + "/" + imsi + "/" + imei);

                apiClient.post(builder.toString(), null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        // Handle failure
                        Log.e("ADS_TRACKER", "failed response:"+(responseBody == null ? null : new String(responseBody)));
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {

                            String response = new String(responseBody, "UTF-8");
                            response = apiClient.decrypt(response);
                            Log.e("ADS_TRACKER response:", response);

                            JSONObject responseObj = new JSONObject(response);

                            if (!responseObj.isNull("result")) {

                                JSONObject resultObj = responseObj.getJSONObject("result");
                                JSONObject userObj = resultObj.getJSONObject("user");

                                AppLaunchPrefs.putString(appContext, "_USER_CURRENT_EARNINGS_", userObj.getString("users_currentearnings"));
                                AppLaunchPrefs.putString(appContext, "_USER_TOTAL_EARNINGS_", userObj.getString("users_totalearnings"));
                                AppLaunchPrefs.putString(appContext, "_USER_CURRENT_POINTS_", userObj.getString("users_currentpoints"));
                                AppLaunchPrefs.putString(appContext, "_USER_TOTAL_POINTS_", userObj.getString("users_totalpoints"));

                                if (AppLaunchPrefs.getBoolean(appContext, "_SHOWLOCK_")) {
                                    String pointsText = AppLaunchPrefs.getString(appContext, "_USER_CURRENT_POINTS_") + " points";
                                    Notification notification = buildNotification(pointsText);

                                    NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.notify(2433, notification);
                                }

                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("refresh"));

                                if (resultObj.getString("user_limit_reached").equalsIgnoreCase("Y")) {

                                    appContext.startService(new Intent(appContext, AdsAlarmService.class));
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the points notification from appContext, with the app name as the title and the given
     * text. Tapping it brings MainActivity forward; CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification buildNotification(String contentText) {

        String contentTitle = appContext.getResources().getString(R.string.app_name);

        Intent notificationIntent = new Intent(appContext, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = null;

        // PRIORITY_MIN and build() are used from JELLY_BEAN on. Older versions use
        // getNotification() and set no priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            builder = new Notification.Builder(appContext)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notif_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(contentIntent);

            return builder.build();
        } else {

            builder = new Notification.Builder(appContext)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notif_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(contentIntent);

            return builder.getNotification();
        }
    }

    /**
     * Tracks a non-rewarded ad at the free-ads endpoint, using the same path layout as
     * trackRewardedAd. The reply is only logged and never changes stored balances.
     */
    @SuppressWarnings("unchecked")
    public void trackAd(String adType, final Context context, String adID, long actionTime) {

        appContext = context;

        if (!adID.equalsIgnoreCase("0")) {

            String username = AppLaunchPrefs.getString(appContext, "_USERNAME_");

            if (AppLaunchPrefs.getString(appContext, "_IMEI_").equalsIgnoreCase("NULL") || AppLaunchPrefs.getString(appContext, "_IMSI_").equalsIgnoreCase("NULL")) {

                TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));

                AppLaunchPrefs.putString(appContext, "_IMEI_", telephonyManager.getDeviceId());
                AppLaunchPrefs.putString(appContext, "_IMSI_", telephonyManager.getSubscriberId());
            }

            String imei = AppLaunchPrefs.getString(appContext, "_IMEI_");
            String imsi = AppLaunchPrefs.getString(appContext, "_IMSI_");

            long duration;
            // An actionTime of 0 means no start was recorded, so a duration of 0 is sent.
            if(actionTime != 0){
                duration = TimeUnit.MILLISECONDS.convert((System.nanoTime() - actionTime), TimeUnit.NANOSECONDS);
            }else{
                duration = 0;
            }
            long requestTime = System.currentTimeMillis();

            final ApiClient apiClient = new ApiClient();
            StringBuilder builder = new StringBuilder("https://v2api.adnetwork.example/ads/trackfreeads/");
            builder.append(adType.toLowerCase() +"/"+ adID + "/" + username + "/" + AppLaunchPrefs.encodeTime(requestTime) + "/" + String.valueOf(requestTime) + "/" + String.valueOf(duration) + "/" + imsi + "/" + imei);

            apiClient.post(builder.toString(), null, new TextHttpResponseHandler() {
                // Failures are dropped without any logging.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    // decrypt runs outside the try, so only JSON parsing errors are caught here.
                    String response = apiClient.decrypt(responseString);
                    Log.e("ADSFREETRACKERresponse:", response);

                    try {

                        JSONObject responseObj = new JSONObject(response);

                        if (!responseObj.isNull("user")) {

                            Log.e("ADS_FREETRACKER", "free ads tracker successful.. update latest earnings..");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Toggles LockScreenEarnPointAnimation. stopService returns true when the service was running,
     * and in that case it is only stopped. Otherwise the service starts with the points in the
     * "point" extra and is stopped about 1000 ms later from a Timer thread.
     */
    public void addPoints(final Context context, String points) {
        final Intent intent = new Intent(context, LockScreenEarnPointAnimation.class);
        intent.putExtra("point", points);

        if (!context.stopService(intent)) {
            context.startService(intent);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    context.stopService(intent);
                    // The timer's thread ends with its one task.
                    timer.cancel();
                }

            }, 1000);
        }
    }

}
