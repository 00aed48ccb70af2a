/*
 * Device metadata payload grouping the location, the advertising IDs, and the Bluetooth, Wi-Fi and
 * GPS states. Every field starts non-null, with strings empty, maps empty and MetadataItems fresh.
 */
package com.briletro.sdk.entities;

import java.util.HashMap;

public class SdkMetadataPostData {
    public LocationMetadata metadata_location = new LocationMetadata();
    public AdvertisingMetadata metadata_advertising = new AdvertisingMetadata();
    public BluetoothMetadata metadata_bluetooth = new BluetoothMetadata();
    public WifiMetadata metadata_wifi = new WifiMetadata();
    public GpsMetadata metadata_gps = new GpsMetadata();

    /**
     * The GPS, Wi-Fi and Bluetooth groups share one shape: a status string and a string-to-string
     * map of hardware details.
     */
    public class GpsMetadata {
        public String status = "";
        public HashMap<String, String> hardware_detail = new HashMap<>();
    }

    public class WifiMetadata {
        public String status = "";
        public HashMap<String, String> hardware_detail = new HashMap<>();
    }

    public class BluetoothMetadata {
        public String status = "";
        public HashMap<String, String> hardware_detail = new HashMap<>();
    }

    public class AdvertisingMetadata {
        public String idfa = "";
        public String gaid = "";
    }

    /**
     * lat and lon are MetadataItems, so each one carries its own data_type and group once a setter
     * fills it.
     */
    public class LocationMetadata {
        public MetadataItem lat = new MetadataItem();
        public MetadataItem lon = new MetadataItem();
    }
}
