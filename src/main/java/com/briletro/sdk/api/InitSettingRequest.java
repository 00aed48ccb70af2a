/*
 * Sends only the app id to the settings endpoint. Success and failure are both logged, and the
 * settings stay in response on this request object.
 */
package com.briletro.sdk.api;

import com.briletro.sdk.BriletroSdk;
import com.briletro.sdk.entities.InitSettingRespondData;
import com.briletro.sdk.entities.PostData;

/**
 * Fetches the app's SDK settings (push sender id, geofence and beacon switches); the caller reads
 * them from response.data in onSuccess.
 */
public class InitSettingRequest extends BaseRequest<InitSettingRespondData> {

    public InitSettingRequest(String appIdentifier) {
        postData = new PostData();
        // No installation token is sent, so this call can run before the device is registered.
        postData.app_id = appIdentifier;
    }

    public void fetchInitSettings() {
        getService().fetchInitSettings(postData).enqueue(callback);
    }

    @Override
    public void onSuccess() {
        BriletroSdk.getLogger().debug("BriletroOnBoarding", "settings fetched for " + postData.app_id);
    }

    @Override
    public void onFailure(String message) {
        BriletroSdk.getLogger().error("BriletroOnBoarding", "settings not fetched: " + message);
    }
}
