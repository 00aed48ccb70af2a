/*
 * Geofence event payload that pairs an event name with metadata for location, timing, dwelling and
 * visit. Each metadata value is a MetadataItem that callers fill through its setters.
 */
package com.briletro.sdk.entities;

public class LogGeofenceData {
    public LogGeofenceData.Metadata metadata = new LogGeofenceData.Metadata();
    public String event;

    /**
     * Every field starts as a fresh object, so none is null before callers set it; an unset
     * MetadataItem has null value and data_type.
     */
    public class Metadata {
        public LogGeofenceData.MetaNotif meta = new LogGeofenceData.MetaNotif();
        public MetadataItem location_id = new MetadataItem();
        public MetadataItem lat = new MetadataItem();
        public MetadataItem lon = new MetadataItem();
        public MetadataItem alt = new MetadataItem();
        public MetadataItem local_timestamp = new MetadataItem();
        public MetadataItem dwelling_time = new MetadataItem();
        public MetadataItem visit_id = new MetadataItem();
    }

    public class MetaNotif {
        public String push_notification;
    }
}
