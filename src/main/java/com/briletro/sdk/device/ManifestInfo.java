/*
 * Reads settings from the host app's manifest meta-data and package data: the notification
 * setting, the beacon and geofence switches, notification icon resources, the app label and icon,
 * and the activities that accept a browsable deep link. Each meta-data reader falls back to a
 * default when the package or its meta-data is missing. The label and icon are cached in static
 * fields under one lock, so the first value loaded is shared by every instance in the process.
 */
package com.briletro.sdk.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ManifestInfo {
    private Context context;
    private static final Object LOCK = new Object();
    private static long cachedLong = -1L;
    private static int cachedInt = -1;
    private static String cachedString = null;
    private static String appLabel = null;
    private static int appIcon = 0;
    public ManifestInfo(Context context) {
        this.context = context;
    }

    private Context requireContext() {
        if (context == null) {
            throw new IllegalArgumentException("Context is null. Should use ManifestInfo.getInstance(Context) at least once before using this method.");
        }
        return context;
    }

    private PackageManager getPackageManager() {
        return requireContext().getPackageManager();
    }

    public String getNotificationSetting() {
        String setting = null;

        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (aInfo.metaData != null) {
                setting = aInfo.metaData.getString("com.briletro.NOTIFICATION");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // && binds tighter than ||, so null, or anything other than on or off in any case, gives
        // on, while values such as On or OFF are returned with their case kept.
        return setting == null || !setting.toLowerCase().equals("on") && !setting.toLowerCase().equals("off") ? "on" : setting;
    }

    public String getAppLabel(final Context context) {
        synchronized (LOCK) {

            // Uses the context argument rather than the field, and only on the first call; later
            // calls return the cached label whatever context they pass.
            if (appLabel == null) {
                final ApplicationInfo applicationInfo = context.getApplicationInfo();
                final PackageManager packageManager = context.getPackageManager();
                appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        }

        return appLabel;
    }

    public int getAppIconRes() {
        synchronized (LOCK) {
            // An app whose icon is 0 keeps 0 and is read again on each call, since 0 is also the
            // not-loaded marker.
            if (appIcon == 0) {
                appIcon = requireContext().getApplicationInfo().icon;
            }
        }

        return appIcon;
    }

    public List<String> getDeepLinkActivities() {
        List<String> deepLinkActivities = new ArrayList<>();
        PackageManager pm = getPackageManager();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent matches only activities whose filters accept the Briletro scheme with host
        // open, and GET_RESOLVED_FILTER fills ri.filter so the action and category can be checked
        // below.
        intent.setData(Uri.parse("Briletro://open"));

        for (ResolveInfo ri : pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)) {
            ActivityInfo ai = ri.activityInfo;
            IntentFilter filter = ri.filter;

            if (filter != null && filter.hasAction(Intent.ACTION_VIEW) && filter.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                // Each entry is packageName:className, for example
                // com.example:com.example.MainActivity.
                deepLinkActivities.add(String.format("%s:%s", ai.packageName, ai.name));
            }
        }

        return deepLinkActivities;
    }
    public boolean isBeaconDetectionEnabled() {
        // Defaults to true when the package lookup fails, the app has no meta-data or the key is
        // absent; isGeofenceDetectionEnabled does the same for its own key.
        boolean result = true;

        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(aInfo.metaData != null) {
                result = aInfo.metaData.getBoolean("com.briletro.BEACON_DETECTION", true);
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return result;
    }

    public boolean isGeofenceDetectionEnabled() {
        boolean result = true;

        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(aInfo.metaData != null) {
                result = aInfo.metaData.getBoolean("com.briletro.GEOFENCE_DETECTION", true);
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return result;
    }

    public int getSmallIconRes() {
        // Zero means no icon was configured; getInt returns the resource id for an entry declared
        // with android:resource, and getLargeIconRes works the same way.
        int resId = 0;
        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(aInfo.metaData != null) {
                resId = aInfo.metaData.getInt("com.briletro.notificaton.icon_small", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return resId;
    }

    public int getLargeIconRes() {
        int resId = 0;
        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(aInfo.metaData != null) {
                resId = aInfo.metaData.getInt("com.briletro.notificaton.icon_large", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return resId;
    }
}
