/*
 * The main screen. onCreate stores the density bucket, starts AdsAlarmService, and builds a
 * two-page pager with two tab buttons that select a page. It then shows the stored points and
 * registers for a local "refresh" broadcast that re-reads them. The tabs report their scroll
 * position through onObservableScroll, which moves the header. The receiver registered in onCreate
 * is removed in onDestroy.
 */
package com.briletro.citro.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.briletro.citro.Account.AccountSettingActivity;
import com.briletro.citro.R;
import com.briletro.citro.Services_And_Recivers.AdsAlarmService;
import com.briletro.citro.ads.AdImageUtils;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.parallaxanimation.HeaderGridView;
import com.nineoldandroids.view.ViewHelper;

/**
 * The main screen: the user's points and the tab bar in a header over a pager of the Rewards and
 * Ads tabs. The header follows the tabs' scrolling until only the tab bar shows.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The header is shared by both tabs, so the scroll position reported last decides where it
     * sits.
     */
    private View header;
    private TextView pointsText;
    private ViewPager pager;

    /**
     * This receiver only gets "refresh" broadcasts sent through LocalBroadcastManager inside this
     * process. It only re-reads the points from preferences.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPoints();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The density bucket is rewritten every time the screen is created, under the key
        // "densityClassification".
        AppLaunchPrefs.putString(this, "densityClassification", AdImageUtils.getDensityBucket(this));
        // This call runs on every creation. If the service is already running, it gets another
        // onStartCommand instead of a second instance.
        startService(new Intent(this, AdsAlarmService.class));

        header = findViewById(R.id.main_header);
        pointsText = (TextView) findViewById(R.id.main_points);
        pager = (ViewPager) findViewById(R.id.main_pager);
        // Rewards comes first: AdsFragment reads its ads when it is shown, which needs it attached.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when a page has no fragment yet. After
                // that, the fragment manager keeps and reuses the fragment.
                return position == 0 ? new RewardsFragment() : new AdsFragment();
            }

            @Override
            public int getCount() {
                // This count must match the two positions that getItem handles and the two tab
                // buttons.
                return 2;
            }
        });
        findViewById(R.id.tab_rewards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tab_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        // The points are shown right away, so the first display does not wait for a broadcast.
        showPoints();
        // Registered here and unregistered in onDestroy. Both calls must stay paired, or the
        // receiver leaks after the activity is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void showPoints() {
        String points = AppLaunchPrefs.getString(this, "_USER_CURRENT_POINTS_");
        // "NULL" is the value for a points key that was never stored, so a new user sees "0
        // points". Any other stored text is shown as it is, for example "120" becomes "120
        // points".
        pointsText.setText((points.equals("NULL") ? "0" : points) + " points");
    }

    /**
     * Moves the header up with the tab's scroll, no further than leaves the tab bar in view.
     */
    public void onObservableScroll(int scrollY, HeaderGridView view) {
        // The range is how far the header can move while the tab bar stays visible. For example,
        // with a 240 px header and a 48 px tab bar the range is 192. A scrollY of 100 then places
        // the header at -100, and a scrollY of 500 stops it at -192.
        int range = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height)
                - getResources().getDimensionPixelSize(R.dimen.main_tab_height);
        // The translation goes through ViewHelper, so it also works on platform versions without
        // View.setTranslationY.
        ViewHelper.setTranslationY(header, -Math.min(scrollY, range));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the account item is handled here. All other items go to the superclass.
        if (item.getItemId() == R.id.action_account) {
            startActivity(new Intent(this, AccountSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
