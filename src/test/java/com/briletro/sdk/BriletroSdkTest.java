/*
 * Drives the SDK under Robolectric against a test backend whose registered devices and received
 * event batches (SdkRoutes) the tests read back to check what the SDK sent. setUp starts the
 * backend and clears the SDK's singletons before every test, so no state carries over from one
 * test to the next. Start runs off the test thread and reports through the shared callback, so
 * tests block on Await.until, which keeps idling the main looper. Robolectric only records started
 * services, so tests that need push registration run GcmInitService themselves from the intent the
 * SDK queued.
 */
package com.briletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.briletro.backend.Backend;
import com.briletro.testing.Singletons;
import com.briletro.backend.SdkRoutes;
import com.briletro.sdk.api.SaveCountryRequest;
import com.briletro.sdk.api2.ResponseCallback;
import com.briletro.sdk.device.BitmapLoadTask;
import com.briletro.sdk.device.RealmManager;
import com.briletro.sdk.device.SdkPreferences;
import com.briletro.sdk.entities.CampaignObject;
import com.briletro.sdk.entities.CustomEvent;
import com.briletro.sdk.entities.Log;
import com.briletro.sdk.services.GcmInitService;
import com.briletro.testing.Await;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BriletroSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by onSuccess and onFailure alike, so it tells only that start has ended; started tells
     * how it ended, and stays null after a failure or a success with no SDK.
     */
    private final AtomicBoolean called = new AtomicBoolean();
    private final AtomicReference<BriletroSdk> started = new AtomicReference<>();
    private final ResponseCallback<BriletroSdk> callback = new ResponseCallback<BriletroSdk>() {
        @Override
        public void onSuccess(BriletroSdk sdk) {
            started.set(sdk);
            called.set(true);
        }

        @Override
        public void onFailure(Exception error) {
            called.set(true);
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The SDK keeps process-wide singletons; each test starts them afresh on its own app.
        Singletons.clear(RealmManager.class, SdkPreferences.class, BriletroSdk.class);
    }

    /** Starts the SDK on a device the backend has registered, so init does nothing. */
    private SdkRoutes.Device startRegistered(String token) {
        SdkRoutes.Device device = SdkRoutes.addDevice("demo-app", null);
        // Storing an installation token before start is what keeps init idle. Null stores the
        // token the backend issued, so later requests are accepted. A given string is stored as it
        // is, even if the backend never issued it.
        RealmManager.getInstance(app).updateToken(token == null ? device.token : token);
        BriletroSdk.start(app, "demo-app", callback);
        return device;
    }

    @Test
    public void initOnFreshInstallFetchesSettingsAndRegistersThePushToken() {
        BriletroSdk.start(app, "demo-app", callback);
        // Start has reached push registration once GcmInitService is queued. By then the settings
        // it fetched must already be stored, with the sender id the backend gives demo-app.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("1234567890", RealmManager.getInstance().getSettings().getGcmSenderId());

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GcmInitService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds the queued one and calls
        // onStartCommand itself; only then can start finish and reach the callback.
        Robolectric.buildService(GcmInitService.class, intent).create().startCommand(0, 1);
        Await.until(called::get);

        assertNotNull(started.get());
        assertSame(BriletroSdk.getInstance(), started.get());
        // Devices are keyed by installation token, so finding one proves the SDK registered under
        // the token it stored, with the push token it logged.
        SdkRoutes.Device device = SdkRoutes.devices.get(RealmManager.getInstance().getInstallation().getToken());
        assertNotNull(device);
        assertEquals(RealmManager.getInstance().getActivityLogData().getGcmToken(), device.pushToken);
        // The InstanceID stub builds tokens as id:scope:sender, so a token ending in 1234567890
        // shows the fetched sender id was used.
        assertTrue(device.pushToken.endsWith("1234567890"));
        assertTrue(RealmManager.getInstance().getInstallation().isSdkInstalled());
    }

    @Test
    public void noPushTokenEndsTheStartWithNull() {
        // An empty sender id makes the InstanceID stub's getToken throw INVALID_SENDER, so no push
        // token exists and the callback must get no SDK.
        SdkRoutes.addApp("no-sender-app", "");
        BriletroSdk.start(app, "no-sender-app", callback);
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(GcmInitService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Await.until(called::get);
        assertNull(started.get());
    }

    @Test
    public void initWithAStoredInstallationTokenDoesNothing() {
        startRegistered("stored-token");
        // Idling lets any work that start posted run; then no queued service and no stored
        // settings show that init fetched nothing and kept the stored token.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(RealmManager.getInstance().getSettings());
        assertEquals("stored-token", RealmManager.getInstance().getInstallation().getToken());
    }

    @Test
    public void aSavedDeviceTokenIsRegisteredDirectlyAndAFailureGivesNull() {
        // A push token already saved in these preferences lets start skip GcmInitService and
        // register at once. Registering unknown-app must fail, leaving no SDK and an empty
        // installation token.
        app.getSharedPreferences("BriletroSDKPref", Context.MODE_PRIVATE).edit()
                .putString("device_token", "saved-push-token").commit();
        BriletroSdk.start(app, "unknown-app", callback);
        Await.until(called::get);
        assertNull(started.get());
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("", RealmManager.getInstance().getInstallation().getToken());
    }

    @Test
    public void saveCountrySetsOrClearsTheFlagByTheAnswer() {
        SdkRoutes.Device device = startRegistered(null);
        SdkPreferences preferences = SdkPreferences.getInstance(app);

        new SaveCountryRequest(app, "Budi", "ID").send();
        Await.until(preferences::hasSavedCountry);
        assertEquals("ID", device.country);

        // A code the backend refuses must clear the saved flag, while the device keeps ID from the
        // first request.
        new SaveCountryRequest(app, "Budi", "I1").send();
        Await.until(() -> !preferences.hasSavedCountry());
        assertEquals("ID", device.country);
    }

    /**
     * Puts count level_up events into one CustomEvent, each with its index as level, and sends
     * them in one call, so each test knows exactly how many logs are stored.
     */
    private static void send(int count) {
        CustomEvent events = new CustomEvent();
        for (int i = 0; i < count; i++) {
            CampaignObject event = new CampaignObject();
            event.setEvent("level_up");
            event.add("level", i);
            events.addEvent(event);
        }
        events.send();
    }

    /** The event's metadata as Gson sends it. */
    private static JsonObject metadata(String json) {
        return new Gson().toJsonTree(new CampaignObject(json).getHashCampaignObject()).getAsJsonObject().getAsJsonObject("metadata");
    }

    @Test
    public void aCampaignObjectFromJsonMarksTheItemThatKeyNames() {
        // The key field may come before or after the item it names; both orders must give the same
        // nested keys entry, with the name and the value.
        for (String json : new String[] {"{\"key\":\"score\",\"score\":\"980\"}", "{\"score\":\"980\",\"key\":\"score\"}"}) {
            JsonObject metadata = metadata(json);
            assertEquals("980", metadata.getAsJsonObject("score").get("value").getAsString());
            assertEquals("score", metadata.getAsJsonObject("metadata").getAsJsonObject("keys").get("name").getAsString());
            assertEquals("980", metadata.getAsJsonObject("metadata").getAsJsonObject("keys").get("value").getAsString());
        }
        // Without a key field the metadata holds only the item itself and no nested metadata
        // entry.
        assertEquals(1, metadata("{\"score\":\"980\"}").size());
    }

    @Test
    public void twentyFiveEventsGoOutAsOneBatchAndAreMarkedSent() {
        SdkRoutes.Device device = startRegistered(null);
        RealmManager realm = RealmManager.getInstance();

        // Twenty-four events are stored, but even after the main looper idles none reach the
        // backend, because a batch waits for 25.
        send(24);
        assertEquals(24, realm.countUnsentLogs(Log.EVENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.batches.isEmpty());

        // The 25th event sends all 25 in one batch; the wait reads Realm directly until every log
        // is SENT.
        send(1);
        Await.until(() -> Realm.getDefaultInstance().where(Log.class).equalTo("status", Log.SENT).count() == 25);
        assertEquals(1, device.batches.size());
        assertEquals(25, device.batches.get(0).size());
        assertEquals("level_up", device.batches.get(0).get(0).getAsJsonObject().get("event").getAsString());
        assertEquals(0, realm.countUnsentLogs(Log.EVENT));
    }

    @Test
    public void storedEventsComeBackAsHashMaps() {
        Log log = new Log();
        // A stored log's value is the event's JSON, which the conversion turns back into a map of
        // its fields.
        log.setValue("{\"event\":\"level_up\"}");
        HashMap<String, Object> event = Log.convertToCampaignHashObject(Collections.singletonList(log)).get(0);
        assertEquals("level_up", event.get("event"));
    }

    @Test
    public void aBitmapThatCannotLoadReportsOnlyItsErrorOnTheMainThread() {
        List<String> calls = new CopyOnWriteArrayList<>();
        new BitmapLoadTask() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                calls.add("loaded");
            }

            @Override
            public void onError(String message) {
                // Records whether onError ran on the main looper, so a call from the worker thread
                // fails the final check.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
            }
        }.execute("https://v2api.adnetwork.example/no-such-picture.png");
        Await.until(() -> !calls.isEmpty());
        // Exactly one call is expected, the error on the main thread; onLoaded must not run at
        // all.
        assertEquals(Collections.singletonList("error"), calls);
    }

    @Test
    public void aFailedBatchReturnsTheEventsToUnsent() {
        startRegistered("token-the-backend-does-not-know");
        RealmManager realm = RealmManager.getInstance();

        send(25);
        // The token was never issued by the backend, so the batch request fails. The 25 logs leave
        // the unsent count as soon as send returns, before the request answers. The failure must
        // then put all of them back and leave none IN_SEND.
        assertEquals(0, realm.countUnsentLogs(Log.EVENT));
        Await.until(() -> realm.countUnsentLogs(Log.EVENT) == 25);
        assertFalse(Realm.getDefaultInstance().where(Log.class).equalTo("status", Log.IN_SEND).count() > 0);
    }
}
