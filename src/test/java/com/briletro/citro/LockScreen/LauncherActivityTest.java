/*
 * Drives LauncherActivity under Robolectric against the test backend. setUp starts the backend,
 * reseeds ad 3 and stores the user identity prefs, and open builds the activity from an intent
 * with the extras a lock-screen click sends. The tests check that the ad URL lands in the WebView
 * and that the started TrackAdsService, once run by hand, records a click and credits its value.
 * They also check that Play and YouTube links leave for another activity, and that without a url
 * nothing loads.
 */
package com.briletro.citro.LockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.briletro.backend.AdsRoutes;
import com.briletro.backend.Backend;
import com.briletro.citro.R;
import com.briletro.citro.Services_And_Recivers.TrackAdsService;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Other tests change the catalogue: these ads are served as they were seeded.
        AdsRoutes.addAd("3", "Cinema night", 8, 1);
        app = RuntimeEnvironment.getApplication();
        // The service credits whichever user is stored here, so the final points check is made on
        // launchuser.
        AppLaunchPrefs.putString(app, "_USERNAME_", "launchuser");
        AppLaunchPrefs.putString(app, "_IMEI_", "imei");
        AppLaunchPrefs.putString(app, "_IMSI_", "imsi");
    }

    private LauncherActivity open(String url) {
        // ClickValue "8" matches the click value seeded for ad 3 in setUp, so the points credited
        // by tracking can be checked against it.
        Intent intent = new Intent(app, LauncherActivity.class).putExtra("Mode", "CPC").putExtra("AdsId", "3")
                .putExtra("ClickValue", "8").putExtra("StartTime", System.nanoTime()).putExtra("url", url)
                .putExtra("FreeAds", false);
        // setup() runs create, start and resume, so the URL has been loaded and the tracking
        // service has been started when this returns.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheAdAndItsServiceTracksTheClick() {
        AdsRoutes.Ad served = AdsRoutes.catalogue.get("3");
        // The click count is read before opening, so the later check is relative to whatever
        // earlier tests left.
        int clicks = served.clicks;
        LauncherActivity activity = open("http://www.adhome.example/ad/3");
        WebView web = (WebView) activity.findViewById(R.id.launcherWebView);
        assertEquals("http://www.adhome.example/ad/3", shadowOf(web).getLastLoadedUrl());

        // Robolectric only records the start request; the service is built and run by hand below,
        // and that run does the tracking.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackAdsService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TrackAdsService.class, service).create().startCommand(0, 1).destroy();
        // Tracking completes asynchronously, so this polls until the catalogue shows exactly one
        // more click and launchuser holds the 8 points of ClickValue, which needs the user to
        // start at zero.
        Await.until(() -> served.clicks == clicks + 1 && Backend.user("launchuser").currentPoints == 8);
    }

    @Test
    public void playAndYouTubeLinksGoOut() {
        String play = "https://play.google.com/store/apps/details?id=com.example.app";
        // A resolver is registered for the view intent so the Play link has an outside activity;
        // the launcher hands it over and finishes instead of loading it.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(play)), store);
        LauncherActivity activity = open(play);
        assertTrue(activity.isFinishing());
        assertEquals(play, shadowOf(app).getNextStartedActivity().getDataString());

        activity = open("http://www.adhome.example/ad/1");
        WebView web = (WebView) activity.findViewById(R.id.launcherWebView);
        // The host is written in mixed case, so the YouTube match must not depend on letter case.
        // Returning true keeps the link out of the WebView and starts an outside activity with it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.YouTube.com/watch?v=1"));
        assertEquals("https://m.YouTube.com/watch?v=1", shadowOf(app).getNextStartedActivity().getDataString());
        // An ordinary ad URL returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.adhome.example/ad/2"));
    }

    @Test
    public void openedWithoutAUrlItLoadsNothing() {
        // The intent has no extras, so the activity runs with a null url and must leave the
        // WebView without any load.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.launcherWebView)).getLastLoadedUrl());
    }
}
