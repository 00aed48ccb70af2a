/*
 * Gson fills the private fields, mapping the snake_case keys through @SerializedName; Lombok
 * generates only getters, so there are no setters.
 */
package com.briletro.sdk.entities;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * One geofence as the geofence list answers it; RealmManager stores it as a GeofenceDb.
 */
public class GeofenceData {
    @Getter @SerializedName("location_id") private String locationId;
    @Getter private String name;
    @Getter private String description;
    @Getter private String distance;
    @Getter @SerializedName("spatial_data") private String spatialData;
}
