/*
 * Runs on IntentService's worker thread: reads the push sender id from the settings RealmManager
 * holds, asks InstanceID for a token and replies to the caller with a Message. The reply is sent
 * whether or not a token was obtained, with is_success telling which.
 */
package com.briletro.sdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.briletro.sdk.BriletroSdk;
import com.briletro.sdk.device.RealmManager;
import com.briletro.sdk.entities.SettingData;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets a push token for the stored sender id off the main thread and answers through the
 * Messenger extra with is_success and token.
 */
public class GcmInitService extends IntentService {

    public GcmInitService() {
        // IntentService uses this name for its worker thread.
        super("GcmInitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = new Bundle();
        try {
            SettingData settings = RealmManager.getInstance().getSettings();
            // With no stored settings, the sender id passed on is null.
            String senderId = settings == null ? null : settings.getGcmSenderId();
            data.putString("token", InstanceID.getInstance(this).getToken(senderId, "GCM"));
            data.putBoolean("is_success", true);
        } catch (IOException e) {
            BriletroSdk.getLogger().error("BriletroOnBoarding", "no push token", e);
            data.putBoolean("is_success", false);
        }

        // The caller must put a Messenger under this key; the reply travels back through it to the
        // caller's Handler.
        Messenger messenger = intent.getParcelableExtra("com.briletro.sdk.Messenger");
        Message message = Message.obtain();
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            // The receiving Handler may already be gone; the token is then lost and only logged.
            BriletroSdk.getLogger().error("BriletroOnBoarding", "initializer gone", e);
        }
    }
}
