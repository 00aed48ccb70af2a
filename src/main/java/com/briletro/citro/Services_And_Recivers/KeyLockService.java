/*
 * A started, unbound service that keeps a screen-off receiver registered for as long as it lives.
 * Each screen-off event starts LockscreenActivity. START_STICKY lets the system recreate the
 * service after killing it, and onCreate then registers the receiver again.
 */
package com.briletro.citro.Services_And_Recivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.briletro.citro.LockScreen.LockscreenActivity;

/**
 * Runs while the lock screen is switched on: each time the screen turns off it brings up
 * LockscreenActivity, which checks the settings itself.
 */
public class KeyLockService extends Service {

	/**
	 * Screen-off broadcasts reach only receivers registered in code, so this receiver needs a
	 * running component to hold it.
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lock = new Intent(context, LockscreenActivity.class);
			// The context here is not an activity, and starting an activity from it requires
			// FLAG_ACTIVITY_NEW_TASK.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lock);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start intent is ignored, so a sticky restart that passes a null intent works the
		// same way.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering here matches the registration in onCreate. Without it, the receiver would
		// leak when the service is destroyed.
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs as a started service.
		return null;
	}
}
