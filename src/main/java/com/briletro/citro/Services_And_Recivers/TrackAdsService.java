/*
 * The tracking happens in onDestroy. It runs when the service is stopped or destroyed by the
 * system, but not when the process is killed outright. Only the last non-null start intent is
 * used.
 */
package com.briletro.citro.Services_And_Recivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briletro.citro.ads.AdsTracker;

/**
 * Runs while an ad page (LauncherActivity) is open. When the page closes and the service stops,
 * a CPC ad's click is tracked with the time spent since StartTime: a free ad through the free-ad
 * tracker, a rewarded one through the rewarded tracker and the points animation with ClickValue.
 */
public class TrackAdsService extends Service {
	/**
	 * The last start intent is kept so its extras can be read in onDestroy.
	 */
	private Intent adIntent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves the earlier one in place.
		if (intent != null) {
			adIntent = intent;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (adIntent != null && "CPC".equals(adIntent.getStringExtra("Mode"))) {
			final String adId = adIntent.getStringExtra("AdsId");
			// When StartTime is missing it reads as 0.
			final long startTime = adIntent.getLongExtra("StartTime", 0);
			if (adIntent.getBooleanExtra("FreeAds", false)) {
				// The free-ad tracker blocks on its request, so it runs off the main thread.
				new Thread(new Runnable() {
					public void run() {
						new AdsTracker().trackAd("CPC", getApplicationContext(), adId, startTime);
					}
				}).start();
			} else {
				// Unlike the free-ad branch, this runs on the thread that calls onDestroy. The
				// points are added from the ClickValue text exactly as passed.
				new AdsTracker().trackRewardedAd("CPC", getApplicationContext(), adId, startTime, true);
				new AdsTracker().addPoints(getApplicationContext(), adIntent.getStringExtra("ClickValue"));
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
