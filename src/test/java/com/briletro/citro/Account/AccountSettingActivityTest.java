/*
 * Robolectric tests of the account settings screen against the local Backend, with a username and
 * a display name stored before the activity is built. They cover the shown profile, the three
 * switches and what each one stores or starts, and logout when the server succeeds and when it
 * fails. They also cover the rows that open share, rate, the web pages and the main screen. click
 * finds a row by its visible text, so the tests depend on the shown strings rather than on view
 * ids.
 */
package com.briletro.citro.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.briletro.backend.AccountRoutes;
import com.briletro.backend.Backend;
import com.briletro.citro.Intro.LoginActivity;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.Services_And_Recivers.KeyLockService;
import com.briletro.citro.SettingsAppChooserListActivity;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.testing.Await;
import com.briletro.testing.Routes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Backend and prefs are set before setup because the activity reads them while it is being
        // created.
        Backend.start();
        AppLaunchPrefs.putString(app, "_USERNAME_", "acct-user");
        AppLaunchPrefs.putString(app, "_NAME_", "Ann Lee");
        activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
    }

    /** Clicks the row showing the string, through its android:onClick. */
    private void click(int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches displayed text and the first hit is clicked, so two views
        // showing the same string would make this pick whichever comes first in the view tree.
        activity.getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void showsTheNameZeroPointsAndTheHexagonPicture() {
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.usernameText)).getText().toString());
        // A new user has no earnings, shown as "0".
        assertEquals("0", ((TextView) activity.findViewById(R.id.earningsText)).getText().toString());
        assertEquals("Citro 1.0", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
        // The progress bar hides once the profile picture has been loaded; after that, both image
        // views have drawables.
        Await.until(() -> activity.findViewById(R.id.appProgressBar).getVisibility() == View.INVISIBLE);
        assertNotNull(((ImageView) activity.findViewById(R.id.profileImage)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.profileImageBorder)).getDrawable());
    }

    @Test
    public void lockSwitchStartsOrStopsTheServiceAndTellsTheServer() {
        Switch lock = activity.findViewById(R.id.showlockSwitch);
        // Turning the switch on starts KeyLockService, stores _SHOWLOCK_ at once, and sends
        // lockstatus true to the server in the background.
        lock.performClick();
        assertEquals(KeyLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppLaunchPrefs.getBoolean(app, "_SHOWLOCK_"));
        Await.until(() -> Boolean.TRUE.equals(Backend.user("acct-user").data.get("lockstatus")));

        // Turning it off stops the same service, clears the flag and sends false.
        lock.performClick();
        assertEquals(KeyLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AppLaunchPrefs.getBoolean(app, "_SHOWLOCK_"));
        Await.until(() -> Boolean.FALSE.equals(Backend.user("acct-user").data.get("lockstatus")));
    }

    @Test
    public void dateFlagIsStoredAndAppLaunchOnlyOnTheChoosersOk() {
        // The date switch only stores its flag; nothing is started.
        activity.findViewById(R.id.showlockdateSwitch).performClick();
        assertTrue(AppLaunchPrefs.getBoolean(app, "_SHOWLOCKDATE_"));

        Switch launch = activity.findViewById(R.id.showapplaunchSwitch);
        ShadowActivity shadow = shadowOf(activity);
        launch.performClick();
        // Turning app launch on first opens the chooser for a result, and the flag is not stored
        // until the chooser answers.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SettingsAppChooserListActivity.class.getName(), chooser.getComponent().getClassName());
        assertFalse(AppLaunchPrefs.getBoolean(app, "_APPLAUNCH_"));
        // A cancelled chooser flips the switch back off and leaves the flag false.
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(launch.isChecked());
        assertFalse(AppLaunchPrefs.getBoolean(app, "_APPLAUNCH_"));

        launch.performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(launch.isChecked());
        assertTrue(AppLaunchPrefs.getBoolean(app, "_APPLAUNCH_"));

        // Switching off clears the flag at once, with no chooser.
        launch.performClick();
        assertFalse(AppLaunchPrefs.getBoolean(app, "_APPLAUNCH_"));
    }

    @Test
    public void logoutClearsBothLoginFlagsAndLandsOnLogin() {
        // Both login flags are set so the test can see that logout clears them.
        AppLaunchPrefs.putBoolean(app, "_AUTHENTICATED_", true);
        AppLaunchPrefs.putBoolean(app, "_MOBILE_AUTHENTICATE_FLAG", true);
        click(R.string.account_logout);
        Await.until(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK leaves the login screen as the only one in the task, so back
        // cannot return to the account screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AppLaunchPrefs.getBoolean(app, "_AUTHENTICATED_"));
        assertFalse(AppLaunchPrefs.getBoolean(app, "_MOBILE_AUTHENTICATE_FLAG"));
    }

    /** Logs out and waits until the dialog closes; the user stays signed in. */
    private void logoutFailsWith(String toast) {
        // Marks the user signed in, so the check at the end shows that the failed logout left the
        // flag untouched.
        AppLaunchPrefs.putBoolean(app, "_AUTHENTICATED_", true);
        click(R.string.account_logout);
        // The latest dialog is the wait shown while logout fetches its key from the server.
        Dialog wait = ShadowDialog.getLatestDialog();
        Await.until(() -> !wait.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(AppLaunchPrefs.getBoolean(app, "_AUTHENTICATED_"));
    }

    @Test
    public void aFailedOrIncompleteKeyReplyEndsTheWaitAndKeepsTheUserIn() throws Exception {
        // Routes.serve swaps the key route for one that answers 500 while the lambda runs; the
        // toast shows that status in brackets.
        Routes.serve("/sys/gettwitter/", r -> Backend.Response.json(500, "{}"),
                () -> logoutFailsWith("Error processing. Please try again. [500]"));
        // Removing this entry from AccountRoutes.system makes the key reply come back with status
        // 200 but without the value, which must also count as a failure.
        String secret = AccountRoutes.system.remove("TWITTER_SECRET");
        try {
            logoutFailsWith("Error processing. Please try again. [200]");
        } finally {
            // Restored in finally, so later tests get the full reply even when an assertion fails.
            AccountRoutes.system.put("TWITTER_SECRET", secret);
        }
    }

    @Test
    public void shareRateAndThePagesStartTheirIntents() {
        ShadowActivity shadow = shadowOf(activity);
        // Share wraps an ACTION_SEND in a chooser, and the text carries the store link.
        click(R.string.account_share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey, check out this app ! https://play.google.com/store/apps/details?id=com.briletro.citro",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Rate opens the store page with ACTION_VIEW.
        click(R.string.account_rate);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.briletro.citro&hl=en", rate.getDataString());

        // rows and pages are parallel arrays: each row string opens the page at the same index.
        int[] rows = {R.string.account_report, R.string.account_help, R.string.account_terms};
        String[] pages = {"feedback.php", "help.html", "terms.html"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            Intent page = shadow.getNextStartedActivity();
            assertEquals(StaticWebViewerActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://v2api.rewards.example/" + pages[i], page.getStringExtra("url"));
            // Each viewer is built from the started intent to check that its WebView loads exactly
            // the url extra.
            StaticWebViewerActivity viewer = Robolectric.buildActivity(StaticWebViewerActivity.class, page).setup().get();
            assertEquals(page.getStringExtra("url"), shadowOf((WebView) viewer.findViewById(R.id.staticWebView)).getLastLoadedUrl());
        }

        // Back starts MainActivity and also finishes this screen.
        click(R.string.account_back);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
