/*
 * Checks the push receiver end to end. setUp gives a fresh backend user 250 points and counts
 * local "refresh" broadcasts. Each test sends the push broadcast and runs the main looper so the
 * receiver executes, then reads the point prefs, the refresh count and the posted notifications.
 * The lock-screen pref decides whether a points notification is added to the push's own one.
 */
package com.briletro.citro.Services_And_Recivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.briletro.backend.Backend;
import com.briletro.citro.ads.AppLaunchPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomParsePushBroadcastReceiverTest {
    private Application context;
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        String user = "push" + System.nanoTime();
        // The 250 points appear in the prefs as "250" and as earnings of "2.50", one hundredth of
        // the points.
        Backend.user(user).credit(250);
        AppLaunchPrefs.putString(context, "_USERNAME_", user);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter("refresh"));
    }

    private NotificationManager push() {
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"You earned points\"}"));
        // Broadcasts are delivered through the main looper, so the receiver has not run until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushRefreshesEarningsAndPostsThePointsNotification() {
        AppLaunchPrefs.putBoolean(context, "_SHOWLOCK_", true);
        NotificationManager manager = push();
        assertEquals("250", AppLaunchPrefs.getString(context, "_USER_CURRENT_POINTS_"));
        assertEquals("2.50", AppLaunchPrefs.getString(context, "_USER_TOTAL_EARNINGS_"));
        assertEquals(1, refreshes);
        assertEquals("250 points", shadowOf(shadowOf(manager).getNotification(2433)).getContentText());
        // Two notifications are posted, the points one under id 2433 and one more; without the
        // lock screen only one remains.
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void withTheLockScreenOffThereIsNoPointsNotification() {
        NotificationManager manager = push();
        assertEquals("250", AppLaunchPrefs.getString(context, "_USER_TOTAL_POINTS_"));
        assertEquals(1, refreshes);
        assertNull(shadowOf(manager).getNotification(2433));
        assertEquals(1, shadowOf(manager).size());
    }
}
