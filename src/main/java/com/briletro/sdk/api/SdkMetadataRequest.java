/*
 * Packs location, advertising id, and Bluetooth, Wi-Fi and GPS status with hardware details into
 * one SdkMetadataPostData in the constructor. send then posts that fixed body to the sdk-metadata
 * endpoint with the inherited token and callback, and both result hooks do nothing.
 */
package com.briletro.sdk.api;

import com.briletro.sdk.entities.InitResponseData;
import com.briletro.sdk.entities.PostData;
import com.briletro.sdk.entities.SdkMetadataPostData;

import java.util.HashMap;

public class SdkMetadataRequest extends BaseRequest<InitResponseData> {

    private SdkMetadataPostData metadata = new SdkMetadataPostData();

    public SdkMetadataRequest(double lat, double lon, String gaid,
                        String bluetoothStatus, HashMap<String, String> bluetoothHardwareDetail,
                        String wifiStatus, HashMap<String, String> wifiHardwareDetail,
                        String gpsStatus, HashMap<String, String> gpsHardwareDetail) {

        metadata.metadata_location.lat.setDouble(lat, "user_attribute");
        metadata.metadata_location.lon.setDouble(lon, "user_attribute");
        metadata.metadata_advertising.gaid = gaid;

        metadata.metadata_bluetooth.status = bluetoothStatus;
        // putAll copies the entries, so later changes to the caller's map are not sent; a null map
        // makes putAll throw NullPointerException.
        metadata.metadata_bluetooth.hardware_detail.putAll(bluetoothHardwareDetail);
        metadata.metadata_wifi.status = wifiStatus;
        metadata.metadata_wifi.hardware_detail.putAll(wifiHardwareDetail);
        metadata.metadata_gps.status = gpsStatus;
        metadata.metadata_gps.hardware_detail.putAll(gpsHardwareDetail);
        postData = new PostData(metadata);
    }

    public void send() {
        getService().sendSdkMetadata(postData, token).enqueue(callback);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String message) {

    }
}
