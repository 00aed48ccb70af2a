/*
 * Holds one stored record of a messaging token, an advertising id and an integer id as a Realm
 * object. Each public getter and setter forwards to the matching realmGet$ or realmSet$ accessor
 * declared by ActivityLogDataRealmProxyInterface, so a subclass that overrides those accessors
 * sees every read and write made through the public methods.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.ActivityLogDataRealmProxyInterface;

public class ActivityLogData extends RealmObject implements ActivityLogDataRealmProxyInterface {

    private String gcmToken;
    private String advertisingId;
    /**
     * Starts at 0 until setId is called; nothing here assigns ids or checks that they are unique.
     */
    private int id;

    public ActivityLogData() {
    }

    public String getGcmToken() {
        return realmGet$gcmToken();
    }

    public void setGcmToken(String gcmToken) {
        realmSet$gcmToken(gcmToken);
    }

    public String getAdvertisingId() {
        return realmGet$advertisingId();
    }

    public void setAdvertisingId(String advertisingId) {
        realmSet$advertisingId(advertisingId);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    @Override
    public String realmGet$advertisingId() {
        return advertisingId;
    }

    @Override
    public String realmGet$gcmToken() {
        return gcmToken;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$advertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    public void realmSet$gcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }
}
