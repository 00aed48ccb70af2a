/*
 * Notification event payload: an event name plus message ID, campaign ID and local timestamp
 * entries. Each entry is a MetadataItem created empty for callers to fill.
 */
package com.briletro.sdk.entities;

public class LogNotifData {
    public LogNotifData.Metadata metadata = new LogNotifData.Metadata();
    public String event;

    public class Metadata {
        public MetadataItem message_id = new MetadataItem();
        public MetadataItem campaign_id = new MetadataItem();
        public MetadataItem local_timestamp = new MetadataItem();
    }
}
