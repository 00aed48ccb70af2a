/*
 * Adds a TextView directly to the WindowManager as an overlay window. onStartCommand builds and
 * animates the view once, and onDestroy removes it. The overlay therefore lasts exactly as long as
 * the service runs, so whoever starts the service must also stop it.
 */
package com.briletro.citro.Services_And_Recivers;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.briletro.citro.R;

/**
 * While it runs, shows the earned points (the "point" extra) over the screen, rising as it fades in.
 */
public class LockScreenEarnPointAnimation extends Service {
	/**
	 * The same WindowManager is kept so onDestroy can remove the view it added.
	 */
	private WindowManager windowManager;
	private TextView pointsView;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands do not add a second view or change the text while the view exists.
		// A null intent adds nothing.
		if (pointsView == null && intent != null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			pointsView = new TextView(this);
			pointsView.setText(getString(R.string.earn_points_text, intent.getStringExtra("point")));
			pointsView.setTextColor(getResources().getColor(R.color.earn_points_text));
			pointsView.setTextSize(32);
			// Android O and later use TYPE_APPLICATION_OVERLAY, and earlier versions use
			// TYPE_SYSTEM_OVERLAY. Both need the overlay permission. The flags keep the window
			// from taking focus or touches, so input goes to whatever is underneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			windowManager.addView(pointsView, params);
			// The view starts transparent and 100 px below its place. Over 800 ms it becomes fully
			// visible and moves up into position.
			pointsView.setAlpha(0f);
			pointsView.setTranslationY(100f);
			pointsView.animate().alpha(1f).translationY(0f).setDuration(800).start();
		}
		// The service is not recreated after being killed, since a restart would have no points to
		// show.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// This guard skips removal when no view was ever added, for example after a null intent.
		if (pointsView != null) {
			windowManager.removeView(pointsView);
			pointsView = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
