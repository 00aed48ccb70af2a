/*
 * Gson maps each JSON key to the field of the same name, so renaming a field breaks the mapping.
 */
package com.briletro.sdk.entities;

/**
 * The installation the server gives a registered device: its token and scan settings.
 */
public class InitResponseData {
    public String token;
    public String app_secret_ebn;
    /**
     * A number missing from the answer stays 0, Java's default for int.
     */
    public int beacon_scan_period;
    public int beacon_bg_between_scan_period;
    public int location_displacement;
    public int location_interval;
    public String ebn_device;
}
