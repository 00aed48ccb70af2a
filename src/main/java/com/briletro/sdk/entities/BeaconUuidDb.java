/*
 * Stores a single beacon UUID string as a Realm object, with getUUID and setUUID passing through
 * the realmGet$UUID and realmSet$UUID accessors that hold the value.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.BeaconUuidDbRealmProxyInterface;

public class BeaconUuidDb extends RealmObject implements BeaconUuidDbRealmProxyInterface {

    private String UUID;

    public BeaconUuidDb() {
    }

    public String getUUID() {
        return realmGet$UUID();
    }

    public void setUUID(String UUID) {
        realmSet$UUID(UUID);
    }

    @Override
    public String realmGet$UUID() {
        return UUID;
    }

    public void realmSet$UUID(String UUID) {
        this.UUID = UUID;
    }
}
