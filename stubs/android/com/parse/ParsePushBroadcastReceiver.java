// Stand-in for Parse's push broadcast receiver (com.parse.ParsePushBroadcastReceiver); Parse's push
// service is not available here. Written from the callers: a push intent calls onPushReceive, which
// posts the push's notification with the icons from getSmallIconId and getLargeIcon.
package com.parse;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    /** The action of a push arriving; the push's JSON payload is the "com.parse.Data" extra. */
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    private static final String CHANNEL = "parse_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the receive action is handled here; Parse's receiver also handles its open and
        // delete actions and calls onPushOpen and onPushDismiss for them.
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            onPushReceive(context, intent);
        }
    }

    /** The small icon of the push notification. */
    protected int getSmallIconId(Context context, Intent intent) {
        return context.getApplicationInfo().icon;
    }

    /** The large icon of the push notification, none by default. */
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }

    /** A push arrived: posts its notification, titled by "title" (else the app's name), text "alert". */
    protected void onPushReceive(Context context, Intent intent) {
        JSONObject data;
        try {
            String json = intent.getStringExtra(KEY_PUSH_DATA);
            data = new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // No content or delete intent is set, so tapping only dismisses the notification. Parse
        // sets intents that come back as its open and delete actions.
        builder.setContentTitle(data.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                .setContentText(data.optString("alert"))
                .setSmallIcon(getSmallIconId(context, intent))
                .setLargeIcon(getLargeIcon(context, intent))
                .setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
