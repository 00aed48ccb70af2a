/*
 * Tests reward redemption in RewardsConfirmActivity against the test backend and its partner and
 * redeem routes. setUp starts the backend, initialises SdkManager and the image loader, and counts
 * local refresh broadcasts in refreshes, which mark a finished redemption. redeem opens the screen
 * and taps Redeem. press and confirmWithMobile then drive the AlertDialogs in order: the confirm,
 * then a captcha for a physical reward or a mobile prompt for an electronic one. Checks cover
 * points taken on server and in prefs, the voucher shown, recorded terms and failure messages.
 */
package com.briletro.citro.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briletro.backend.Backend;
import com.briletro.backend.PartnerRoutes;
import com.briletro.backend.RedeemRoutes;
import com.briletro.citro.R;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.net.SdkManager;
import com.briletro.testing.Await;
import com.briletro.testing.Routes;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardsConfirmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Raised by the receiver registered in setUp; successful redemptions are awaited by this
     * reaching 1.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SdkManager.getInstance().initialize(app, "KEY");
        // The loader is a process-wide singleton, so it is initialised only if no earlier test did
        // so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // Registered on the application's LocalBroadcastManager, where the activity's refresh
        // broadcast arrives.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter("refresh"));
    }

    /** Signs the user in with points on the server and in the stored prefs. */
    private void signIn(String user, long points) {
        // Server balance and stored prefs are given the same points, since the server deducts from
        // one and the screen reads the other.
        Backend.user(user).credit(points);
        AppLaunchPrefs.putString(app, "_USERNAME_", user);
        AppLaunchPrefs.putString(app, "_USER_CURRENT_POINTS_", String.valueOf(points));
    }

    /** Opens the screen for a catalogue reward as the rewards tab does and taps Redeem. */
    private RewardsConfirmActivity redeem(String id) {
        JsonObject reward = PartnerRoutes.rewards.get(id);
        // Catalogue type "0" marks an electronic reward, which asks for a mobile number; any other
        // type is physical with a null field.
        boolean electronic = "0".equals(reward.get("type").getAsString());
        Bundle info = new Bundle();
        info.putString("id", id);
        info.putString("name", reward.get("name").getAsString());
        info.putString("desc", reward.get("description").getAsString());
        info.putString("imageurl", reward.get("picture").getAsString());
        info.putString("logo", reward.get("logo").getAsString());
        info.putString("type", electronic ? "ELECTRONIC" : "PHYSIC");
        info.putInt("points", reward.get("value").getAsInt());
        info.putString("field", electronic ? "mobile" : null);
        // Expiry is in epoch seconds, one day (86400 s) ahead.
        info.putString("expiry", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        info.putStringArray("tos", new String[] {"One voucher per redemption"});
        Intent intent = new Intent(app, RewardsConfirmActivity.class).putExtra("rewardinfo", info);
        RewardsConfirmActivity activity = Robolectric.buildActivity(RewardsConfirmActivity.class, intent).setup().get();
        activity.findViewById(R.id.reward_redeem).performClick();
        return activity;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the dialog close and any next dialog open before latest() is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Confirms, types the number into the mobile dialog and says Yes. */
    private static void confirmWithMobile(String number) {
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog mobile = latest();
        ((EditText) mobile.findViewById(R.id.mobileNoEditText)).setText(number);
        press(mobile, AlertDialog.BUTTON_POSITIVE);
    }

    private static String voucherShown(RewardsConfirmActivity activity) {
        DialogFragment success = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RewardsDialogFragment");
        return ((TextView) success.getDialog().findViewById(R.id.rewardsVoucherCodeText)).getText().toString();
    }

    private static JsonObject lastVoucher() {
        // Size and get run under the list's monitor so both refer to the same last voucher.
        synchronized (PartnerRoutes.vouchers) {
            return PartnerRoutes.vouchers.get(PartnerRoutes.vouchers.size() - 1);
        }
    }

    @Test
    public void pointsCheckBlocksOnlyWhenTheRewardCostsMore() {
        AppLaunchPrefs.putString(app, "_USERNAME_", "nopoints");
        RewardsConfirmActivity activity = redeem("2");
        // With no stored points the screen shows 0 points and opens Insufficient Points instead of
        // the confirm.
        assertEquals("0 points", ((TextView) activity.findViewById(R.id.reward_point_have)).getText().toString());
        assertEquals("Insufficient Points", shadowOf(latest()).getTitle().toString());

        // 250 stored points cover reward 2, so the confirm dialog with Yes appears.
        AppLaunchPrefs.putString(app, "_USER_CURRENT_POINTS_", "250");
        redeem("2");
        assertEquals("Yes", latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void physicalRewardPassesTheCaptchaAndShowsTheVoucher() {
        signIn("phyllis", 500);
        RewardsConfirmActivity activity = redeem("2");
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog captcha = latest();
        // The captcha loads asynchronously; once its progress bar is no longer visible, the
        // screen's own loader is gone too.
        Await.until(() -> captcha.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.reward_loader2).getVisibility());
        // The right answer is the word the backend issued for phyllis.
        String word = RedeemRoutes.captchas.get("phyllis");
        EditText answer = (EditText) captcha.findViewById(R.id.answer);

        // An empty answer only shows the instruction toast.
        press(captcha, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.instruction), ShadowToast.getTextOfLatestToast());

        answer.setText("WRONG");
        press(captcha, AlertDialog.BUTTON_POSITIVE);
        // Waiting for the answer field to be visible again marks the end of the failed check.
        Await.until(() -> answer.getVisibility() == View.VISIBLE);
        assertEquals("Invaild Answer Please Try Again", ShadowToast.getTextOfLatestToast());

        answer.setText(word);
        press(captcha, AlertDialog.BUTTON_POSITIVE);
        // Reward 2 costs 250, so 500 leaves 250 both in prefs and on the server, and the voucher's
        // owner and code match what the success dialog shows.
        Await.until(() -> refreshes == 1);
        assertEquals("250", AppLaunchPrefs.getString(app, "_USER_CURRENT_POINTS_"));
        assertEquals(250, Backend.user("phyllis").currentPoints);
        assertEquals("phyllis", lastVoucher().get("owner").getAsString());
        assertEquals(lastVoucher().get("code").getAsString(), voucherShown(activity));
        assertFalse(captcha.isShowing());
    }

    @Test
    public void electronicRewardRedeemsWithTheTypedNumber() {
        signIn("eli", 300);
        RewardsConfirmActivity activity = redeem("1");
        confirmWithMobile("08123456789");
        Await.until(() -> refreshes == 1);
        assertEquals("08123456789", lastVoucher().get("mobile").getAsString());
        assertEquals("eli", lastVoucher().get("owner").getAsString());
        assertEquals(lastVoucher().get("code").getAsString(), voucherShown(activity));
        // Reward 1 costs 100, so 300 leaves 200.
        assertEquals("200", AppLaunchPrefs.getString(app, "_USER_CURRENT_POINTS_"));
    }

    @Test
    public void aRedemptionRecordsItsTermsAndOneWithoutACodeRecordsNothing() throws Exception {
        signIn("terry", 300);
        List<Map<String, String>> updates = new CopyOnWriteArrayList<>();
        // Every redemption update the app sends for terry is recorded by this route while the body
        // below runs.
        Routes.serve("/users/updateuserredemption/terry/", r -> {
            updates.add(r.fields);
            return Backend.Response.encrypted(r, "{}");
        }, () -> {
            // Inside, the partner answers with an empty voucher code, which the screen treats as
            // failure with the retry toast.
            Routes.serve("/v2/partner/redeem", r -> Backend.Response.text("{\"d\":{\"id\":\"1\",\"code\":\"\"}}"), () -> {
                redeem("1");
                confirmWithMobile("0811");
                Await.until(() -> "Redemption failed, Try again after 30 minutes ".equals(ShadowToast.getTextOfLatestToast()));
            });
            redeem("1");
            confirmWithMobile("0811");
            // The second redemption gets a real code; since exactly one update was recorded, the
            // failed one recorded nothing. Its udh_terms is a JSON array that must match the
            // voucher's tos.
            Await.until(() -> updates.stream().anyMatch(u -> !u.get("udh_vouchercode").isEmpty()));
            assertEquals(1, updates.size());
            JSONArray terms = new JSONArray(updates.get(0).get("udh_terms"));
            assertEquals(lastVoucher().getAsJsonArray("tos").size(), terms.length());
            assertEquals(lastVoucher().getAsJsonArray("tos").get(0).getAsString(), terms.getString(0));
        });
    }

    @Test
    public void failedStepsShowTheirMessageAndTakeNoPoints() {
        // stranger holds 1000 points only in prefs; the server doesn't know the user and answers
        // Unknown user.
        AppLaunchPrefs.putString(app, "_USERNAME_", "stranger");
        AppLaunchPrefs.putString(app, "_USER_CURRENT_POINTS_", "1000");
        redeem("1");
        confirmWithMobile("0811");
        Await.until(() -> "Unknown user, please sign in again".equals(ShadowToast.getTextOfLatestToast()));

        signIn("nomobile", 300);
        RewardsConfirmActivity activity = redeem("1");
        // An empty number is still sent and refused with Missing mobile; the error dialog stays
        // open, no success fragment is added and the 300 points stay.
        confirmWithMobile("");
        Await.until(() -> "Missing mobile".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Redemption Error", shadowOf(latest()).getTitle().toString());
        assertTrue(latest().isShowing());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("RewardsDialogFragment"));
        assertEquals(300, Backend.user("nomobile").currentPoints);
    }
}
