/*
 * Holds the SDK's single instance and shared logger, and sends custom events. start prepares local
 * storage with the application context, creates the instance and hands the device details and the
 * caller's callback to SdkInitializer. submitBatch builds a one-off request whose outcome reaches
 * a CompletionListener on the main thread.
 */
package com.briletro.sdk;

import android.content.Context;

import com.briletro.sdk.api.BaseRequest;
import com.briletro.sdk.api2.CompletionListener;
import com.briletro.sdk.api2.Logger;
import com.briletro.sdk.api2.ResponseCallback;
import com.briletro.sdk.device.DeviceInfo;
import com.briletro.sdk.device.LogcatLogger;
import com.briletro.sdk.device.RealmManager;
import com.briletro.sdk.device.SdkInitializer;
import com.briletro.sdk.entities.InitResponseData;
import com.briletro.sdk.entities.PostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's entry: start sets up storage and registers the device on its first run.
 */
public class BriletroSdk {

    public static final String VERSION = "1.0";

    /**
     * Static and created with the class, so it exists before start has run.
     */
    private static Logger logger = new LogcatLogger();
    private static BriletroSdk instance;

    private BriletroSdk() {
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * The started SDK, null before start.
     */
    public static BriletroSdk getInstance() {
        return instance;
    }

    /**
     * On a fresh install fetches the settings, gets a push token and registers the device; the
     * callback then gets the SDK (null when registering failed). Once registered it does nothing.
     */
    public static void start(Context context, String appIdentifier, ResponseCallback<BriletroSdk> callback) {
        Context appContext = context.getApplicationContext();
        // RealmManager is first created with a context here; later code, such as BaseRequest's
        // token field, uses the no-argument getInstance.
        RealmManager.getInstance(appContext);
        // Each start replaces any earlier instance, and the instance exists even when registration
        // later fails; only the callback reports that failure.
        instance = new BriletroSdk();
        DeviceInfo deviceInfo = new DeviceInfo(appContext, appIdentifier, VERSION);
        new SdkInitializer(appContext, deviceInfo, callback).init();
    }

    /**
     * Sends the events as one custom-event batch.
     */
    public void submitBatch(final List<HashMap<String, Object>> events, final CompletionListener listener) {
        new BaseRequest<InitResponseData>() {
            void send() {
                postData = new PostData();
                // The list is copied, though the maps in it are still shared with the caller.
                postData.data = new ArrayList<Object>(events);
                // token was taken from storage when this anonymous request was created, so a batch
                // sent before registration carries the empty token.
                enqueue(getService().logCustomEvent(postData, token));
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                // The server's reason is dropped; the listener learns only that the batch failed.
                listener.onFailed();
            }
        }.send();
    }
}
