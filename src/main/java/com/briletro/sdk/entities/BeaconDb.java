/*
 * Describes one beacon as a Realm object whose thirteen fields are all strings, including the ones
 * holding coordinates, major and minor numbers, a daily limit, a distance and created and updated
 * values. Each public getter and setter forwards to its realmGet$ or realmSet$ accessor from
 * BeaconDbRealmProxyInterface, so overriding an accessor changes every read or write made through
 * the public methods. No value is parsed, checked or converted here: text goes in and comes out
 * unchanged, and null is accepted.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.BeaconDbRealmProxyInterface;

public class BeaconDb extends RealmObject implements BeaconDbRealmProxyInterface {

    /**
     * Every field starts as null until its setter runs, so code reading a record built without
     * full data must expect null from any getter.
     */
    private String beacon_id;
    private String beacon_serial;
    private String beacon_hac;
    private String beacon_uuid;
    /**
     * Major and minor are kept as text, so code that compares them as numbers must parse them
     * first; as strings, "10" sorts before "9".
     */
    private String beacon_major;
    private String beacon_minor;
    /**
     * Coordinates are text with no range or format check, so a caller converting them must handle
     * null or unparsable values itself.
     */
    private String beacon_lat;
    private String beacon_lon;
    private String beacon_proximity;
    /**
     * The daily limit is a string like every other field, and turning it into a count is left to
     * the code that reads it.
     */
    private String beacon_daily_limit;
    private String beacon_created;
    private String beacon_updated;
    /**
     * Distance is text as well, so its unit and format depend entirely on whatever value was
     * passed to setBeacon_distance.
     */
    private String beacon_distance;

    public BeaconDb() {
    }

    /**
     * The public accessor pairs keep the snake_case field names in their method names, and each
     * one calls only its realm accessor, so a change to how a field is stored belongs in the
     * realmGet$ and realmSet$ methods further down.
     */
    public String getBeacon_id() {
        return realmGet$beacon_id();
    }

    public void setBeacon_id(String beacon_id) {
        realmSet$beacon_id(beacon_id);
    }

    public String getBeacon_serial() {
        return realmGet$beacon_serial();
    }

    public void setBeacon_serial(String beacon_serial) {
        realmSet$beacon_serial(beacon_serial);
    }

    public String getBeacon_hac() {
        return realmGet$beacon_hac();
    }

    public void setBeacon_hac(String beacon_hac) {
        realmSet$beacon_hac(beacon_hac);
    }

    public String getBeacon_uuid() {
        return realmGet$beacon_uuid();
    }

    public void setBeacon_uuid(String beacon_uuid) {
        realmSet$beacon_uuid(beacon_uuid);
    }

    public String getBeacon_major() {
        return realmGet$beacon_major();
    }

    public void setBeacon_major(String beacon_major) {
        realmSet$beacon_major(beacon_major);
    }

    public String getBeacon_minor() {
        return realmGet$beacon_minor();
    }

    public void setBeacon_minor(String beacon_minor) {
        realmSet$beacon_minor(beacon_minor);
    }

    public String getBeacon_lat() {
        return realmGet$beacon_lat();
    }

    public void setBeacon_lat(String beacon_lat) {
        realmSet$beacon_lat(beacon_lat);
    }

    public String getBeacon_lon() {
        return realmGet$beacon_lon();
    }

    public void setBeacon_lon(String beacon_lon) {
        realmSet$beacon_lon(beacon_lon);
    }

    public String getBeacon_proximity() {
        return realmGet$beacon_proximity();
    }

    public void setBeacon_proximity(String beacon_proximity) {
        realmSet$beacon_proximity(beacon_proximity);
    }

    public String getBeacon_daily_limit() {
        return realmGet$beacon_daily_limit();
    }

    public void setBeacon_daily_limit(String beacon_daily_limit) {
        realmSet$beacon_daily_limit(beacon_daily_limit);
    }

    public String getBeacon_created() {
        return realmGet$beacon_created();
    }

    public void setBeacon_created(String beacon_created) {
        realmSet$beacon_created(beacon_created);
    }

    public String getBeacon_updated() {
        return realmGet$beacon_updated();
    }

    public void setBeacon_updated(String beacon_updated) {
        realmSet$beacon_updated(beacon_updated);
    }

    public String getBeacon_distance() {
        return realmGet$beacon_distance();
    }

    public void setBeacon_distance(String beacon_distance) {
        realmSet$beacon_distance(beacon_distance);
    }

    /**
     * The raw accessors read or write the backing field directly and are listed alphabetically,
     * not in field order, so find one by name rather than by position.
     */
    @Override
    public String realmGet$beacon_created() {
        return beacon_created;
    }

    @Override
    public String realmGet$beacon_daily_limit() {
        return beacon_daily_limit;
    }

    @Override
    public String realmGet$beacon_distance() {
        return beacon_distance;
    }

    @Override
    public String realmGet$beacon_hac() {
        return beacon_hac;
    }

    @Override
    public String realmGet$beacon_id() {
        return beacon_id;
    }

    @Override
    public String realmGet$beacon_lat() {
        return beacon_lat;
    }

    @Override
    public String realmGet$beacon_lon() {
        return beacon_lon;
    }

    @Override
    public String realmGet$beacon_major() {
        return beacon_major;
    }

    @Override
    public String realmGet$beacon_minor() {
        return beacon_minor;
    }

    @Override
    public String realmGet$beacon_proximity() {
        return beacon_proximity;
    }

    @Override
    public String realmGet$beacon_serial() {
        return beacon_serial;
    }

    @Override
    public String realmGet$beacon_updated() {
        return beacon_updated;
    }

    @Override
    public String realmGet$beacon_uuid() {
        return beacon_uuid;
    }

    @Override
    public void realmSet$beacon_created(String beacon_created) {
        this.beacon_created = beacon_created;
    }

    @Override
    public void realmSet$beacon_daily_limit(String beacon_daily_limit) {
        this.beacon_daily_limit = beacon_daily_limit;
    }

    @Override
    public void realmSet$beacon_distance(String beacon_distance) {
        this.beacon_distance = beacon_distance;
    }

    @Override
    public void realmSet$beacon_hac(String beacon_hac) {
        this.beacon_hac = beacon_hac;
    }

    /**
     * Like the other raw setters it stores the value exactly as given, including null or an empty
     * string, with no uniqueness check on the id.
     */
    public void realmSet$beacon_id(String beacon_id) {
        this.beacon_id = beacon_id;
    }

    @Override
    public void realmSet$beacon_lat(String beacon_lat) {
        this.beacon_lat = beacon_lat;
    }

    @Override
    public void realmSet$beacon_lon(String beacon_lon) {
        this.beacon_lon = beacon_lon;
    }

    @Override
    public void realmSet$beacon_major(String beacon_major) {
        this.beacon_major = beacon_major;
    }

    @Override
    public void realmSet$beacon_minor(String beacon_minor) {
        this.beacon_minor = beacon_minor;
    }

    @Override
    public void realmSet$beacon_proximity(String beacon_proximity) {
        this.beacon_proximity = beacon_proximity;
    }

    @Override
    public void realmSet$beacon_serial(String beacon_serial) {
        this.beacon_serial = beacon_serial;
    }

    @Override
    public void realmSet$beacon_updated(String beacon_updated) {
        this.beacon_updated = beacon_updated;
    }

    @Override
    public void realmSet$beacon_uuid(String beacon_uuid) {
        this.beacon_uuid = beacon_uuid;
    }
}
