// Stand-in for Play services' InstanceID (the push service does not run here): an instance id
// kept in the app's preferences, and a push token made from it for each sender id.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static synchronized InstanceID getInstance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("gms.iid", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    /** A token for the sender; an empty sender id is refused as the service refuses it. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Built locally with no network call, where Play services fetches the token from the push
        // service.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
