/*
 * Tests the ApiRequest client against the local backend. One shared callback stores the response
 * and the error in atomic references and raises the done flag, which Await polls, so a test that
 * sends a second request must clear done first. setUp starts the backend and initializes
 * SdkManager with a key before any request is made.
 */
package com.briletro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.briletro.backend.Backend;
import com.briletro.backend.PartnerRoutes;
import com.briletro.testing.Await;
import com.briletro.testing.Routes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * The atomic references carry results from the thread that completes a request to the test
     * thread.
     */
    private final AtomicReference<BaseResponse> response = new AtomicReference<>();
    private final AtomicReference<ApiError> error = new AtomicReference<>();
    private boolean done;

    /**
     * Shared by all tests; the plain-reply test's watching callback forwards its completion here.
     */
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onComplete(BaseResponse r, ApiError e) {
            response.set(r);
            error.set(e);
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SdkManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "KEY");
    }

    @Test
    public void fetchRewardsParsesTheCatalogue() {
        ApiRequest.fetchRewards(callback);
        Await.until(() -> done);
        assertNull(error.get());
        Reward mobile = null;
        for (Reward reward : ((RewardsResponse) response.get()).getRewards()) {
            // Reward "1" is picked out of the whole catalogue by its id.
            if ("1".equals(reward.getId())) {
                mobile = reward;
            }
        }
        assertNotNull(mobile);
        assertEquals(Reward.VoucherType.ELECTRONIC, mobile.getType());
        assertEquals(100, mobile.getPoints());
        assertEquals("mobile", mobile.getFields()[0].getName());
        assertEquals(2, mobile.getTerms().length);
        assertNotNull(mobile.getExpiry());
    }

    @Test
    public void redeemedVoucherComesBackAndShowsInItsOwnersHistory() {
        // The partner routes map the reference REF-A to alice, so the redeemed voucher is booked
        // to her history.
        PartnerRoutes.refs.put("REF-A", "alice");
        Reward.ApiParam ref = new Reward.ApiParam("ref");
        ref.setValue("REF-A");
        ApiRequest.redeemVoucher("2", new Reward.ApiParam[] {ref}, callback);
        Await.until(() -> done);
        assertNull(error.get());
        ApiVoucher voucher = (ApiVoucher) response.get();
        assertEquals(12, voucher.getCode().length());
        assertEquals(2, voucher.getTos().length);

        // Cleared before the shared callback is reused; otherwise the wait below would pass at
        // once on the first result.
        done = false;
        ApiRequest.fetchHistory(new String[] {"alice"}, callback);
        Await.until(() -> done);
        boolean found = false;
        for (Voucher v : ((HistoryResponse) response.get()).getItems()) {
            // Combined with |= so that any matching code in alice's history counts.
            found |= voucher.getCode().equals(v.getCode());
        }
        assertTrue(found);
    }

    @Test
    public void serverErrorReachesTheCallbackAsApiError() {
        // An unknown reward id must come back as an error with code 404 and its message, and with
        // no response.
        ApiRequest.redeemVoucher("no-such-reward", null, callback);
        Await.until(() -> done);
        assertNull(response.get());
        assertEquals(404, error.get().getCode());
        assertEquals("Unknown reward", error.get().getMessage());
    }

    @Test
    public void aPlainReplyKeepsItsCharactersAndProgressComesOnTheMainThread() throws Exception {
        // Each euro sign is three bytes in UTF-8, 900 bytes in all, so any decoding that splits
        // characters would change the compared message.
        String message = "€".repeat(300);
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        RequestCallback watching = new RequestCallback() {
            @Override
            public void onProgress(ConnectionState state, int percent) {
                // Records, for each progress report, whether it ran on the main looper; a single
                // report off it fails the test.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onComplete(BaseResponse r, ApiError e) {
                callback.onComplete(r, e);
            }
        };
        RequestParams params = new RequestParams();
        params.setPath("/v2/plain");
        // While the request runs, the route serves a plain, unencrypted reply holding an error
        // with code 500 and the long message.
        Routes.serve("/v2/plain", r -> Backend.Response.text("{\"e\":{\"c\":\"500\",\"m\":\"" + message + "\"}}"), () -> {
            ApiRequest.create(ApiConfig.getInstance(), params, watching).execute();
            Await.until(() -> done);
        });
        assertEquals(message, error.get().getMessage());
        assertFalse(onMain.isEmpty());
        assertFalse(onMain.contains(false));
    }

    @Test
    public void missingFieldOfAnElectronicRewardIsRefused() {
        // Reward 1 has at least one field (the first is named mobile), so redeeming it with no
        // params is refused with 422.
        ApiRequest.redeemVoucher("1", null, callback);
        Await.until(() -> done);
        assertEquals(422, error.get().getCode());
    }
}
