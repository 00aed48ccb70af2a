/*
 * Shows an ad or link URL in a WebView with a timed progress bar and a banner ad, and runs
 * TrackAdsService with the ad details while the screen lives. onCreate reads the launch extras and
 * wires the WebView client; onStart either loads the URL in the WebView or hands Play Store and
 * YouTube URLs to another app, then starts the service, which onDestroy stops. A background thread
 * drives the progress bar, posting updates through the main-thread handler and sharing progress
 * and tickCount with the page callbacks. The screen finishes whenever it pauses, unless a share
 * chooser caused the pause.
 */
package com.briletro.citro.LockScreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briletro.citro.R;
import com.briletro.citro.Services_And_Recivers.TrackAdsService;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class LauncherActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set only in CPC mode and forwarded to TrackAdsService.
     */
    private boolean freeAds;
    private int progress = 0;
    /**
     * Static, so it is shared by every instance of this activity; it counts half-second ticks and
     * is reset on each page start and finish.
     */
    private static int tickCount = 0;
    /**
     * Created when the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by the share menu so the pause caused by the chooser does not finish the screen.
     */
    private boolean shareInProgress = false;

    /**
     * Starts as the "url" extra and is replaced on each page start, so share sends the page shown
     * at the time.
     */
    private String url;
    private String mode;
    private String adsId;
    private String clickValue;
    private long startTime;
    private Menu menu;

    /**
     * True between onStart and onStop.
     */
    boolean isForeground = false;

    private Context context = this;

    /**
     * Rebuilt on each onStart; onDestroy stops the service with the last one built.
     */
    private Intent serviceIntent;

    // The newest page's progress thread; an older one, or any after onDestroy, stops at its next tick.
    private volatile Thread progressThread;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_launcher);

        Bundle bundle = getIntent().getExtras();

        // The url is read for any mode; the other ad extras are read only when Mode is "CPC". For
        // any other mode they keep their field defaults.
        if(bundle != null){

            mode = bundle.getString("Mode");
            url = bundle.getString("url");

            if(mode != null && mode.equals("CPC")){

                adsId = bundle.getString("AdsId");
                clickValue = bundle.getString("ClickValue");
                startTime = bundle.getLong("StartTime");
                freeAds = bundle.getBoolean("FreeAds");

            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(
                this, R.drawable.actionbar_bg_color_gradient));

        webView = (WebView) findViewById(R.id.launcherWebView);
        progressBar = (ProgressBar) findViewById(R.id.skyProgressBar);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load the URL itself; true means it was handed
                // to another app.
                boolean handledExternally = false;

                // YouTube links are handed to an external app instead of the web view
                if(url.toLowerCase().contains("youtube")){
                    handledExternally = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }

                return  handledExternally;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                // Keeps the field on the current page, which the share menu sends.
                LauncherActivity.this.url = url;

                progressBar.setVisibility(View.VISIBLE);
                // Resets the shared counters before the new thread starts counting.
                progress = 0;
                tickCount = 0;

                // Advances the progress bar by one step every half second
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // The loop ends when tickCount reaches 100, about 50 seconds after the
                        // last reset, or when a newer page or onDestroy has replaced this thread.
                        while (progress < 100 && progressThread == Thread.currentThread()) {
                            progress = nextTick();

                            // Progress bar updates must happen on the UI thread, so each tick is
                            // posted to the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                        }

                        // Posted rather than set directly so the reset runs on the UI thread after
                        // the last progress update.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress = 0;
                                tickCount = 0;
                            }
                        });
                    }

                    // Sleeps half a second and returns the incremented shared count; an interrupt
                    // is logged and the tick still counts. For example, 100 ticks take about 50
                    // seconds.
                    private int nextTick() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return ++tickCount;
                    }
                });

                // Publishing the new thread makes any older thread's loop condition fail at its
                // next tick.
                progressThread = t;
                t.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LauncherActivity.this.setTitle(view.getTitle());

                // Resetting tickCount makes a still running thread count again from zero while the
                // bar is hidden.
                progress = 0;
                tickCount = 0;
                progressBar.setVisibility(View.GONE);
            }
        });

        RelativeLayout adViewLayout = (RelativeLayout)findViewById(R.id.adViewContainer);

        // A 320x50 banner is added to the container and starts loading here.
        adView = new AdView(LauncherActivity.this, "YOUR_PLACEMENT_ID",
                AdSize.BANNER_320_50);

        adViewLayout.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onStart() {

        super.onStart();

        isForeground = true;

        String launchURL = url;

        if(launchURL == null){
            // Launched without a url: there is nothing to load.
        }

        else if(!launchURL.contains("play.google.com") && !launchURL.contains("youtube.com")){
            webView.loadUrl(launchURL);
        }

        else{

            Intent launchApp = new Intent(Intent.ACTION_VIEW, Uri.parse(launchURL));

            // The screen finishes only when some app can open the URL; otherwise it stays with
            // nothing loaded.
            if(launchApp.resolveActivity(getPackageManager()) != null){
                startActivity(launchApp);
                finish();
            }
        }

        // The service receives the current field values; outside CPC mode the ad fields are null,
        // 0 or false.
        serviceIntent = new Intent(LauncherActivity.this, TrackAdsService.class);
        serviceIntent.putExtra("Mode", mode);
        serviceIntent.putExtra("AdsId", adsId);
        serviceIntent.putExtra("StartTime", startTime);
        serviceIntent.putExtra("ClickValue", clickValue);
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("FreeAds", freeAds);

        startService(serviceIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen for any reason other than sharing closes it.
        if(!shareInProgress) {
            webView.clearHistory();
            finish();
        }

        else{
            // Cleared so the next pause, after returning from the chooser, finishes as usual.
            shareInProgress = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field stops the progress thread at its next tick.
        progressThread = null;
        adView.destroy();
        stopService(serviceIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.launcher_share_menu:

                shareInProgress = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Sent via Rewards");
                // If url is null, the text "null" is sent.
                share.putExtra(Intent.EXTRA_TEXT, String.valueOf(url));
                startActivity(Intent.createChooser(share, "Share This!"));
                break;

            case R.id.launcher_reload_menu:

                webView.reload();
                break;

            case android.R.id.home:
                finish();
                break;
        }

        // Returns the superclass result after the chosen action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView's history first and leaves only when there is none.
        if(webView.canGoBack()){
            webView.goBack();
        }

        else{
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.launcher_webview, menu);
        // Keeps the inflated menu in a field.
        this.menu = menu;

        return true;
    }
}
