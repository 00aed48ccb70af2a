/*
 * Shapes a beacon log payload: an event name plus metadata holding a notification note and
 * MetadataItem entries for beacon id, local timestamp, dwelling time and visit id. The Metadata
 * constructor creates all of these entries, but push_notification itself and event stay null until
 * set.
 */
package com.briletro.sdk.entities;

public class LogBeaconData {

    public String event;
    public Metadata metadata;

    public class Metadata {
        public MetaNotif meta;
        public MetadataItem beacon_id;
        public MetadataItem local_timestamp;
        public MetadataItem dwelling_time;
        public MetadataItem visit_id;

        public Metadata() {
            this.meta = new MetaNotif();
            this.beacon_id = new MetadataItem();
            this.local_timestamp = new MetadataItem();
            this.dwelling_time = new MetadataItem();
            this.visit_id = new MetadataItem();
        }
    }

    public class MetaNotif {
        public String push_notification;
    }

    public LogBeaconData() {
        this.metadata = new Metadata();
    }

}
