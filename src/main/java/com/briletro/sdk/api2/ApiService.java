package com.briletro.sdk.api2;

import c.ac;

import com.briletro.sdk.entities.EbnBeaconsRespondData;
import com.briletro.sdk.entities.GeofenceData;
import com.briletro.sdk.entities.InitResponseData;
import com.briletro.sdk.entities.InitSettingRespondData;
import com.briletro.sdk.entities.PostData;
import com.briletro.sdk.entities.RefreshTokenRespondData;
import com.briletro.sdk.entities.RespondData;

import e.b.i;
import e.b.n;

import java.util.List;

/**
 * Every path is under /v1, and most calls carry the token under the "campaign-token" name.
 */
public interface ApiService {
    @n(a = "/v1/login") e.b_2<RespondData<InitResponseData>> login(
            @e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    @n(
            a = "/v1/apps-log"
    ) e.b_2<RespondData<InitResponseData>> logAppsList(@e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    /**
     * initDevice takes no token.
     */
    @n(
            a = "/v1/init-device"
    ) e.b_2<RespondData<InitResponseData>> initDevice(@e.b.a_2 PostData data);

    @n(
            a = "/v1/sdk-metadata"
    ) e.b_2<RespondData<InitResponseData>> sendSdkMetadata(@e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    @n(
            a = "/v1/custom/log-event"
    ) e.b_2<RespondData<InitResponseData>> logCustomEvent(@e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    @n(a = "/v1/geofence/list") e.b_2<RespondData<List<GeofenceData>>> fetchGeofenceList(
            @e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    /**
     * Unlike the other calls, fetchBeacons takes only the single string r, with no PostData body
     * and no token.
     */
    @e.b.e_2
    @n(a = "/v1/ebn/beacons") e.b_2<EbnBeaconsRespondData> fetchBeacons(
            @e.b.c_2(a = "r") String r);

    @n(a = "/v1/geofence/log-event") e.b_2<RespondData<InitResponseData>> logGeofenceEvent(
            @e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    /**
     * logBeaconEvent uses a raw RespondData with no type argument, so its payload is untyped.
     */
    @n(a = "/v1/beacon/log-event") e.b_2<RespondData> logBeaconEvent(
            @e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    @n(a = "/v1/push-notif/log-event") e.b_2<RespondData<InitResponseData>> logPushNotifEvent(
            @e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    @n(a = "/v1/activity-log") e.b_2<RespondData<InitResponseData>> logActivity(
            @e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    /**
     * fetchInitSettings also takes no token.
     */
    @n(a = "/v1/init-setting") e.b_2<RespondData<InitSettingRespondData>> fetchInitSettings(@e.b.a_2 PostData data);

    @n(a = "/v1/refresh_token") e.b_2<RespondData<RefreshTokenRespondData>> refreshToken(@e.b.a_2 PostData data, @i(a = "campaign-token") String token);

    /**
     * sendCrashReport uses a raw RespondData, so its payload is untyped.
     */
    @n(a = "/v1/crash-report") e.b_2<RespondData> sendCrashReport(@e.b.a_2 PostData postData, @i(a = "campaign-token") String token);

    /**
     * cacheUser and saveCountry are typed with ac rather than RespondData, so their result is not
     * read as a RespondData.
     */
    @n(a = "/v1/cache-user") e.b_2<ac> cacheUser(@e.b.a_2 PostData postData, @i(a = "campaign-token") String token);

    @n(a = "/v1/save-country") e.b_2<ac> saveCountry(@e.b.a_2 PostData postData, @i(a = "campaign-token") String token);
}
