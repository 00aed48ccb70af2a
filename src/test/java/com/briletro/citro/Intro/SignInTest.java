/*
 * Robolectric tests of sign-in and phone-number verification against the local Backend.
 * fillAndConfirm types into the latest alert dialog and presses its positive button, verify opens
 * the number check and submits a number, and next reads which activity was started. The tests
 * follow a new user through both steps and check the shortcuts for users who are already signed
 * in. They also cover a number held by someone else, failing server replies, and an empty number
 * followed by back.
 */
package com.briletro.citro.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.briletro.backend.Backend;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.testing.Await;
import com.briletro.testing.Routes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Fills the latest dialog's text fields in order and presses its positive button. */
    private static void fillAndConfirm(String... texts) {
        // The form may be a single EditText or a group whose children are the fields in order;
        // texts[i] goes to child i.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = shadowOf(dialog).getView();
        for (int i = 0; i < texts.length; i++) {
            ((EditText) (form instanceof EditText ? form : ((ViewGroup) form).getChildAt(i))).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main Looper runs the work the click posted, such as dismissing the dialog and
        // starting the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens the number check, presses its auth button to show the number dialog, and submits the
     * number.
     */
    private static MobileNumberAuthentication verify(Intent intent, String number) {
        MobileNumberAuthentication auth = Robolectric.buildActivity(MobileNumberAuthentication.class, intent).setup().get();
        auth.findViewById(R.id.auth_button).performClick();
        fillAndConfirm(number);
        return auth;
    }

    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which callers compare against.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void newUserSignsInAndVerifiesTheNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // Name, then email, matching the order of the dialog's fields.
        fillAndConfirm("Ann Lee", "ann@example.com");
        Intent toCheck = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileNumberAuthentication.class.getName(), toCheck.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The username is made during sign-in, so the test reads it back to find the user on the
        // Backend.
        String user = AppLaunchPrefs.getString(app, "_USERNAME_");
        assertEquals("Ann Lee", AppLaunchPrefs.getString(app, "_NAME_"));
        assertEquals("ann@example.com", AppLaunchPrefs.getString(app, "_EMAIL_"));
        // After sign-in, _FB_TOKEN_ must hold something other than the text "NULL".
        assertFalse(AppLaunchPrefs.getString(app, "_FB_TOKEN_").equals("NULL"));
        assertTrue(AppLaunchPrefs.getBoolean(app, "_AUTHENTICATED_"));

        final MobileNumberAuthentication auth = verify(toCheck, "+6281234567890");
        // The server round trip is asynchronous, so the test waits until the next activity has
        // been started.
        Await.until(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(auth));
        assertTrue(AppLaunchPrefs.getBoolean(app, "_MOBILE_AUTHENTICATE_FLAG"));
        // The number reached the Backend under the user name made at sign-in.
        assertEquals("+6281234567890", Backend.user(user).mobile);
    }

    @Test
    public void signedInUserGoesOnAtOnceToWhatIsLeft() {
        // With only _AUTHENTICATED_ set, login skips to the number check; with both flags set, it
        // goes straight to MainActivity.
        AppLaunchPrefs.putBoolean(app, "_AUTHENTICATED_", true);
        assertEquals(MobileNumberAuthentication.class.getName(),
                next(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        AppLaunchPrefs.putBoolean(app, "_MOBILE_AUTHENTICATE_FLAG", true);
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }

    @Test
    public void numberHeldByAnotherUserShowsTheErrorAndTryAgainRestarts() {
        // Another user already holds this number, so the request from taken-asker is refused.
        Backend.user("taken-owner").mobile = "+6289999999999";
        AppLaunchPrefs.putString(app, "_USERNAME_", "taken-asker");
        final MobileNumberAuthentication auth = verify(null, "+6289999999999");
        Await.until(() -> auth.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog error = (AlertDialog) ((ErrorDialogFragment) auth.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("This phone number is already registered to another account.", shadowOf(error).getMessage().toString());
        assertFalse(AppLaunchPrefs.getBoolean(app, "_MOBILE_AUTHENTICATE_FLAG"));
        // The refused number was not saved for the asking user.
        assertEquals("", Backend.user("taken-asker").mobile);
        assertNull(shadowOf(auth).peekNextStartedActivity());

        // Pressing the error dialog's positive button starts the number check again.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MobileNumberAuthentication.class.getName(), next(auth));
    }

    /** Sends a number that the server answers as given; the wait closes with the toast and nothing opens. */
    private static void sendingFailsWith(Backend.Route answer, String toast) throws Exception {
        // The route for user flaky answers as given only while the lambda runs.
        Routes.serve("/users/updatemobileno/flaky/", answer, () -> {
            MobileNumberAuthentication auth = verify(null, "+628111");
            Dialog wait = ShadowDialog.getLatestDialog();
            Await.until(() -> !wait.isShowing());
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(auth).peekNextStartedActivity());
        });
    }

    @Test
    public void aFailedOrUnreadableReplyClosesTheWaitSoTheNumberCanBeSentAgain() throws Exception {
        AppLaunchPrefs.putString(app, "_USERNAME_", "flaky");
        // A 500 shows its status in the toast, while a text body that cannot be read gives the
        // same message with no status.
        sendingFailsWith(r -> Backend.Response.json(500, "{}"), "Error processing. Please try again. [500]");
        sendingFailsWith(r -> Backend.Response.text("not encrypted"), "Error processing. Please try again.");
    }

    @Test
    public void emptyNumberStartsTheCheckAgainAndBackSignsOut() {
        AppLaunchPrefs.putBoolean(app, "_AUTHENTICATED_", true);
        AppLaunchPrefs.putString(app, "_USERNAME_", "leaver");
        // An empty number does not reach the server; the number check simply starts again.
        MobileNumberAuthentication auth = verify(null, "");
        assertEquals(MobileNumberAuthentication.class.getName(), next(auth));

        // Back from the number check signs the user out: the flag and the username are cleared and
        // the login screen opens.
        auth.onBackPressed();
        assertEquals(LoginActivity.class.getName(), next(auth));
        assertTrue(auth.isFinishing());
        assertFalse(AppLaunchPrefs.getBoolean(app, "_AUTHENTICATED_"));
        assertEquals("", AppLaunchPrefs.getString(app, "_USERNAME_"));
    }
}
