/*
 * Gathers device and app descriptors from Build, Locale, TimeZone, secure settings, the telephony
 * service and the package manager. The constructor rejects a null context or identifier and fixes
 * the collectDeviceIds flag, which alone decides whether getDeviceId reads ANDROID_ID. Deep-link
 * activities come from a ManifestInfo over the same context, and fetchAdvertisingId runs on its
 * own thread and hands any id to RealmManager.
 */
package com.briletro.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.briletro.sdk.BriletroSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DeviceInfo {
    private ManifestInfo manifestInfo;
    private final String appIdentifier;
    private final String version;
    private final Context context;
    private final boolean collectDeviceIds;
    public DeviceInfo(final Context appContext, final String appIdentifier, String version) {
        if (appContext == null) {
            throw new IllegalArgumentException("appContext must not be null");
        }
        if (appIdentifier == null) {
            throw new IllegalArgumentException("appIdentifier must not be null");
        }
        context= appContext;
        this.appIdentifier = appIdentifier;
        this.version = version;
        // Read once here, with true passed as the last argument; a false result makes getDeviceId
        // return null for this instance's lifetime.
        this.collectDeviceIds = TimeUtils.getBooleanValue(appContext, "com.crashlytics.CollectDeviceIdentifiers", true);

        if (!this.collectDeviceIds) {
            BriletroSdk.getLogger().debug("Nuvera", "Device ID collection disabled for " + appContext.getPackageName());
        }
        manifestInfo = new ManifestInfo(appContext);
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getOsInfo() {
        return "Android " + getOsVersion();
    }

    public String getOsVersion() {
        return stripSlashes(Build.VERSION.RELEASE);
    }

    public String getModel() {
        return Build.MODEL;
    }
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }
    private static final String SLASH_REGEX;

    static {
        // Pattern.quote makes the slash match literally, so for example a release string of 1/2
        // becomes 12.
        SLASH_REGEX = Pattern.quote("/");
    }

    private String stripSlashes(String value) {
        return value.replaceAll(SLASH_REGEX, "");
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        if (collectDeviceIds) {
            // ANDROID_ID can be null, and normalizeId then returns null too.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // this fixed value is shared by many devices, so it is not used as an id
            if (!"9774d56d682e549c".equals(deviceId)) {
                return normalizeId(deviceId);
            }
        }
        return null;
    }

    /**
     * normalizeId removes every non-alphanumeric character and lowercases with Locale.US so the
     * result does not depend on the device locale; for example AB-12:cd becomes ab12cd.
     */
    private static final Pattern NON_ALPHANUMERIC_PATTERN = Pattern.compile("[^\\p{Alnum}]");
    private String normalizeId(String id) {
        return id == null ? null : NON_ALPHANUMERIC_PATTERN.matcher(id).replaceAll("").toLowerCase(Locale.US);
    }

    public String getCountryCode() {
        // getISO3Country gives a three-letter code, such as USA for the US locale, an empty string
        // when the default locale has no country, and throws MissingResourceException when no
        // three-letter code exists.
        return Locale.getDefault().getISO3Country();
    }

    public String getLanguage() {
        // Returns the language name as shown in the default locale, such as English, not a code.
        return Locale.getDefault().getDisplayLanguage();
    }

    @SuppressLint("MissingPermission")
    public String getCarrier() {
        String carrier = "unavailable";

        // The operator name is read only below API level 23; on 23 and later the result is always
        // unavailable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            carrier  = manager.getNetworkOperatorName();
            if (carrier == null || carrier.equalsIgnoreCase("")) {
                carrier = "unavailable";
            }
        }

        return carrier;
    }

    public String getTimeZone() {
        // false selects the standard-time name even during daylight time, and SHORT gives an
        // abbreviation, or a GMT offset form where the zone has none.
        return  TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public List<String> getDeepLinkActivities() {
        return manifestInfo.getDeepLinkActivities();
    }

    public String getInstallDate() {
        // Starts as the current time so that a failed package lookup still returns a value; the
        // result is Date.toString in the default time zone.
        Date installDate = new Date();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            installDate = new Date(packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installDate.toString();
    }

    public void fetchAdvertisingId() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the separate
        // thread; a null id leaves the stored value unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String adId = adInfo.getId();
                    if(adId != null) {
                        RealmManager.getInstance().updateAdvertisingId(adId);
                    }
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
