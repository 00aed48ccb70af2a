/*
 * Stores a latitude and longitude pair as strings in a Realm object, each getter and setter going
 * through its realmGet$ or realmSet$ accessor from LocationRealmProxyInterface.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.LocationRealmProxyInterface;

public class Location extends RealmObject implements LocationRealmProxyInterface {

    /**
     * Coordinates are kept as text with no range or format check, so callers converting them must
     * handle null or unparsable values.
     */
    private String latitude;
    private String longitude;

    public Location() {
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }
}
