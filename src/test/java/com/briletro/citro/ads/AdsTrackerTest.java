/*
 * Tests AdsTracker's rewarded and free tracking against the local backend, with ads 21 and 22 in
 * the catalogue and a counter for local "refresh" broadcasts. Rewarded tracking credits the user
 * on the backend, copies the new point and earnings totals into the prefs and sends a refresh;
 * with the lock-screen pref on, it also posts a points notification. The tests wait on the refresh
 * counter because crediting finishes off the calling thread.
 */
package com.briletro.citro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.briletro.backend.AdsRoutes;
import com.briletro.backend.Backend;
import com.briletro.citro.Services_And_Recivers.AdsAlarmService;
import com.briletro.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTrackerTest {
    private Application context;
    private String user;
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        user = "track" + System.nanoTime();
        AppLaunchPrefs.putString(context, "_USERNAME_", user);
        AppLaunchPrefs.putString(context, "_IMEI_", "imei1");
        AppLaunchPrefs.putString(context, "_IMSI_", "imsi1");
        AdsRoutes.catalogue.clear();
        // For these ads a CPM view credits the last value and a CPC click the one before it, so ad
        // 21 gives 3 and ad 22 gives 9.
        AdsRoutes.addAd("21", "Ad 21", 7, 3);
        AdsRoutes.addAd("22", "Ad 22", 9, 4);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter("refresh"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void rewardedViewCreditsPointsStoresTotalsAndRefreshes() {
        AppLaunchPrefs.putBoolean(context, "_SHOWLOCK_", true);
        new AdsTracker().trackRewardedAd("CPM", context, "21", System.nanoTime(), true);
        Await.until(() -> refreshes == 1);
        assertEquals(3, Backend.user(user).currentPoints);
        assertEquals("3", AppLaunchPrefs.getString(context, "_USER_CURRENT_POINTS_"));
        assertEquals("3", AppLaunchPrefs.getString(context, "_USER_TOTAL_POINTS_"));
        // Earnings are the points divided by 100, so 3 points give "0.03".
        assertEquals("0.03", AppLaunchPrefs.getString(context, "_USER_CURRENT_EARNINGS_"));
        assertEquals("0.03", AppLaunchPrefs.getString(context, "_USER_TOTAL_EARNINGS_"));
        assertEquals("3 points", shadowOf(shadowOf(notifications()).getNotification(2433)).getContentText());
        // Ad 22 is still uncredited, so no service is started yet.
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void lockScreenOffNoNotificationAndAllAdsCreditedStartsASync() {
        new AdsTracker().trackRewardedAd("CPM", context, "21", System.nanoTime(), false);
        Await.until(() -> refreshes == 1);
        new AdsTracker().trackRewardedAd("CPC", context, "22", System.nanoTime(), false);
        Await.until(() -> refreshes == 2);
        // 3 from the CPM view of ad 21 plus 9 from the CPC click on ad 22.
        assertEquals(12, Backend.user(user).totalPoints);
        assertNull(shadowOf(notifications()).getNotification(2433));
        // Once every catalogue ad has been credited, the tracker starts AdsAlarmService.
        assertEquals(AdsAlarmService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void freeTrackingCountsTheViewAndCreditsNothing() {
        // The counts are read right after the call with no waiting, so the free view must be
        // counted before trackAd returns.
        new AdsTracker().trackAd("CPM", context, "21", 0);
        assertEquals(1, AdsRoutes.catalogue.get("21").views);
        assertEquals(0, Backend.user(user).totalPoints);
        // The prefs return "NULL" for a key that was never written.
        assertEquals("NULL", AppLaunchPrefs.getString(context, "_USER_CURRENT_POINTS_"));
        assertEquals(0, refreshes);
    }
}
