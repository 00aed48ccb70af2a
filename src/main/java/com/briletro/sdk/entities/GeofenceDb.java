/*
 * Stores one geofence record as a Realm object with five string fields: location id, name,
 * description, distance and spatial data. Each public getter and setter forwards to its realmGet$
 * or realmSet$ accessor from GeofenceDbRealmProxyInterface, so overriding an accessor changes
 * every read or write made through the public methods.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.GeofenceDbRealmProxyInterface;

public class GeofenceDb extends RealmObject implements GeofenceDbRealmProxyInterface {

    private String location_id;
    private String name;
    private String description;
    /**
     * Distance is text, not a number, so callers parse it themselves and must expect null if it
     * was never set.
     */
    private String distance;
    /**
     * Spatial data is held as one opaque string, and this class neither parses it nor checks its
     * shape.
     */
    private String spatial_data;

    public GeofenceDb() {
    }

    public String getLocation_id() {
        return realmGet$location_id();
    }

    public void setLocation_id(String location_id) {
        realmSet$location_id(location_id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getDistance() {
        return realmGet$distance();
    }

    public void setDistance(String distance) {
        realmSet$distance(distance);
    }

    public String getSpatial_data() {
        return realmGet$spatial_data();
    }

    public void setSpatial_data(String spatial_data) {
        realmSet$spatial_data(spatial_data);
    }

    /**
     * The raw accessors keep each value exactly as given, null included.
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$distance() {
        return distance;
    }

    @Override
    public String realmGet$location_id() {
        return location_id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$spatial_data() {
        return spatial_data;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$distance(String distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$location_id(String location_id) {
        this.location_id = location_id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$spatial_data(String spatial_data) {
        this.spatial_data = spatial_data;
    }
}
