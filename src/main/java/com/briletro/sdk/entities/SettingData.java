/*
 * Realm-persisted SDK settings: the geofence and EBN flags, the beacon and geofence region values,
 * and the GCM sender ID, copied from an init-settings response.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

public class SettingData extends RealmObject {
    @Setter@Getter private boolean geofenceEnabled;
    @Setter@Getter private boolean ebnEnabled;
    @Setter@Getter private int beaconRegion;
    @Setter@Getter private int geofenceRegion;
    @Setter@Getter private String gcmSenderId;

    /**
     * Realm needs a public no-argument constructor to build instances itself.
     */
    public SettingData() {
    }

    public SettingData(InitSettingRespondData initSettingRespondData) {
        // With a null response, every field keeps its Java default: false, 0 or null.
        if (initSettingRespondData != null) {
            // Once the response is non-null, pushNotif.android, sdkConfig and its
            // region-monitoring config must be non-null, or this throws NullPointerException.
            this.gcmSenderId = initSettingRespondData.pushNotif.android.senderId;
            this.geofenceEnabled = initSettingRespondData.sdkConfig.isGeofenceEnabled();
            this.ebnEnabled = initSettingRespondData.sdkConfig.isEbnEnabled();
            this.beaconRegion = initSettingRespondData.sdkConfig.getRegionMonitoringConfig().getBeacon();
            this.geofenceRegion = initSettingRespondData.sdkConfig.getRegionMonitoringConfig().getGeofence();
        }
    }
}
