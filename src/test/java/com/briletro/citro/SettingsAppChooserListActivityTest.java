/*
 * Tests the launch-app chooser screen against six fake launcher apps installed in the shadow
 * package manager, with slot APPLAUNCH_1 already holding app2. The list's adapter is used to find
 * each app's row, check() clicks that row's check box, the save button stores the choice and back
 * discards it. The tests show that saving with four apps does nothing while five finish the
 * screen, that slots fill in list order, and that a row keeps its label after its app is removed.
 */
package com.briletro.citro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briletro.citro.adapters.AppChooserAdapter;
import com.briletro.citro.ads.AppLaunchPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppChooserListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsAppChooserListActivity activity;
    private AppChooserAdapter adapter;

    @Before
    public void setUp() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (int i = 1; i <= 6; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // Labels are plain strings, so the list shows "App 1" to "App 6" without resources.
            info.applicationInfo.nonLocalizedLabel = "App " + i;
            packages.installPackage(info);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = info.packageName;
            launcher.activityInfo.name = info.packageName + ".Main";
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            launcher.nonLocalizedLabel = "App " + i;
            // Registered for the MAIN and LAUNCHER intent so that a launcher query returns all six
            // apps.
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
        // app2 starts out chosen, so the first save below has four checked apps: app2 plus the
        // three ticked.
        AppLaunchPrefs.putString(app, "APPLAUNCH_1", "com.example.app2");
        activity = Robolectric.buildActivity(SettingsAppChooserListActivity.class).setup().get();
        adapter = (AppChooserAdapter) ((ListView) activity.findViewById(R.id.appChooserListView)).getAdapter();
    }

    /** Ticks the app's check box in its list row. */
    private void check(String packageName) {
        ListView list = activity.findViewById(R.id.appChooserListView);
        for (int i = 0; i < adapter.getCount(); i++) {
            // For the matching position a row is inflated with no view to reuse, and its check box
            // is clicked through the same handler a shown row would use.
            if (adapter.getPackageName(i).equals(packageName)) {
                ((CheckBox) adapter.getView(i, null, list).findViewById(R.id.appCheckbox)).performClick();
            }
        }
    }

    @Test
    public void fiveCheckedAppsAreStoredAndReturnOk() {
        for (String app : new String[] {"app1", "app3", "app4"}) {
            check("com.example." + app);
        }
        activity.findViewById(R.id.appChooserSaveButton).performClick();
        // Four checked apps are not enough, so the screen stays open.
        assertFalse(activity.isFinishing());

        check("com.example.app6");
        activity.findViewById(R.id.appChooserSaveButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Slots follow list order, not click order: app2, chosen before the others, lands in slot
        // 2.
        String[] stored = {"app1", "app2", "app3", "app4", "app6"};
        for (int i = 0; i < stored.length; i++) {
            assertEquals("com.example." + stored[i], AppLaunchPrefs.getString(app, "APPLAUNCH_" + (i + 1)));
        }
    }

    @Test
    public void anAppRemovedWhileListedKeepsItsRow() {
        shadowOf(app.getPackageManager()).removePackage("com.example.app3");
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPackageName(i).equals("com.example.app3")) {
                // The row is inflated after the removal, so its label has to come from what the
                // list loaded rather than from the package manager now.
                TextView label = adapter.getView(i, null, activity.findViewById(R.id.appChooserListView)).findViewById(R.id.myinterestText);
                assertEquals("App 3", label.getText().toString());
            }
        }
    }

    @Test
    public void backReturnsCanceledAndStoresNothing() {
        check("com.example.app5");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The prefs read an absent key as the string "NULL", so slot 2 was never written.
        assertEquals("NULL", AppLaunchPrefs.getString(app, "APPLAUNCH_2"));
    }
}
