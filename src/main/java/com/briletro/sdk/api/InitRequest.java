/*
 * The constructor copies each DeviceInfo value, plus the push token, into InitData's metadata
 * under the event "init", and register sends it with no installation token. On success the
 * installation in response.data is written to RealmManager. On failure only a log line is written,
 * and nothing is stored.
 */
package com.briletro.sdk.api;

import com.briletro.sdk.BriletroSdk;
import com.briletro.sdk.device.DeviceInfo;
import com.briletro.sdk.device.RealmManager;
import com.briletro.sdk.entities.InitData;
import com.briletro.sdk.entities.InitResponseData;
import com.briletro.sdk.entities.MetadataItem;
import com.briletro.sdk.entities.PostData;

/**
 * Registers the device with its push token; the answer's installation (token and scan settings)
 * is stored, which marks the SDK as installed.
 */
public class InitRequest extends BaseRequest<InitResponseData> {

    public InitRequest(String appIdentifier, String deviceToken, DeviceInfo device) {
        InitData initData = new InitData();
        initData.event = "init";
        InitData.DeviceInfo metadata = initData.metadata;
        // Every attribute, including the push token, goes into the same MetadataItem wrapper built
        // by item.
        metadata.device_timezone = item(device.getTimeZone());
        metadata.device_id = item(device.getDeviceId());
        metadata.device_country = item(device.getCountryCode());
        metadata.device_manufacture = item(device.getManufacturer());
        metadata.device_os = item(device.getOsInfo());
        metadata.first_used_app = item(device.getInstallDate());
        metadata.device_token = item(deviceToken);
        metadata.device_model = item(device.getModel());
        metadata.device_carrier = item(device.getCarrier());
        metadata.device_language = item(device.getLanguage());
        // Each deep-link activity the device reports is added as a URL to the nested metadata; an
        // empty list adds none.
        for (String deepLinkActivity : device.getDeepLinkActivities()) {
            metadata.metadata.addUrl(deepLinkActivity);
        }
        postData = new PostData(initData);
        // app_id sits beside the payload on PostData, not inside InitData.
        postData.app_id = appIdentifier;
    }

    private static MetadataItem item(String value) {
        MetadataItem item = new MetadataItem();
        item.setString(value, "device_attribute");
        return item;
    }

    public void register() {
        // Only postData is sent, because the device has no installation token until this call
        // succeeds.
        getService().initDevice(postData).enqueue(callback);
    }

    @Override
    public void onSuccess() {
        // BaseRequest's callback has just stored the parsed answer in response, and its data holds
        // the new installation.
        InitResponseData data = response.data;
        // Arguments follow updateInstallation's order: secret, the two beacon periods,
        // displacement, interval, token, the true flag, then the device value.
        RealmManager.getInstance().updateInstallation(data.app_secret_ebn, data.beacon_scan_period,
                data.beacon_bg_between_scan_period, data.location_displacement, data.location_interval,
                data.token, true, data.ebn_device);
    }

    @Override
    public void onFailure(String message) {
        BriletroSdk.getLogger().error("BriletroOnBoarding", "device not registered: " + message);
    }
}
