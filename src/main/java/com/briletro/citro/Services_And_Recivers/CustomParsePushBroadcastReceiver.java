/*
 * Handles incoming push messages. The class supplies the notification icons, then asks the server
 * for the user's earnings and points. A successful reply is saved in AppLaunchPrefs, may be shown
 * as a low-priority notification, and is announced to the app with a local refresh broadcast. That
 * reply is handled in an HTTP callback, which reads the context saved in appContext.
 */
package com.briletro.citro.Services_And_Recivers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.TextHttpResponseHandler;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.ads.ApiClient;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides of ParsePushBroadcastReceiver that supply the notification icons. After the inherited
 * handling in onPushReceive, it refreshes the user's earnings and points from the server.
 */
public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {
	/**
	 * Context from the latest onPushReceive, kept for the callback and for buildNotification; it
	 * is null until a push arrives.
	 */
	Context appContext;
	
	@Override
	protected int getSmallIconId(Context context, Intent intent) {
		return R.drawable.notif_icon_small;
	}
	
	@Override
	protected Bitmap getLargeIcon(Context context, Intent intent) {
		
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}
	
	@Override
	public void onPushReceive(Context context, Intent intent) {
		// The inherited push handling runs before the earnings request is sent.
		super.onPushReceive(context, intent);
		appContext = context;
		final ApiClient apiClient = new ApiClient();
		String username = AppLaunchPrefs.getString(appContext, "_USERNAME_");
		long currentTimestamp = System.currentTimeMillis();
		String url = "https://v2api.example/users/getuserearnings/" +
				username+"/"+
				AppLaunchPrefs.encodeTime(currentTimestamp)+"/"+
				String.valueOf(currentTimestamp);
		
		// Posted with no parameters; the string reply is passed through ApiClient.decrypt before
		// parsing.
		apiClient.post(url, null, 
				new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				
					String result = apiClient.decrypt(responseBody);
					Log.e("USER_EARNINGS success", result);
					try {
						JSONObject earnings = new JSONObject(result);
						if (earnings != null) {
							// A missing or null user object leaves the stored values unchanged,
							// shows no notification and sends no broadcast.
							if (!earnings.isNull("user")) {
								JSONObject user = earnings.getJSONObject("user");
								// Each getString throws JSONException if its field is absent, and
								// values written before the failing field stay saved.
								AppLaunchPrefs.putString(appContext, "_USER_CURRENT_EARNINGS_", user.getString("users_currentearnings"));
								AppLaunchPrefs.putString(appContext, "_USER_TOTAL_EARNINGS_", user.getString("users_totalearnings"));
								AppLaunchPrefs.putString(appContext, "_USER_CURRENT_POINTS_", user.getString("users_currentpoints"));
								AppLaunchPrefs.putString(appContext, "_USER_TOTAL_POINTS_", user.getString("users_totalpoints"));
								// The notification is shown only when _SHOWLOCK_ is set, and its
								// text reads back the points value just stored.
								if (AppLaunchPrefs.getBoolean(appContext, "_SHOWLOCK_")) {
									String notificationContentText = AppLaunchPrefs.getString(appContext, "_USER_CURRENT_POINTS_") + " points";
									Notification notification = buildNotification(notificationContentText);
									NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
									// The fixed id 2433 means each update replaces the previous
									// points notification rather than adding another.
									manager.notify(2433, notification);
								}
								
								// Receivers registered with LocalBroadcastManager for the action
								// refresh learn that the stored values changed.
								LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("refresh"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
			}
			
			// Failures are ignored, and the stored earnings keep their previous values.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
			}
		});
		
	}
	
	/**
	 * Builds a minimum-priority notification that opens MainActivity. CLEAR_TOP with SINGLE_TOP
	 * reuses an existing MainActivity instead of stacking a new one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private Notification buildNotification(String notificationContentText) {
		Notification notification = null;
		Resources appResources = appContext.getResources();
		
		String notificationTitle = appResources.getString(R.string.app_name);
		Intent activityIntent = new Intent(appContext, MainActivity.class);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE keeps the wrapped intent from being filled in by whoever sends the
		// pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, 
				activityIntent, PendingIntent.FLAG_IMMUTABLE);
		// build() and setPriority exist from API 16. Older versions fall back to getNotification()
		// and set no priority.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(appContext)
			.setContentTitle(notificationTitle)
			.setContentText(notificationContentText)
			.setSmallIcon(R.drawable.notif_icon_small)
			.setLargeIcon(BitmapFactory.decodeResource(appResources, R.drawable.ic_launcher))
			.setPriority(Notification.PRIORITY_MIN)
			.setContentIntent(contentIntent)
			.build();
		} else {
			notification = new Notification.Builder(appContext)
			.setContentTitle(notificationTitle)
			.setContentText(notificationContentText)
			.setSmallIcon(R.drawable.notif_icon_small)
			.setLargeIcon(BitmapFactory.decodeResource(appResources, R.drawable.ic_launcher))
			.setContentIntent(contentIntent)
			.getNotification();
		}
		
		return notification;
	}

}
