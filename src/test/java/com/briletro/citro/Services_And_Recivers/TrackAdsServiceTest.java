/*
 * Tests the ad page tracking service with a fresh user and two catalogue ads worth 6 click points
 * each. openAndClose builds the service with the page's intent extras, starts it and destroys it
 * at once, standing for a page that was opened and closed. The tests then wait for the backend
 * credit and check the started animation service, the click count and the user's points. The
 * FreeAds extra decides whether anything is credited.
 */
package com.briletro.citro.Services_And_Recivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briletro.backend.AdsRoutes;
import com.briletro.backend.Backend;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackAdsServiceTest {
    private Application context;
    private String user;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        user = "click" + System.nanoTime();
        AppLaunchPrefs.putString(context, "_USERNAME_", user);
        AppLaunchPrefs.putString(context, "_IMEI_", "imei1");
        AppLaunchPrefs.putString(context, "_IMSI_", "imsi1");
        AdsRoutes.catalogue.clear();
        AdsRoutes.addAd("31", "Ad 31", 6, 1);
        AdsRoutes.addAd("32", "Ad 32", 6, 1);
    }

    /**
     * Opening and closing happen in one call, but the backend reply may come later, which is why
     * the tests poll with Await.
     */
    private void openAndClose(boolean free) {
        Intent intent = new Intent(context, TrackAdsService.class).putExtra("Mode", "CPC").putExtra("AdsId", "31")
                .putExtra("StartTime", System.nanoTime()).putExtra("ClickValue", "6")
                .putExtra("url", "http://www.adhome.example/ad/31").putExtra("FreeAds", free);
        Robolectric.buildService(TrackAdsService.class, intent).create().startCommand(0, 1).destroy();
    }

    @Test
    public void closingARewardedAdPageCreditsTheClickAndShowsThePoints() {
        openAndClose(false);
        Intent animation = shadowOf(context).getNextStartedService();
        assertEquals(LockScreenEarnPointAnimation.class.getName(), animation.getComponent().getClassName());
        assertEquals("6", animation.getStringExtra("point"));
        // Points reach the prefs only after the backend replies, so the test polls until the 6
        // points arrive.
        Await.until(() -> "6".equals(AppLaunchPrefs.getString(context, "_USER_CURRENT_POINTS_")));
        assertEquals(1, AdsRoutes.catalogue.get("31").clicks);
        assertEquals(6, Backend.user(user).currentPoints);
    }

    @Test
    public void closingAFreeAdPageCountsTheClickAndCreditsNothing() {
        openAndClose(true);
        Await.until(() -> AdsRoutes.catalogue.get("31").clicks == 1);
        assertEquals(0, Backend.user(user).totalPoints);
        // A free page starts no animation service.
        assertEquals(null, shadowOf(context).getNextStartedService());
    }
}
