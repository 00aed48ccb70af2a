// Stand-in for Parse's push broadcast receiver (com.parse.cn in the app's build); Parse's push
// service is not available here. Written from the callers: a push intent calls c, which posts the
// push's notification with the icons from a (small) and b (large).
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

public class cn extends BroadcastReceiver {
    /** The action of a push arriving; the push's JSON payload is the "com.parse.Data" extra. */
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    private static final String CHANNEL = "parse_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            c(context, intent);
        }
    }

    /** The small icon of the push notification. */
    protected int a(Context context, Intent intent) {
        return context.getApplicationInfo().icon;
    }

    /** The large icon of the push notification, none by default. */
    protected Bitmap b(Context context, Intent intent) {
        return null;
    }

    /** A push arrived: posts its notification, titled by "title" (else the app's name), text "alert". */
    protected void c(Context context, Intent intent) {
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
        builder.setContentTitle(data.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                .setContentText(data.optString("alert"))
                .setSmallIcon(a(context, intent))
                .setLargeIcon(b(context, intent))
                .setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
