/*
 * Stores one queued payload as a Realm object: a type such as login or event, a status, and a JSON
 * string value. A new Log starts as unsent, the status constants move it through unsent, in_send
 * and sent, and convertToCampaignHashObject turns stored values back into maps for batch
 * submission.
 */
package com.briletro.sdk.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.LogRealmProxyInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Log extends RealmObject implements LogRealmProxyInterface {

    public static final String LOGIN = "login";
    public static final String EVENT = "event";
    public static final String ACTIVITY = "activity";
    public static final String API_REQUEST = "api_request";

    public static final String UNSENT = "unsent";
    public static final String IN_SEND = "in_send";
    public static final String SENT = "sent";

    private long id;
    private String status;

    private String type;
    private String value;

    /**
     * Setting the status through realmSet$status means an overriding accessor also sees the
     * initial UNSENT value.
     */
    public Log() {
        realmSet$status(UNSENT);
    }

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public static List<HashMap<String, Object>> convertToCampaignHashObject(List<Log> logs) {
        List hashMapList = new ArrayList<>();
        Gson gson = new Gson();

        // An anonymous TypeToken subclass captures the full generic type HashMap<String, Object>,
        // which a class literal cannot express under erasure.
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();

        // Gson reads JSON numbers in Object-typed values as Double, so a stored local_timestamp of
        // 1700000123 comes back as 1.700000123E9; the output keeps the order of the input logs.
        for (Log log : logs)
            hashMapList.add(gson.fromJson(log.getValue(), type));

        return hashMapList;
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
