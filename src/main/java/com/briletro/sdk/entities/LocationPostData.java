/*
 * Shapes a location post body as metadata holding lat and lon MetadataItem entries, both created
 * up front so callers can fill them without null checks.
 */
package com.briletro.sdk.entities;

public class LocationPostData {

    public LocationMetadata metadata;

    public LocationPostData() {
        this.metadata = new LocationMetadata();
    }

    public class LocationMetadata {

        public MetadataItem lat;
        public MetadataItem lon;

        public LocationMetadata() {
            this.lat = new MetadataItem();
            this.lon = new MetadataItem();
        }
    }
}
