/*
 * Defines the shape of an initial device payload: an event name plus a DeviceInfo of MetadataItem
 * fields, which in turn nests a deep-link list. The constructors create only the nested
 * containers, so every MetadataItem field stays null until a caller assigns it.
 */
package com.briletro.sdk.entities;

import java.util.ArrayList;
import java.util.List;

public class InitData {

    public String event;
    public DeviceInfo metadata;

    public class DeviceInfo {
        public MetadataItem device_timezone;
        public MetadataItem device_id;
        public MetadataItem device_country;
        public MetadataItem device_manufacture;
        public MetadataItem device_os;
        public MetadataItem first_used_app;
        public MetadataItem device_token;
        public MetadataItem device_model;
        public MetadataItem email_available;
        public MetadataItem location_available;
        public MetadataItem device_carrier;
        public MetadataItem device_language;
        public DeeplinkData metadata;

        public DeviceInfo() {
            this.metadata = new DeeplinkData();
        }
    }

    public class DeeplinkData {

        public List<DeepLink> deep_link;

        /**
         * Works on a fresh object because the constructor has already created the list; each call
         * appends, so a repeated URL is kept twice.
         */
        public void addUrl(String urlString) {
            DeepLink link = new DeepLink();
            link.url = urlString;
            deep_link.add(link);
        }

        public DeeplinkData() {
            this.deep_link = new ArrayList<DeepLink>();
        }

        public class DeepLink {
            String url;
        }
    }


    public InitData() {
        this.metadata = new DeviceInfo();
    }


}
