/*
 * Shows stored ad images over the keyguard as a lock screen, with an optional clock, and lets the
 * user leave it by a gesture that reports on the current ad. onCreate reads the preferences, may
 * finish at once, builds the views and pager, then wires the gesture. In app-launch mode the lock
 * icon is dragged onto the unlock target, the details target or one of five app icons; otherwise a
 * seek bar is slid to either end. Each page selection rewrites the shared fields adUrl, adId,
 * clickValue, unlockValue and adType. The end-of-gesture handlers read those fields to track the
 * ad, add points or open LauncherActivity, then finish. Springs enlarge the side panels as a
 * gesture nears an end, and resumeTime from onResume is passed on as the start time.
 */
package com.briletro.citro.LockScreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.animation.Animator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briletro.citro.AdsParallaxFragment;
import com.briletro.citro.R;
import com.briletro.citro.adapters.FragmentTabsAdapter;
import com.briletro.citro.ads.AdImageUtils;
import com.briletro.citro.ads.AdsTracker;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads.ConnectivityCheck;
import com.briletro.citro.ads2.Ad;
import com.briletro.citro.ads2.AdRepository;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LockscreenActivity extends FragmentActivity implements View.OnKeyListener {

    private Context context;
    /**
     * Ads in pager order: fragment i in the adapter was built from ads.get(i), so the position
     * passed to onPageSelected indexes this list directly.
     */
    private ArrayList<Ad> ads;
    /**
     * Handle of the most recent YoYo animation played on the seek bar; it is reassigned each time
     * a slide starts.
     */
    private YoYo.YoYoString fadeAnimator;
    TextView clickPointsView;
    TextView viewPointsView;
    /**
     * Monotonic System.nanoTime() value taken in onResume, not wall-clock time; it is sent to the
     * trackers and to LauncherActivity as the start time.
     */
    long resumeTime;
    PackageManager packageManager;
    String appPackage4;
    String appPackage5;
    Drawable rightIcon;
    Drawable leftIcon;
    Drawable unlockIcon;
    /**
     * Each spring runs from 0 at rest to 1 when the gesture reaches its side, and its listener
     * turns that value into the scale of its nav panel.
     */
    Spring leftSpring;
    Spring rightSpring;
    String adUrl;
    String adId;
    /**
     * Trimmed point strings of the current ad. "0" means no points and blank text, "DEFAULT" marks
     * the placeholder page, and any other value is shown as "+value" and handled as rewarded.
     */
    String clickValue;
    String unlockValue;
    String adType;
    ImageView lockImage;
    ImageView lockHiliteImage;
    ImageView unlockImage;
    ImageView detailsImage;
    ImageView unlockBgImage;
    ImageView detailsBgImage;
    LockScreenSeekBar dragSeekBar;
    ViewPager adPager;
    FragmentTabsAdapter adPagerAdapter;
    RelativeLayout rightNav;
    RelativeLayout leftNav;
    /**
     * Dim the pager to half alpha while a gesture runs and bring it back when it ends; fillAfter
     * keeps each end alpha until the other animation replaces it.
     */
    AlphaAnimation fadeOutAnimation;
    AlphaAnimation fadeInAnimation;
    ImageView appIcon1;
    ImageView appIcon2;
    ImageView appIcon3;
    ImageView appIcon4;
    ImageView appIcon5;
    String appPackage1;
    String appPackage2;
    String appPackage3;
    /**
     * Read from the "_APPLAUNCH_" preference in onCreate; it decides between the drag-to-icon
     * gesture and the seek bar.
     */
    boolean appLaunchMode = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LockscreenActivity.this;
        packageManager = getPackageManager();
        // Must be read before initViews and setupTouchListeners, which branch on it.
        appLaunchMode = AppLaunchPrefs.getBoolean(context, "_APPLAUNCH_");
        setContentView(R.layout.activity_lockscreen_new);
        // finish() only asks for the activity to close, so the view setup after this call still
        // runs even when checkAuthentication ends the screen.
        checkAuthentication();
        initViews();
        if (appLaunchMode) loadAppPackages();
        // The drag-and-drop and view-scaling calls need API 11. Below that only setupLegacy runs,
        // and it wires no gesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setupTouchListeners();
        } else {
            setupLegacy();
        }
    }

    private void loadAppPackages() {
        // Package names stored under APPLAUNCH_1 to APPLAUNCH_5, in the order of the icon1 to
        // icon5 views they fill and launch.
        appPackage1 = AppLaunchPrefs.getString(context, "APPLAUNCH_1");
        appPackage2 = AppLaunchPrefs.getString(context, "APPLAUNCH_2");
        appPackage3 = AppLaunchPrefs.getString(context, "APPLAUNCH_3");
        appPackage4 = AppLaunchPrefs.getString(context, "APPLAUNCH_4");
        appPackage5 = AppLaunchPrefs.getString(context, "APPLAUNCH_5");
    }

    private void checkAuthentication() {
        boolean showLock = AppLaunchPrefs.getBoolean(LockscreenActivity.this,
                "_SHOWLOCK_");
        boolean isAuthenticated = AppLaunchPrefs.getBoolean(LockscreenActivity.this,
                "_AUTHENTICATED_");
        // A user not marked as authenticated in the preferences does not keep the lock screen.
        if (!isAuthenticated) {
            finish();
        }
        // With the lock turned off, the show-when-locked and dismiss-keyguard flags added in
        // onAttachedToWindow are cleared before finishing.
        if (!showLock) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
            finish();
        }
        // The clock is filled here and again in onStart, so the time shown is refreshed whenever
        // the screen comes back.
        updateClock();
    }

    private void updateClock() {
        boolean showClock = AppLaunchPrefs.getBoolean(LockscreenActivity.this,
                "_SHOWLOCKDATE_");
        // With "_SHOWLOCKDATE_" false the clock views are left untouched, and so do not become
        // visible.
        if (showClock) {
            // Time.weekDay counts from 0 for Sunday to 6 for Saturday, matching the cases below.
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            Date date = new Date();
            // "h:mm a" gives a 12-hour time without a leading zero, for example 9:05 PM, in the
            // default locale.
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a",
                    Locale.getDefault());
            String dayName = "";
            // The day names are fixed English strings, chosen by weekDay rather than through the
            // locale used for the time.
            switch (now.weekDay) {
                case 0:
                    dayName = "Sunday";
                    break;
                case 1:
                    dayName = "Monday";
                    break;
                case 2:
                    dayName = "Tuesday";
                    break;
                case 3:
                    dayName = "Wednesday";
                    break;
                case 4:
                    dayName = "Thursday";
                    break;
                case 5:
                    dayName = "Friday";
                    break;
                case 6:
                    dayName = "Saturday";
                    break;
            }
            TextView textTime = (TextView) findViewById(R.id.TimeTextView);
            textTime.setText(timeFormat.format(date));
            textTime.setVisibility(View.VISIBLE);

            TextView textDate = (TextView) findViewById(R.id.DateView);
            // The date is built from the day number, the suffix from getOrdinalSuffix, the full month
            // name (%B) and the year.
            String dateString = now.monthDay + AdImageUtils.getOrdinalSuffix(now.monthDay) + " " + now.format("%B") + " " + now.year;
            textDate.setText(dateString);
            textDate.setVisibility(View.VISIBLE);

            TextView textDay = (TextView) findViewById(R.id.DayView);
            textDay.setText(dayName);
            textDay.setVisibility(View.VISIBLE);

            RelativeLayout clockLayout = (RelativeLayout) findViewById(R.id.ClockContainer);
            // The container is shown after its three text views are filled and made visible.
            clockLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fadeInOverlay() {
        // One animation object drives both point labels, fading them in over 100 ms; fillAfter
        // keeps them fully visible afterwards.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        clickPointsView.startAnimation(anim);
        viewPointsView.startAnimation(anim);
        anim.setDuration(100);
        anim.setFillAfter(true);
    }

    private void fadeOutOverlay() {
        // Fades both point labels out over 100 ms. No fill-after is set, so once it ends the views
        // draw at their own alpha again.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        clickPointsView.startAnimation(anim);
        viewPointsView.startAnimation(anim);
        anim.setDuration(100);
    }

    private void showAppOrder() {
        // Slides the five-icon tray up. The icons are filled from the stored package names when
        // the animation starts, not when the layout is built.
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lockscreen_anim_slideup);
        final RelativeLayout appOrderLayout = (RelativeLayout) findViewById(R.id.appordercontainerLayout);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                ImageView icon1 = (ImageView) findViewById(R.id.icon1);
                ImageView icon2 = (ImageView) findViewById(R.id.icon2);
                ImageView icon3 = (ImageView) findViewById(R.id.icon3);
                ImageView icon4 = (ImageView) findViewById(R.id.icon4);
                ImageView icon5 = (ImageView) findViewById(R.id.icon5);
                // One try covers all five lookups, so a package that is not found stops the
                // filling at that icon; the icons after it keep their current image.
                try {
                    icon1.setImageDrawable(packageManager.getApplicationIcon(appPackage1));
                    icon2.setImageDrawable(packageManager.getApplicationIcon(appPackage2));
                    icon3.setImageDrawable(packageManager.getApplicationIcon(appPackage3));
                    icon4.setImageDrawable(packageManager.getApplicationIcon(appPackage4));
                    icon5.setImageDrawable(packageManager.getApplicationIcon(appPackage5));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The tray is made visible before the slide-up starts so that the animation can be seen.
        appOrderLayout.setVisibility(View.VISIBLE);
        appOrderLayout.startAnimation(slideUp);
    }

    private void hideAppOrder() {
        // Slides the tray down and hides it only in onAnimationEnd, so it stays visible while it
        // moves.
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lockscreen_anim_slidedown);
        final RelativeLayout appOrderLayout = (RelativeLayout) findViewById(R.id.appordercontainerLayout);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                appOrderLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        appOrderLayout.startAnimation(slideDown);
    }

    private void animateZoomOut(View view) {
        // Scales an app icon while the lock icon is dragged out of it. animateZoomIn is the
        // counterpart for entering an icon.
        Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lockscreen_anim_app_zoom_out);
        view.startAnimation(zoomOut);
    }

    private void animateZoomIn(View view) {
        Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lockscreen_anim_app_zoom_in);
        view.startAnimation(zoomIn);
    }

    private void showUnlockPanel() {
        // bringToFront puts the right panel above its siblings so that its enlargement by
        // rightSpring is not hidden behind them.
        unlockBgImage.setVisibility(View.VISIBLE);
        rightNav.bringToFront();
    }

    private void hideUnlockPanel() {
        unlockBgImage.setVisibility(View.INVISIBLE);
        // Hiding the unlock panel also lets rightSpring settle back to normal size.
        // hideDetailsPanel leaves leftSpring to its callers.
        rightSpring.setEndValue(0);
    }

    private void showDetailsPanel() {
        detailsBgImage.setVisibility(View.VISIBLE);
        leftNav.bringToFront();
    }

    private void hideDetailsPanel() {
        detailsBgImage.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // Both fades last 300 ms between full and half alpha and are shared by the seek bar and
        // drag handlers.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillAfter(true);
        fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setFillAfter(true);
        lockImage = (ImageView) findViewById(R.id.imageLock);
        lockHiliteImage = (ImageView) findViewById(R.id.imageLockHilite);
        dragSeekBar = (LockScreenSeekBar) findViewById(R.id.dragSeekbar);
        unlockBgImage = (ImageView) findViewById(R.id.imageUnlockBg);
        detailsBgImage = (ImageView) findViewById(R.id.imageDetailsBg);
        rightNav = (RelativeLayout) findViewById(R.id.subNavRight);
        leftNav = (RelativeLayout) findViewById(R.id.subNavLeft);
        unlockImage = (ImageView) findViewById(R.id.imageUnlock);
        detailsImage = (ImageView) findViewById(R.id.imageDetails);
        clickPointsView = (TextView) findViewById(R.id.clickPointsText);
        viewPointsView = (TextView) findViewById(R.id.viewPointsText);
        appIcon1 = (ImageView) findViewById(R.id.icon1);
        appIcon2 = (ImageView) findViewById(R.id.icon2);
        appIcon3 = (ImageView) findViewById(R.id.icon3);
        appIcon4 = (ImageView) findViewById(R.id.icon4);
        appIcon5 = (ImageView) findViewById(R.id.icon5);
        // One spring system runs both springs. Each spring is driven only by setEndValue, with 0
        // at rest and 1 when its side is reached.
        SpringSystem springSystem = SpringSystem.create();
        rightSpring = springSystem.createSpring();
        rightSpring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                // The panel scale is 1 + 0.1 × value. At the end value 1 that is 1.1, so the panel
                // is 10% larger; at 0.5 it is 1.05.
                float scale = (float) spring.getCurrentValue();
                rightNav.setScaleX(1.0f + (0.1f * scale));
                rightNav.setScaleY(1.0f + (0.1f * scale));
                // The pivot is value / 100 × 10, so it moves at most 0.1 px, reached when the
                // spring is at 1.
                viewPointsView.setPivotX((scale / 100.0f) * 10.0f);
            }

        });
        // Rebound takes tension 500 and friction 20 here. Both springs share this config, so they
        // move alike.
        SpringConfig config = new SpringConfig(500, 20);
        rightSpring.setSpringConfig(config);
        // Starting at end value 0 keeps the panels at their normal size until a gesture moves
        // them.
        rightSpring.setEndValue(0);

        leftSpring = springSystem.createSpring();
        leftSpring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                float scale = (float) spring.getCurrentValue();
                leftNav.setScaleX(1.0f + (0.1f * scale));
                leftNav.setScaleY(1.0f + (0.1f * scale));
                // The left label's pivot moves the other way from the right label's, down to −0.1
                // px at value 1.
                clickPointsView.setPivotX(-(scale / 100.0f) * 10.0f);
            }
        });
        leftSpring.setSpringConfig(config);
        leftSpring.setEndValue(0);

        // Fades the seek bar in over one second when the screen opens.
        fadeAnimator = YoYo.with(Techniques.FadeIn).duration(1000).playOn(dragSeekBar);

        adPager = (ViewPager) findViewById(R.id.pagerAds);
        adPager.setBackgroundColor(Color.BLACK);
        // The parallax transformer shifts the view with id image inside each page as the pager
        // scrolls.
        adPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.image));
        adPagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
        adPagerAdapter.setViewPager(adPager);
        // This listener only updates the point labels. When stored ads exist, the second
        // setOnPageChangeListener below replaces it, so it stays in effect only for the
        // placeholder page.
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                viewPointsView.setText(ads.get(pos).getViewVal());
                clickPointsView.setText(ads.get(pos).getClickVal());
            }
        });

        // Load the stored ads.
        AdRepository adRepository = AdRepository.getInstance(context);
        // The repository's ads are copied into a new list, so placeholder handling below works on
        // this activity's own list.
        ads = new ArrayList<Ad>();
        ads.addAll(adRepository.getAllAds());
        // Without stored ads, show a single default page.
        if (adRepository.getAdCount() <= 0) {
            // A placeholder ad keeps ads.get(0) valid for the page listener, while its fragment
            // gets a null image path.
            ads.add(new Ad("", "", "", "http://www.adhome.example", "0", "0", "light", "coupon", 0, 0, 0));
            Bundle args = new Bundle();
            args.putString("path_image", null);
            AdsParallaxFragment slideFragment = new AdsParallaxFragment();
            slideFragment.setArguments(args);
            adPagerAdapter.addFragment(slideFragment);
            // The adapter is attached only after its fragments are added, so the pager starts with
            // the full page set.
            adPager.setAdapter(adPagerAdapter);
            adUrl = "http://www.adhome.example";
            adId = "0";
            clickPointsView.setText("");
            viewPointsView.setText("");
            // "DEFAULT" makes unlock track nothing and makes details open the default page in CPM
            // mode, and only when online.
            clickValue = "DEFAULT";
            unlockValue = "DEFAULT";

        } else {
            for (Ad ad : ads) {
                // Each page image is read from the app's private files named "ad_" plus the ad id;
                // for example, aid 12 gives ad_12.
                File imageFile = getFileStreamPath("ad_" + ad.getAid());
                Bundle args = new Bundle();
                args.putString("path_image", imageFile.toString());
                AdsParallaxFragment slideFragment = new AdsParallaxFragment();
                slideFragment.setArguments(args);
                adPagerAdapter.addFragment(slideFragment);
            }
            // Page 0 is shown first, so the shared fields start from the first ad until
            // onPageSelected changes them.
            adUrl = ads.get(0).getUrl();
            // The current ad URL is also kept in the "_AD_URL_" preference, rewritten on every
            // page change.
            AppLaunchPrefs.putString(context, "_AD_URL_", adUrl);
            adId = String.valueOf(ads.get(0).getAid());
            clickValue = ads.get(0).getClickVal().trim();
            unlockValue = ads.get(0).getViewVal().trim();
            adType = ads.get(0).getType().toLowerCase();

            rightIcon = ContextCompat.getDrawable(this,
                    R.drawable.right_icon);
            unlockIcon = ContextCompat.getDrawable(this,
                    R.drawable.right_icon);
            leftIcon = ContextCompat.getDrawable(this,
                    R.drawable.left_icon);
            unlockImage.setImageDrawable(unlockIcon);
            detailsImage.setImageDrawable(leftIcon);

            // Example: a click value of " 5 " is trimmed to "5" and shown as "+5", while "0"
            // leaves the label blank.
            if (clickValue.equals("0")) {
                clickPointsView.setText("");
            } else {
                clickPointsView.setText("+" + clickValue);
            }

            if (unlockValue.equals("0")) {
                viewPointsView.setText("");
            } else {
                viewPointsView.setText("+" + unlockValue);
            }

            adPager.setAdapter(adPagerAdapter);

            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {

                }

                @Override
                public void onPageSelected(int pos) {
                    // Each selected page resets all shared ad fields, so the gesture handlers
                    // always act on the ad in view.
                    adUrl = ads.get(pos).getUrl();
                    AppLaunchPrefs.putString(context, "_AD_URL_", adUrl);
                    adId = String.valueOf(ads.get(pos).getAid());
                    clickValue = ads.get(pos).getClickVal().trim();
                    unlockValue = ads.get(pos).getViewVal().trim();
                    adType = ads.get(pos).getType().toLowerCase();

                    if (clickValue.equals("0")) {
                        clickPointsView.setText("");
                    } else {
                        clickPointsView.setText("+" + clickValue);
                    }
                    if (unlockValue.equals("0")) {
                        viewPointsView.setText("");
                    } else {
                        viewPointsView.setText("+" + unlockValue);
                    }
                }
            });
        }

    }

    @SuppressLint("NewApi")
    private void setupTouchListeners() {
        // Touching the lock image starts a drag whose drop targets are the unlock image, the
        // details image and, in app-launch mode, the five icons.
        findViewById(R.id.imageLock).setOnTouchListener(new TouchHandler());
        findViewById(R.id.imageUnlock).setOnDragListener(new DragHandler());
        findViewById(R.id.imageDetails).setOnDragListener(new DragHandler());
        if (appLaunchMode) {
            // In app-launch mode the lock image is shown for dragging; otherwise the seek bar is
            // shown and brought above the other views.
            lockImage.setVisibility(View.VISIBLE);
            lockImage.setOnTouchListener(new TouchHandler());
            findViewById(R.id.icon1).setOnDragListener(new DragHandler());
            findViewById(R.id.icon2).setOnDragListener(new DragHandler());
            findViewById(R.id.icon3).setOnDragListener(new DragHandler());
            findViewById(R.id.icon4).setOnDragListener(new DragHandler());
            findViewById(R.id.icon5).setOnDragListener(new DragHandler());
        } else {
            dragSeekBar.setVisibility(View.VISIBLE);
            dragSeekBar.bringToFront();
            dragSeekBar.setOnSeekBarChangeListener(new SeekBarHandler());
        }

    }

    /**
     * Runs below API 11. It wires no listeners, so no gesture is set up on those versions.
     */
    private void setupLegacy() {
    }

    /**
     * Slider handler. It treats progress 50 as the centre and 0 and 100 as the details and unlock
     * ends.
     */
    private final class SeekBarHandler implements View.OnDragListener, SeekBar.OnSeekBarChangeListener {
        /**
         * True while no vibration has yet been given for the current visit to that end; the flags
         * reset when the thumb leaves the ends or is released.
         */
        private boolean rightVibrated = true;
        private boolean leftVibrated = true;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            Log.d("HomeActivity", "Progress change: " + progress);
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            // Near the centre (progress 41 to 59) the thumb sticks at 50 while the highlight is
            // visible. Once it moves further out the highlight is hidden and sticking stops.
            if (Math.abs(progress - 50) < 10 && lockHiliteImage.getVisibility() == View.VISIBLE) {
                seekBar.setProgress(50);
            } else {
                lockHiliteImage.setVisibility(View.INVISIBLE);
            }

            // Progress above 60 shows the unlock panel and below 40 the details panel; anywhere
            // between hides both.
            if (100 - progress < 40) {
                showUnlockPanel();
            } else if (progress < 40) {
                showDetailsPanel();
            } else {
                hideUnlockPanel();
                hideDetailsPanel();
            }

            // Past 70, the thumb snaps to 100, vibrates once, grows the right panel and hides the
            // thumb. Below 30 the same happens toward 0 and the left panel. For example, progress
            // 72 snaps to 100, while 65 only shows the unlock panel.
            if ((100 - progress) < 30) {
                seekBar.setProgress(100);
                if (rightVibrated && v.hasVibrator()) {
                    v.vibrate(15L);
                    rightVibrated = false;
                    rightSpring.setEndValue(1);
                    // mutate() gives this thumb its own drawable state, so the alpha change does
                    // not reach other drawables loaded from the same resource.
                    seekBar.getThumb().mutate().setAlpha(0);
                }
            } else if (progress < 30) {
                seekBar.setProgress(0);
                if (leftVibrated && v.hasVibrator()) {
                    v.vibrate(15L);
                    leftVibrated = false;
                    leftSpring.setEndValue(1);
                    seekBar.getThumb().mutate().setAlpha(0);
                }
            } else {
                // Back in the middle band, both springs return to rest, the thumb is shown again,
                // and both ends may vibrate once more.
                leftSpring.setEndValue(0);
                rightSpring.setEndValue(0);
                seekBar.getThumb().mutate().setAlpha(255);
                rightVibrated = true;
                leftVibrated = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Each slide starts from the centre, with a short vibration and a 300 ms pulse on the
            // bar.
            seekBar.setProgress(50);
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                v.vibrate(15L);
            }
            fadeAnimator = YoYo.with(Techniques.Pulse).duration(300)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(dragSeekBar);

            // While sliding, the lock highlight shows, the pager dims and the point labels fade
            // in.
            lockHiliteImage.setVisibility(View.VISIBLE);
            adPager.startAnimation(fadeOutAnimation);
            fadeInOverlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reset here so the next slide vibrates again at either end.
            rightVibrated = true;
            leftVibrated = true;
            lockHiliteImage.setVisibility(View.INVISIBLE);
            // Only the snapped values 100 and 0 count as a choice. Releasing at, say, 65 returns
            // the thumb to 50 and restores the pager and labels.
            if ((seekBar.getProgress() == 100)) {
                // A "0" unlock value is tracked as a plain CPM view and "DEFAULT" tracks nothing.
                // Any other value is tracked as rewarded and its points are added.
                if (unlockValue.equals("0")) {
                    new AdsTracker().trackAd("CPM", context, adId, resumeTime);
                } else if (unlockValue.equals("DEFAULT")) {

                } else {
                    new AdsTracker().trackRewardedAd("CPM", context, adId, resumeTime, true);
                    new AdsTracker().addPoints(context, unlockValue);
                }

                finish();
            } else if ((seekBar.getProgress() == 0)) {
                // A "0" click value opens the ad as a free CPC ad and "DEFAULT" opens the default
                // page in CPM mode when online. Any other value opens a rewarded CPC ad. In every
                // case the activity then finishes.
                if (clickValue.equals("0")) {
                    Intent intent = new Intent(getApplicationContext(),
                            LauncherActivity.class);
                    intent.putExtra("Mode", "CPC");
                    intent.putExtra("AdsId", adId);
                    intent.putExtra("StartTime", resumeTime);
                    intent.putExtra("ClickValue", clickValue);
                    intent.putExtra("url", adUrl);
                    intent.putExtra("FreeAds", true);
                    startActivity(intent);
                } else if (clickValue.equals("DEFAULT")) {
                    if (ConnectivityCheck.isOnline(context)) {
                        Intent intent = new Intent(getApplicationContext(),
                                LauncherActivity.class);
                        intent.putExtra("Mode", "CPM");
                        intent.putExtra("url", "http://www.adhome.example");
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                context,
                                "No internet connection detected. Please ensure your device has internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            LauncherActivity.class);
                    intent.putExtra("Mode", "CPC");
                    intent.putExtra("AdsId", adId);
                    intent.putExtra("StartTime", resumeTime);
                    intent.putExtra("ClickValue", clickValue);
                    intent.putExtra("url", adUrl);
                    intent.putExtra("FreeAds", false);
                    startActivity(intent);
                }
                // Logs whether the keyguard still restricts input at the moment the activity
                // finishes.
                Log.d("HomeActivity", "Screen is locked: "
                        + ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
                        .inKeyguardRestrictedInputMode());
                finish();
            } else {
                seekBar.setProgress(50);
                adPager.startAnimation(fadeInAnimation);
                fadeOutOverlay();
            }
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // The slider never acts as a drop target.
            return false;
        }

    }

    /**
     * Starts the lock-icon drag. The touched view is passed as the drag's local state, so
     * DRAG_ENDED can show it again.
     */
    private final class TouchHandler implements View.OnTouchListener {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (appLaunchMode) showAppOrder();
                    ImageView lockGlowImage = (ImageView) findViewById(R.id.imageLockGlow);
                    // The ClipData is empty because drop targets decide by their own view id, not
                    // by dragged data; the shadow is drawn from the glow image.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(lockGlowImage);
                    view.startDrag(data, shadowBuilder, view, 0);
                    // The icon is hidden while its shadow is dragged and is shown again on
                    // ACTION_UP or after a drag that was not dropped.
                    view.setVisibility(View.INVISIBLE);
                    fadeInOverlay();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (view.getVisibility() != View.VISIBLE)
                        view.setVisibility(View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_OUTSIDE:
                    return false;
                default:
                    // Returning true keeps this listener receiving the rest of the touch stream.
                    return true; // We don't care about other events.
            }
        }
    }

    @SuppressLint("NewApi")
    class DragHandler implements View.OnDragListener {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onDrag(final View view, DragEvent event) {
            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Every registered target receives DRAG_STARTED, so the dimming and vibration
                    // are started on each target for the same drag.
                    adPager.startAnimation(fadeOutAnimation);
                    if (v.hasVibrator()) {
                        v.vibrate(15);
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving a target undoes its enter effect: the unlock or details panel
                    // shrinks and hides, and an app icon zooms back out.
                    if (view == unlockImage) {
                        hideUnlockPanel();
                        rightSpring.setEndValue(0);
                    } else if (view == detailsImage) {
                        hideDetailsPanel();
                        leftSpring.setEndValue(0);
                    } else if (appLaunchMode) {
                        animateZoomOut(view);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // getResult is true when a drop listener returned true; this handler always
                    // does, so a drop on any registered target counts as dropped.
                    final boolean dropped = event.getResult();
                    final View draggedView = (View) event.getLocalState();
                    adPager.startAnimation(fadeInAnimation);
                    // The restore runs posted, after the drag finishes dispatching. Only a drag
                    // that was not dropped shows the icon, fades the labels and hides the tray
                    // again.
                    draggedView.post(new Runnable() {
                        public void run() {
                            if (!dropped) {
                                draggedView.setVisibility(View.VISIBLE);
                                fadeOutOverlay();
                                if (appLaunchMode) hideAppOrder();
                            }
                        }
                    });
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering a target vibrates and enlarges its side panel, or zooms an app icon
                    // in app-launch mode.
                    if (v.hasVibrator()) {
                        v.vibrate(15);
                    }
                    if (view == unlockImage) {
                        showUnlockPanel();
                        rightSpring.setEndValue(1);
                    } else if (view == detailsImage) {
                        showDetailsPanel();
                        leftSpring.setEndValue(1);
                    } else if (appLaunchMode) {
                        animateZoomIn(view);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // Every drop first sets "_ACTIVE_AD_" to "0" in the preferences.
                    AppLaunchPrefs.putString(LockscreenActivity.this.context, "_ACTIVE_AD_", "0");
                    Intent i;
                    // Dropping on details follows the same three cases as the slider's left end:
                    // free CPC, default page when online, or rewarded CPC.
                    if (view.getId() == R.id.imageDetails) {
                        if (clickValue.equals("0")) {
                            i = new Intent(getApplicationContext(),
                                    LauncherActivity.class);
                            i.putExtra("Mode", "CPC");
                            i.putExtra("AdsId", adId);
                            i.putExtra("StartTime", resumeTime);
                            i.putExtra("ClickValue", clickValue);
                            i.putExtra("url", adUrl);
                            i.putExtra("FreeAds", true);
                            startActivity(i);
                        } else if (clickValue.equals("DEFAULT")) {
                            if (ConnectivityCheck.isOnline(context)) {
                                i = new Intent(getApplicationContext(),
                                        LauncherActivity.class);
                                i.putExtra("Mode", "CPM");
                                i.putExtra("url", "http://www.adhome.example");
                                startActivity(i);
                            } else {
                                Toast.makeText(
                                        context,
                                        "No internet connection detected. Please ensure your device has internet connection.",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            i = new Intent(getApplicationContext(),
                                    LauncherActivity.class);
                            i.putExtra("Mode", "CPC");
                            i.putExtra("AdsId", adId);
                            i.putExtra("StartTime", resumeTime);
                            i.putExtra("ClickValue", clickValue);
                            i.putExtra("url", adUrl);
                            i.putExtra("FreeAds", false);
                            startActivity(i);
                        }
                        finish();
                    } else if (view.getId() == R.id.imageUnlock) {
                        // A drag unlock tracks a rewarded ad with false as the last argument and
                        // adds no points, unlike the slider's unlock.
                        if (unlockValue.equals("0")) {
                            new AdsTracker().trackAd("CPM", context, adId, resumeTime);
                        } else if (unlockValue.equals("DEFAULT")) {

                        } else {
                            new AdsTracker().trackRewardedAd("CPM", context, adId, resumeTime, false);
                        }
                        finish();
                    } else if (appLaunchMode) {
                        // Each icon launches the package stored under the matching APPLAUNCH_ key
                        // by loadAppPackages; a package that is not installed, or none stored, has no
                        // launch intent and opens nothing.
                        switch (view.getId()) {

                            case R.id.icon1:
                                i = packageManager
                                        .getLaunchIntentForPackage(appPackage1);

                                if (i != null) startActivity(i);
                                break;

                            case R.id.icon2:
                                i = packageManager
                                        .getLaunchIntentForPackage(appPackage2);
                                if (i != null) startActivity(i);
                                break;
                            case R.id.icon3:
                                i = packageManager
                                        .getLaunchIntentForPackage(appPackage3);
                                if (i != null) startActivity(i);
                                break;

                            case R.id.icon4:
                                i = packageManager
                                        .getLaunchIntentForPackage(appPackage4);
                                if (i != null) startActivity(i);
                                break;

                            case R.id.icon5:
                                i = packageManager
                                        .getLaunchIntentForPackage(appPackage5);
                                if (i != null) startActivity(i);
                                break;
                            default:
                                break;
                        }
                        // After a drop on any app icon the lock screen finishes, whether or not an
                        // app was launched.
                        finish();
                    }
                    break;
            }

            // Returning true for every event, DRAG_STARTED included, keeps each target receiving
            // the drag's later events.
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the clock text each time the activity becomes visible again.
        updateClock();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the lock screen.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer each time the screen resumes, so the start time sent on when leaving
        // reflects the latest resume.
        resumeTime = System.nanoTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow hardware keys that could leave the lock screen.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                || (keyCode == KeyEvent.KEYCODE_POWER)
                || (keyCode == KeyEvent.KEYCODE_CAMERA)) {
            // Volume, power and camera key presses are reported as handled and do nothing here.
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_HOME)
                || (keyCode == KeyEvent.KEYCODE_SETTINGS)
                || (keyCode == KeyEvent.KEYCODE_MUSIC)
                || (keyCode == KeyEvent.KEYCODE_APP_SWITCH)
                || (keyCode == KeyEvent.KEYCODE_MENU)) {
            // Home, settings, music, app switch and menu presses are consumed the same way; other
            // keys go to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves every key to the normal handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
