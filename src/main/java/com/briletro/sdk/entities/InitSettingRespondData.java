/*
 * Models a settings response read with Gson, where SerializedName maps snake_case JSON names such
 * as push_notif and sdk_config onto these fields. The sections are nested inner classes: push
 * settings carry a sender id, and the SDK config carries two flags and region monitoring numbers
 * for geofences and beacons.
 */
package com.briletro.sdk.entities;

import com.google.gson.annotations.SerializedName;

public class InitSettingRespondData {

    @SerializedName("push_notif")
    public PushNotif pushNotif;

    @SerializedName("sdk_config")
    public SdkConfig sdkConfig;

    /**
     * Building the object through this constructor gives non-null pushNotif, pushNotif.android and
     * sdkConfig, but regionMonitoringConfig is not created and stays null until it is set.
     */
    public InitSettingRespondData() {
        this.pushNotif = new PushNotif();
        this.sdkConfig = new SdkConfig();
    }

    public class PushNotif {

        public PushNotifAndroid android;

        public PushNotif() {
            this.android = new PushNotifAndroid();
        }
    }

    public class PushNotifAndroid {

        @SerializedName("sender_id")
        public String senderId;
    }

    public class SdkConfig{
        /**
         * Both flags read false when they have never been assigned.
         */
        @SerializedName("geofence_enabled")
        private boolean geofenceEnabled;

        @SerializedName("ebn_enabled")
        private boolean ebnEnabled;

        @SerializedName("region_monitoring")
        private RegionMonitoringConfig regionMonitoringConfig;

        public boolean isGeofenceEnabled() {
            return geofenceEnabled;
        }

        public void setGeofenceEnabled(boolean geofenceEnabled) {
            this.geofenceEnabled = geofenceEnabled;
        }

        public boolean isEbnEnabled() {
            return ebnEnabled;
        }

        public void setEbnEnabled(boolean ebnEnabled) {
            this.ebnEnabled = ebnEnabled;
        }

        public RegionMonitoringConfig getRegionMonitoringConfig() {
            return regionMonitoringConfig;
        }

        public void setRegionMonitoringConfig(RegionMonitoringConfig regionMonitoringConfig) {
            this.regionMonitoringConfig = regionMonitoringConfig;
        }

        public class RegionMonitoringConfig {
            /**
             * These have no SerializedName, so they bind to the JSON names geofence and beacon as
             * written, and each reads 0 until assigned.
             */
            private int geofence;
            private int beacon;

            public int getBeacon() {
                return beacon;
            }

            public void setBeacon(int beacon) {
                this.beacon = beacon;
            }

            public int getGeofence() {
                return geofence;
            }

            public void setGeofence(int geofence) {
                this.geofence = geofence;
            }
        }
    }
}
