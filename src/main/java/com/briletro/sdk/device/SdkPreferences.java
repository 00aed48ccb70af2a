/*
 * Exposes named SDK flags, the device token, the country-saved flag and the last coordinates on
 * top of the shared preferences file, through one lazily created instance.
 */
package com.briletro.sdk.device;

import android.content.Context;

public class SdkPreferences extends BasePreferences {

    private Context context;
    private static SdkPreferences instance;
    public static SdkPreferences getInstance(Context context) {
        // Only the first context is used; later calls return the existing instance.
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    private SdkPreferences(Context context) {
        super(context);
        this.context = context;
    }

    public void setFlag(String key) {
        setBoolean(key, true);
    }

    public void removeKey(String key) {
        removeKeys(key);
    }

    public String getDeviceToken() {
        return getString("device_token", "");
    }

    public boolean hasSavedCountry() {
        return getBoolean("has_save_country", false);
    }

    public void setCountrySaved(boolean isCountrySaved) {
        setBoolean("has_save_country", isCountrySaved);
    }

    public double getLastLongitude() {
        // The coordinate is read with getLong and widened to double, so it is always a whole
        // number, and 0 when unset.
        return getLong("last_longitude", 0L);
    }

    public double getLastLatitude() {
        return getLong("last_latitude", 0L);
    }
}
