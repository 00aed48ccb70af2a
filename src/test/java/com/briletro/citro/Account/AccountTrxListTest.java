/*
 * Checks that the voucher history screen lists only the signed-in user's redemptions. Two users
 * redeem the same reward through the partner request code against the local Backend. The activity
 * is then opened for one of them, and its list is read once the progress bar has gone.
 */
package com.briletro.citro.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briletro.backend.Backend;
import com.briletro.backend.PartnerRoutes;
import com.briletro.citro.R;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.net.ApiError;
import com.briletro.net.ApiRequest;
import com.briletro.net.BaseResponse;
import com.briletro.net.RequestCallback;
import com.briletro.net.Reward;
import com.briletro.net.SdkManager;
import com.briletro.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountTrxListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Redeems a catalogue reward for the user on the partner API. */
    private void redeem(String user, String reward) {
        // The partner route finds the user by a reference, so mapping "REF-" plus the user name
        // first ties the redemption to that user.
        PartnerRoutes.refs.put("REF-" + user, user);
        // The redemption form is filled with one param named "ref" that holds that reference.
        Reward.ApiParam ref = new Reward.ApiParam("ref");
        ref.setValue("REF-" + user);
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<ApiError> error = new AtomicReference<>();
        // redeemVoucher answers asynchronously, so the callback records the error and sets a done
        // flag that the test waits on.
        ApiRequest.redeemVoucher(reward, new Reward.ApiParam[] {ref}, new RequestCallback() {
            @Override
            public void onComplete(BaseResponse response, ApiError e) {
                error.set(e);
                done.set(true);
            }
        });
        Await.until(done::get);
        assertNull(error.get());
    }

    @Test
    public void listsOnlyTheUsersVouchersFromTheBackend() throws Exception {
        Backend.start();
        // ApiConfig needs the context and key before any partner request is sent.
        SdkManager.getInstance().initialize(app, "KEY");
        redeem("trx-user", "2");
        // A second user redeems the same reward, so a list that ignored the user would show two
        // rows instead of one.
        redeem("trx-other", "2");
        AppLaunchPrefs.putString(app, "_USERNAME_", "trx-user");
        AccountTrxList activity = Robolectric.buildActivity(AccountTrxList.class).setup().get();
        // The progress bar stops being VISIBLE once the history has loaded.
        Await.until(() -> activity.findViewById(R.id.appProgressBar).getVisibility() != View.VISIBLE);
        ListView list = activity.findViewById(R.id.trxListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row shows the reward name with its points in brackets.
        assertEquals("Coffee voucher (250 points)", ((TextView) row.findViewById(R.id.trxNamePointsText)).getText().toString());
    }
}
