/*
 * Lists every launchable app once per package, sorted by label, with the apps already saved in the
 * APPLAUNCH slots checked. saveApps does nothing unless exactly APP_COUNT apps are checked. It
 * then writes the checked apps in list order into slots 1 to APP_COUNT.
 */
package com.briletro.citro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.briletro.citro.adapters.AppChooserAdapter;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.models.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick the five apps the lock screen offers in app-launch mode. Saving stores their
 * packages as APPLAUNCH_1 to APPLAUNCH_5 and returns RESULT_OK; Back leaves RESULT_CANCELED.
 */
public class SettingsAppChooserListActivity extends Activity {

	/**
	 * This is both the number of slots read and written and the number of apps the user must
	 * check. Changing it changes both.
	 */
	public static final int APP_COUNT = 5;

	private AppChooserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_app_chooser_list);

		// The apps chosen before start checked.
		Set<String> chosen = new HashSet<String>();
		for (int i = 1; i <= APP_COUNT; i++) {
			// Slots that hold the same package collapse to one entry in the set.
			chosen.add(AppLaunchPrefs.getString(this, "APPLAUNCH_" + i));
		}

		final PackageManager packageManager = getPackageManager();
		// These are the activities that appear in the launcher. An app with two such activities
		// shows up twice in the results.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		Set<String> listed = new HashSet<String>();
		List<ResolveInfo> found = packageManager.queryIntentActivities(launcher, 0);
		for (ResolveInfo info : found) {
			String packageName = info.activityInfo.packageName;
			// add returns false for a package that is already listed, so each package appears
			// once, with the label of its first activity.
			if (listed.add(packageName)) {
				apps.add(new AppItem(packageName, String.valueOf(info.loadLabel(packageManager)), chosen.contains(packageName)));
			}
		}
		Collections.sort(apps, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem a, AppItem b) {
				// Case is ignored, so "maps" sorts before "Notes".
				return a.getLabel().compareToIgnoreCase(b.getLabel());
			}
		});

		adapter = new AppChooserAdapter(this, apps);
		((ListView) findViewById(R.id.appChooserListView)).setAdapter(adapter);
	}

	/**
	 * Store the checked apps when exactly five are checked and return RESULT_OK.
	 * @param view the view generating the event
	 */
	public void saveApps(View view) {
		// For example, with four apps checked the toast appears and no slot is changed.
		if (adapter.countChecked() != APP_COUNT) {
			Toast.makeText(this, "Please choose " + APP_COUNT + " apps", Toast.LENGTH_SHORT).show();
			return;
		}
		int slot = 1;
		// Slots follow the list order, which is alphabetical by label, not the order in which the
		// user checked the apps. The slot number only advances on checked rows, so five checked
		// rows fill slots 1 to 5.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getApp(i).getChecked()) {
				AppLaunchPrefs.putString(this, "APPLAUNCH_" + slot, adapter.getPackageName(i));
				slot++;
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
