/*
 * Plain holder that Gson fills from the beacon list answer, with each field named after its JSON
 * key.
 */
package com.briletro.sdk.entities;

import java.util.List;

/**
 * The beacons answer; it is not wrapped in RespondData, so it carries its own status and message.
 */
public class EbnBeaconsRespondData {
    public int status;
    public String message;
    public List<BeaconDb> data;
}
