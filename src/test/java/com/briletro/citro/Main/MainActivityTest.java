/*
 * Tests MainActivity and its tabs with Robolectric against the test backend. setUp clears the
 * AdRepository singleton and stores the username, a _P2C_MULTIPLIER_ of 1.5 and 40 points. start
 * builds the activity and idles the main looper so posted work has run, and tab finds a fragment
 * by type in the support fragment manager. The tests cover the sync service start and the points
 * refresh, the rewards list with multiplied prices, ads-list rows with reused views, and ad clicks
 * online and offline.
 */
package com.briletro.citro.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletro.backend.Backend;
import com.briletro.testing.Singletons;
import com.briletro.citro.Account.AccountSettingActivity;
import com.briletro.citro.LockScreen.LauncherActivity;
import com.briletro.citro.R;
import com.briletro.citro.Rewards.RewardsConfirmActivity;
import com.briletro.citro.Services_And_Recivers.AdsAlarmService;
import com.briletro.citro.adapters.AdsListAdapter;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Singletons.clear(AdRepository.class);
        AppLaunchPrefs.putString(app, "_USERNAME_", "main-user");
        // The rewards tab multiplies prices by this: reward 1 at 100 points shows as 150.00.
        AppLaunchPrefs.putString(app, "_P2C_MULTIPLIER_", "1.5");
        AppLaunchPrefs.putString(app, "_USER_CURRENT_POINTS_", "40");
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets work the activity posted during setup finish before a test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        // Fails with the simple name of the missing tab type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void storeAd(int aid, String name) {
        // The url ends in aid, so a click can be matched to its ad; clickVal "5" and viewVal "1"
        // come back as the ClickValue extra.
        AdRepository.getInstance(RuntimeEnvironment.getApplication()).insertAd(new Ad(name, "About " + name, "",
                "http://www.adhome.example/ad/" + aid, "5", "1", "light", "App", aid, aid, 0));
    }

    @Test
    public void startsTheSyncAndShowsThePointsAgainOnRefresh() {
        MainActivity main = start();
        // Starting the activity starts AdsAlarmService and stores the density class, mdpi for
        // Robolectric's default screen.
        assertEquals(AdsAlarmService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals("mdpi", AppLaunchPrefs.getString(app, "densityClassification"));
        TextView points = (TextView) main.findViewById(R.id.main_points);
        assertEquals("40 points", points.getText().toString());
        AppLaunchPrefs.putString(app, "_USER_CURRENT_POINTS_", "55");
        // The refresh broadcast makes the activity read _USER_CURRENT_POINTS_ again, so 55 shows
        // without recreating it.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("refresh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55 points", points.getText().toString());

        // Selecting the account menu id opens AccountSettingActivity.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_account));
        assertEquals(AccountSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardsTabListsTheRewardsWithMultipliedPointsAndOpensOne() {
        MainActivity main = start();
        final RewardsFragment rewards = tab(main, RewardsFragment.class);
        // Rewards come from the backend asynchronously, so the test waits until the adapter
        // exists.
        Await.until(() -> rewards.adapter != null);
        int index = -1;
        // Reward "1" is searched for rather than assumed at a fixed position; the last match wins.
        for (int i = 0; i < rewards.rewards.size(); i++) {
            if (rewards.rewards.get(i).getId().equals("1")) {
                index = i;
            }
        }
        View row = rewards.adapter.getView(index, null, null);
        TextView shown = (TextView) row.findViewById(R.id.rwdPointsText);
        // 100 points times 1.5 gives 150, shown with two decimals.
        assertEquals("150.00 points", shown.getText().toString());
        ImageView logo = (ImageView) row.findViewById(R.id.rewardsMerchantLogoImage);
        Await.until(() -> logo.getDrawable() != null);

        AdapterView<?> grid = (AdapterView<?>) rewards.getView().findViewById(R.id.scroll);
        // Grid positions run two ahead of adapter indexes, so index + 2 taps the same reward. The
        // bundle keeps the unmultiplied 100 and the field mobile.
        grid.getOnItemClickListener().onItemClick(grid, null, index + 2, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardsConfirmActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("rewardinfo");
        assertEquals("1", info.getString("id"));
        assertEquals(100, info.getInt("points"));
        assertEquals("mobile", info.getString("field"));
    }

    @Test
    public void theAdsTabShownBeforeItsViewLoadsNothingYet() {
        // The fragment was never attached or given a view; the test passes as long as no exception
        // escapes.
        new AdsFragment().setUserVisibleHint(true);
    }

    @Test
    public void aRowUsedAgainForAnAdWithPointsShowsThem() {
        MainActivity main = start();
        // free has click and view values "0"; paid has "5" and "1".
        Ad free = new Ad("Free", "", "", "http://www.adhome.example/ad/4", "0", "0", "light", "App", 4, 4, 0);
        Ad paid = new Ad("Paid", "", "", "http://www.adhome.example/ad/5", "5", "1", "light", "App", 5, 5, 0);
        AdsListAdapter adapter = new AdsListAdapter(main, new ArrayList<>(Arrays.asList(free, paid)));
        View row = adapter.getView(0, null, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ptsAds).getVisibility());
        // The first row is passed back as convertView, so the points label, hidden for the free
        // ad, must be made visible again and show 5.
        row = adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ptsAds).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ptsText).getVisibility());
        assertEquals("5", ((TextView) row.findViewById(R.id.ptsAds)).getText().toString());
    }

    @Test
    public void adsTabListsStoredAdsAddsNewOnesAndOpensOneOnlyOnline() {
        storeAd(7, "First");
        MainActivity main = start();
        // Stored after the activity started, yet listed once the ads tab is selected.
        storeAd(9, "Second");
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        AdsFragment ads = tab(main, AdsFragment.class);
        AdapterView<?> grid = (AdapterView<?>) ads.getView().findViewById(R.id.scroll);
        // At once, before any later layout: the header and both ads.
        assertEquals(3, grid.getCount());
        // Adapter position 2 is the second ad after the header and First.
        View row = grid.getAdapter().getView(2, null, grid);
        assertEquals("Second", ((TextView) row.findViewById(R.id.TitleAds)).getText().toString());
        // Sharing starts a chooser whose EXTRA_INTENT carries the ad URL as text.
        row.findViewById(R.id.shareAds).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.adhome.example/ad/9", share.getStringExtra(Intent.EXTRA_TEXT));

        // Grid position 1 is the first ad after the header, ad 7, whose url, AdsId and ClickValue
        // go into the launcher intent.
        grid.getOnItemClickListener().onItemClick(grid, null, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.adhome.example/ad/7", intent.getStringExtra("url"));
        assertEquals("7", intent.getStringExtra("AdsId"));
        assertEquals("5", intent.getStringExtra("ClickValue"));

        // With no active network the click starts nothing and shows the no-connection toast
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        grid.getOnItemClickListener().onItemClick(grid, null, 2, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No internet connection detected. Please ensure your device has internet connection.",
                ShadowToast.getTextOfLatestToast());
    }
}
