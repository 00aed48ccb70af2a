/*
 * Realm-persisted row for one beacon event, holding the event name, a UUID and a long timestamp,
 * with Lombok generating the accessors.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

public class LogBeaconDb extends RealmObject {

    /**
     * Realm treats serial as the primary key, so each stored beacon row needs a distinct serial.
     */
    @PrimaryKey
    @Setter
    @Getter
    private String serial;
    @Getter@Setter private String UUID;
    @Getter@Setter private long timestamp;
    @Getter@Setter private String event;

}
