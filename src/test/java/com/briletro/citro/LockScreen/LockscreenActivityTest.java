/*
 * Tests LockscreenActivity with Robolectric. setUp reseeds ads 1 to 3 on the test backend, clears
 * the AdRepository singleton and sets the prefs that let the lock screen show for lockuser. Each
 * test stores ads with storeAd, builds the screen with start and works the seek bar through slide.
 * It then checks the backend catalogue, the user's points and the intents the activity started. A
 * right slide tracks a view and closes, a left slide opens LauncherActivity for the shown ad, and
 * a release in between springs back. Further tests cover the empty pager, the clock, the show and
 * sign-in switches, and app-launch drops.
 */
package com.briletro.citro.LockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briletro.backend.AdsRoutes;
import com.briletro.testing.Singletons;
import com.briletro.backend.Backend;
import com.briletro.citro.R;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads2.Ad;
import com.briletro.citro.ads2.AdRepository;
import com.briletro.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;


@RunWith(RobolectricTestRunner.class)
public class LockscreenActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Other tests change the catalogue: these ads are served as they were seeded.
        AdsRoutes.addAd("1", "Coffee week", 5, 1);
        AdsRoutes.addAd("2", "Phone deals", 10, 2);
        AdsRoutes.addAd("3", "Cinema night", 8, 1);
        app = RuntimeEnvironment.getApplication();
        // The repository keeps its first context; each test has a new application.
        Singletons.clear(AdRepository.class);
        // Both _AUTHENTICATED_ and _SHOWLOCK_ must be true or the activity finishes at once, as
        // theLockScreenClosesWhenOffOrSignedOut checks.
        AppLaunchPrefs.putBoolean(app, "_AUTHENTICATED_", true);
        AppLaunchPrefs.putBoolean(app, "_SHOWLOCK_", true);
        AppLaunchPrefs.putString(app, "_USERNAME_", "lockuser");
        AppLaunchPrefs.putString(app, "_IMEI_", "imei");
        AppLaunchPrefs.putString(app, "_IMSI_", "imsi");
    }

    private void storeAd(int aid, String clickVal, String viewVal) {
        // Each ad's URL ends in its aid, so a test can tie an opened AdsId to its url. clickVal
        // and viewVal are the values the screen shows as +points and credits.
        AdRepository.getInstance(app).insertAd(new Ad("Ad " + aid, "", "", "http://www.adhome.example/ad/" + aid,
                clickVal, viewVal, "light", "CPM", aid, 0, 0));
    }

    private LockscreenActivity start() {
        return Robolectric.buildActivity(LockscreenActivity.class).setup().get();
    }

    private static String text(LockscreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Touches the slider, drags it to progress and lets go. */
    private static void slide(LockscreenActivity activity, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.dragSeekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener gets the order a finger gives (start, progress change, stop), and the tests
        // check the outcome only after onStopTrackingTouch.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void slidingRightOnARewardedAdTracksTheViewAndCreditsItsPoints() {
        storeAd(1, "5", "1");
        AdsRoutes.Ad served = AdsRoutes.catalogue.get("1");
        int views = served.views;
        // Points are read before the slide, so the gain is a difference and earlier credits to
        // lockuser don't matter.
        long points = Backend.user("lockuser").currentPoints;
        LockscreenActivity activity = start();
        // viewVal "1" shows as "+1" and clickVal "5" as "+5".
        assertEquals("+1", text(activity, R.id.viewPointsText));
        assertEquals("+5", text(activity, R.id.clickPointsText));

        slide(activity, 80);
        assertTrue(activity.isFinishing());
        // Polls until ad 1 has exactly one more view on the backend and lockuser has gained
        // exactly viewVal, 1 point.
        Await.until(() -> served.views == views + 1 && "1".equals(String.valueOf(Backend.user("lockuser").currentPoints - points)));
        // After the credit, the next started service carries the credited points as its string
        // extra point.
        Intent animation = shadowOf(app).getNextStartedService();
        assertEquals("1", animation.getStringExtra("point"));
    }

    @Test
    public void slidingRightOnAnUnrewardedAdOnlyTracksTheView() {
        storeAd(2, "10", "0");
        AdsRoutes.Ad served = AdsRoutes.catalogue.get("2");
        int views = served.views;
        long points = Backend.user("lockuser").currentPoints;
        LockscreenActivity activity = start();
        // A viewVal of "0" leaves the view label empty rather than showing "+0".
        assertEquals("", text(activity, R.id.viewPointsText));

        slide(activity, 75);
        assertTrue(activity.isFinishing());
        Await.until(() -> served.views == views + 1);
        // Points are compared only after the view count has risen, so tracking has finished and
        // brought no credit.
        assertEquals(points, Backend.user("lockuser").currentPoints);
    }

    @Test
    public void slidingLeftOpensTheAdAndAReleaseInBetweenSpringsBack() {
        storeAd(3, "8", "1");
        storeAd(2, "10", "2");
        LockscreenActivity activity = start();
        // Two stored ads give two pager pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pagerAds)).getAdapter().getCount());

        // 65 is short of the right-hand values that finish in these tests (75 and above) and far
        // from 20, which opens the ad. So the bar returns to 50 and the screen stays.
        slide(activity, 65);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.dragSeekbar);
        assertEquals(50, bar.getProgress());
        assertFalse(activity.isFinishing());

        // The click label follows the page on screen, so it is read before sliding and must match
        // the ClickValue of the opened intent.
        String shownClick = text(activity, R.id.clickPointsText);
        slide(activity, 20);
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("CPC", opened.getStringExtra("Mode"));
        // Which stored ad is shown isn't fixed, so label, AdsId and url are checked against each
        // other rather than against ad 2 or 3.
        assertEquals("+" + opened.getStringExtra("ClickValue"), shownClick);
        assertEquals("http://www.adhome.example/ad/" + opened.getStringExtra("AdsId"), opened.getStringExtra("url"));
        assertFalse(opened.getBooleanExtra("FreeAds", true));
    }

    @Test
    public void withoutStoredAdsTheDefaultPageShowsNothingIsTrackedAndItOpens() {
        // Views are summed over the whole catalogue because, with nothing stored, no single ad is
        // expected to change.
        int views = 0;
        for (AdsRoutes.Ad ad : AdsRoutes.catalogue.values()) {
            views += ad.views;
        }
        LockscreenActivity activity = start();
        // With an empty repository the pager still holds one default page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pagerAds)).getAdapter().getCount());
        assertEquals("", text(activity, R.id.viewPointsText));

        slide(activity, 90);
        assertTrue(activity.isFinishing());
        // Idling runs any posted work before the totals are compared, so a late view would be
        // caught.
        shadowOf(Looper.getMainLooper()).idle();
        int after = 0;
        for (AdsRoutes.Ad ad : AdsRoutes.catalogue.values()) {
            after += ad.views;
        }
        assertEquals(views, after);

        // A left slide on the default page still opens the launcher, which then loads the bare
        // site URL.
        slide(start(), 20);
        Intent opened = shadowOf(app).getNextStartedActivity();
        LauncherActivity page = Robolectric.buildActivity(LauncherActivity.class, opened).setup().get();
        assertEquals("http://www.adhome.example", shadowOf((WebView) page.findViewById(R.id.launcherWebView)).getLastLoadedUrl());
    }

    @Test
    public void theClockShowsOnlyWhenSwitchedOn() {
        // _SHOWLOCKDATE_ is unset here, so the clock container is GONE.
        assertEquals(View.GONE, start().findViewById(R.id.ClockContainer).getVisibility());

        AppLaunchPrefs.putBoolean(app, "_SHOWLOCKDATE_", true);
        LockscreenActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ClockContainer).getVisibility());
        // The time reads as one or two hour digits, a colon, two minute digits, then a space and
        // more text.
        assertTrue(text(activity, R.id.TimeTextView).matches("\\d{1,2}:\\d\\d .+"));
        assertFalse(text(activity, R.id.DateView).isEmpty());
    }

    @Test
    public void theLockScreenClosesWhenOffOrSignedOut() {
        assertFalse(start().isFinishing());
        AppLaunchPrefs.putBoolean(app, "_SHOWLOCK_", false);
        // Either switch alone closes the screen as soon as it starts.
        assertTrue(start().isFinishing());
        AppLaunchPrefs.putBoolean(app, "_SHOWLOCK_", true);
        AppLaunchPrefs.putBoolean(app, "_AUTHENTICATED_", false);
        assertTrue(start().isFinishing());
    }

    @Test
    public void inAppLaunchModeDroppingTheLockOnAnIconStartsThatApp() {
        AppLaunchPrefs.putBoolean(app, "_APPLAUNCH_", true);
        // Each of the five apps gets a MAIN/LAUNCHER filter so the package manager can resolve it,
        // and its package is stored under APPLAUNCH_1 to APPLAUNCH_5, which icon1 to icon5 use.
        for (int n = 1; n <= 5; n++) {
            ComponentName app_ = new ComponentName("com.example.app" + n, "com.example.app" + n + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(app_);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(app_, filter);
            AppLaunchPrefs.putString(app, "APPLAUNCH_" + n, "com.example.app" + n);
        }
        LockscreenActivity activity = start();
        View lock = activity.findViewById(R.id.imageLock);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The drop's local state is the lock view itself; dropped on icon4 it starts
        // com.example.app4 and closes the lock screen.
        activity.findViewById(R.id.icon4).dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(lock).build());
        assertTrue(activity.isFinishing());
        assertEquals("com.example.app4", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // An app removed after it was chosen opens nothing.
        AppLaunchPrefs.putString(app, "APPLAUNCH_5", "com.example.removed");
        activity = start();
        lock = activity.findViewById(R.id.imageLock);
        activity.findViewById(R.id.icon5).dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(lock).build());
        assertTrue(activity.isFinishing());
        // com.example.removed has no registered activity, so nothing resolves: the screen still
        // closes but starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
