/*
 * Builds the nested map for one tracked event: an event name, a timestamp in seconds and a
 * metadata map of typed MetadataItem values tagged "user_attribute". Attributes come from the add
 * overloads or from a JSON string, and a unique-key entry is kept inside that same metadata map
 * under "metadata". getHashCampaignObject attaches the metadata map to the outer map and returns
 * the outer map itself, so later changes remain visible through it.
 */
package com.briletro.sdk.entities;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignObject {

    public static final String KEY_TIMESTAMP = "local_timestamp";

    private static final String KEY_EVENT = "event";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_UNIQUE_KEY = "key";

    /**
     * Outer map holding event and local_timestamp, plus the metadata map once
     * getHashCampaignObject has run.
     */
    private HashMap<String, Object> hashCampaignObject;
    private HashMap<String, Object> metadata;

    public CampaignObject() {
        this.hashCampaignObject = new HashMap();
        this.metadata = new HashMap();
    }

    public CampaignObject(String jsonStringItem) {
        this.hashCampaignObject = new HashMap();
        this.metadata = new HashMap();

        // A parse error is only printed, leaving whatever attributes were added before it; a "key"
        // value that names no member makes setUniqueKey throw a NullPointerException, which this
        // catch does not handle.
        try {
            JSONObject jsonObjectItem = new JSONObject(jsonStringItem);
            Iterator<String> iterKeys = jsonObjectItem.keys();

            while(iterKeys.hasNext()) {
                String key = iterKeys.next();

                // The "key" member is not stored as metadata: its value names the item that
                // setUniqueKey marks once all items are added. Every other member is kept as a
                // string item via toString, whatever its JSON type.
                if(!key.equals(KEY_UNIQUE_KEY)) {
                    Object value = jsonObjectItem.get(key);
                    this.add(key, value.toString());
                }
            }
            // Runs after the loop because setUniqueKey reads the item the loop added, so the "key"
            // value must name another member of the same JSON.
            if(jsonObjectItem.has(KEY_UNIQUE_KEY)) {
                setUniqueKey(jsonObjectItem.getString(KEY_UNIQUE_KEY));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEvent(String eventName) {
        this.hashCampaignObject.put(KEY_EVENT, eventName);
    }

    public void add(String key, String value) {
        MetadataItem metadataItem = new MetadataItem();
        metadataItem.setString(value, "user_attribute");

        this.metadata.put(key, metadataItem);
    }

    public void add(String key, int value) {
        MetadataItem metadataItem = new MetadataItem();
        metadataItem.setInt(value, "user_attribute");

        this.metadata.put(key, metadataItem);
    }

    public void add(String key, boolean value) {
        MetadataItem metadataItem = new MetadataItem();
        metadataItem.setBoolean(value, "user_attribute");

        this.metadata.put(key, metadataItem);
    }

    public void setUniqueKey(String key) {
        // The key must already have been added: for an unknown key this lookup returns null and
        // reading its value throws a NullPointerException.
        MetadataItem metadataItem = (MetadataItem) metadata.get(key);

        MetadataKey uniqueKey = new MetadataKey();
        uniqueKey.keys.name = key;
        uniqueKey.keys.setObject(metadataItem.value, "user_attribute", metadataItem.data_type);

        // Stored under "metadata" inside the attribute map, so a second setUniqueKey call replaces
        // the first, and it also overwrites any attribute that was itself named "metadata".
        metadata.put(KEY_METADATA, uniqueKey);
    }

    public void setUniqueKey(String key, int value) {
        MetadataKey uniqueKey = new MetadataKey();
        uniqueKey.keys.name = key;
        uniqueKey.keys.setInt(value, "user_attribute");

        metadata.put(KEY_METADATA, uniqueKey);
    }

    public void setUniqueKey(String key, String value) {
        MetadataKey uniqueKey = new MetadataKey();
        uniqueKey.keys.name = key;
        uniqueKey.keys.setString(value, "user_attribute");

        metadata.put(KEY_METADATA, uniqueKey);
    }

    public void setTimestamp() {
        setTimestamp(System.currentTimeMillis());
    }

    public void setTimestamp(long timestamp) {
        // Integer division turns milliseconds into whole seconds, so 1700000123456 becomes
        // 1700000123, and the value is stored as a Long.
        this.hashCampaignObject.put(KEY_TIMESTAMP, timestamp/1000);
    }

    public void checkPreDefineMetaData(String[] defDataArray) {
        for (String data : defDataArray) {
            // Only names with no entry are filled, so existing values are kept; this lookup is
            // case sensitive, while the two boolean names match in any case.
            if (metadata.get(data) == null) {
                if(data.equalsIgnoreCase("signed_up_using_facebook") ||
                        data.equalsIgnoreCase("signed_up_using_google"))
                    add(data, false);
                else
                    add(data, "");
            }
        }
    }

    public HashMap<String, Object> getHashCampaignObject() {
        this.hashCampaignObject.put(KEY_METADATA, this.metadata);
        return this.hashCampaignObject;
    }

    private class MetadataKey {
        MetadataItem keys = new MetadataItem();
    }
}
