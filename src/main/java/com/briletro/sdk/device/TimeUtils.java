/*
 * Reads a boolean flag from the app's manifest meta-data through PackageManager.
 */
package com.briletro.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class TimeUtils {

    /**
     * A boolean from the app's manifest meta-data; the default when the app has no meta-data or
     * the key is absent.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        try {
            // GET_META_DATA is needed; without it the returned ApplicationInfo has null metaData.
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (aInfo.metaData != null) {
                return aInfo.metaData.getBoolean(key, defaultValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when metaData is null or the app's own package cannot be found.
        return defaultValue;
    }
}
