/*
 * Runs the SDK's first-time device setup and reports the outcome to the callback. init acts only
 * while the stored installation token is empty; otherwise it does nothing and the callback is not
 * called. With a saved device token it registers straight away; without one it fetches init
 * settings, saves them and starts GcmInitService with a Messenger. The service answers through the
 * main-thread handler, which on success registers with the received token and stores it as the GCM
 * token. registerDevice passes the SDK instance to callback.onSuccess when registration succeeds
 * and null when it fails.
 */
package com.briletro.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.briletro.sdk.BriletroSdk;
import com.briletro.sdk.api.InitRequest;
import com.briletro.sdk.api.InitSettingRequest;
import com.briletro.sdk.api2.ResponseCallback;
import com.briletro.sdk.entities.SettingData;
import com.briletro.sdk.services.GcmInitService;

public class SdkInitializer {

    private Context context;

    private DeviceInfo deviceInfo;

    private ResponseCallback<BriletroSdk> callback;

    protected SdkPreferences preferences;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            boolean isSuccess = false;
            String token = "";
            Bundle data = message.getData();
            // A message without data counts as failure, which reaches the callback as null.
            if (data != null) {
                isSuccess = data.getBoolean("is_success");
            }

            if (isSuccess) {
                token = data.getString("token");
                BriletroSdk.getLogger().debug("BriletroOnBoarding", "token : " + token);
                registerDevice(token);
                // Uses the no-argument getInstance, so RealmManager must already have been set up
                // with a Context.
                RealmManager.getInstance().updateGcmToken(token);
            } else {
                // As with a failed registration, null tells the caller that setup failed.
                callback.onSuccess(null);
            }
        }
    };

    public SdkInitializer(Context context, DeviceInfo deviceInfo, ResponseCallback<BriletroSdk> callback) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.callback = callback;
        this.preferences = SdkPreferences.getInstance(context);
    }

    public void init() {
        // A never-saved installation comes back from getInstallation with an empty token, so a
        // fresh install enters this branch.
        String tokenInstallation = RealmManager.getInstance().getInstallation().getToken();
        if (tokenInstallation.equals("")) {
            if (preferences.getDeviceToken().equals("")) {
                deviceInfo.fetchAdvertisingId();
                new InitSettingRequest(deviceInfo.getAppIdentifier()) {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // saveSettings finishes its transaction before the service starts, so the
                        // settings are stored before any reply reaches the handler.
                        RealmManager.getInstance().saveSettings(new SettingData(response.data));
                        startInitService();
                    }
                }.fetchInitSettings();
            } else {
                registerDevice(preferences.getDeviceToken());
            }
        }
    }

    public void startInitService() {
        Messenger messenger = new Messenger(handler);
        Intent intent = new Intent(context, GcmInitService.class);
        // The Messenger wraps handler, so the service can send its result back to handleMessage.
        intent.putExtra("com.briletro.sdk.Messenger", messenger);
        intent.putExtra("state", "init");
        context.startService(intent);
    }

    public void registerDevice(String token) {
        new InitRequest(deviceInfo.getAppIdentifier(), token, deviceInfo) {
            @Override
            public void onSuccess() {
                super.onSuccess();
                callback.onSuccess(BriletroSdk.getInstance());
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                callback.onSuccess(null);
            }
        }.register();
    }
}
