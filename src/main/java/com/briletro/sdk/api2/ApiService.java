/*
 * Declares the SDK's Retrofit endpoints; each method returns an unexecuted Call that a caller
 * runs, for example with enqueue as the request classes do. Most take a PostData body and a
 * campaign-token header, initDevice and fetchInitSettings send no token, and fetchBeacons posts a
 * single form field instead of a body.
 */
package com.briletro.sdk.api2;

import okhttp3.ResponseBody;

import com.briletro.sdk.entities.EbnBeaconsRespondData;
import com.briletro.sdk.entities.GeofenceData;
import com.briletro.sdk.entities.InitResponseData;
import com.briletro.sdk.entities.InitSettingRespondData;
import com.briletro.sdk.entities.PostData;
import com.briletro.sdk.entities.RefreshTokenRespondData;
import com.briletro.sdk.entities.RespondData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import java.util.List;

public interface ApiService {
    /**
     * Paths start with a slash, so Retrofit resolves them against the host root of the base URL
     * and drops any path the base URL has.
     */
    @POST("/v1/login") Call<RespondData<InitResponseData>> login(
            @Body PostData data, @Header("campaign-token") String token);

    @POST(
            value = "/v1/apps-log"
    ) Call<RespondData<InitResponseData>> logAppsList(@Body PostData data, @Header("campaign-token") String token);

    @POST(
            value = "/v1/init-device"
    ) Call<RespondData<InitResponseData>> initDevice(@Body PostData data);

    @POST(
            value = "/v1/sdk-metadata"
    ) Call<RespondData<InitResponseData>> sendSdkMetadata(@Body PostData data, @Header("campaign-token") String token);

    @POST(
            value = "/v1/custom/log-event"
    ) Call<RespondData<InitResponseData>> logCustomEvent(@Body PostData data, @Header("campaign-token") String token);

    @POST("/v1/geofence/list") Call<RespondData<List<GeofenceData>>> fetchGeofenceList(
            @Body PostData data, @Header("campaign-token") String token);

    /**
     * FormUrlEncoded sends the body as application/x-www-form-urlencoded with the single pair
     * r=value, and the reply is read as EbnBeaconsRespondData rather than a RespondData wrapper.
     */
    @FormUrlEncoded
    @POST("/v1/ebn/beacons") Call<EbnBeaconsRespondData> fetchBeacons(
            @Field("r") String r);

    @POST("/v1/geofence/log-event") Call<RespondData<InitResponseData>> logGeofenceEvent(
            @Body PostData data, @Header("campaign-token") String token);

    /**
     * Raw RespondData with no type argument, so the payload is not bound to a specific type;
     * sendCrashReport is declared the same way.
     */
    @POST("/v1/beacon/log-event") Call<RespondData> logBeaconEvent(
            @Body PostData data, @Header("campaign-token") String token);

    @POST("/v1/push-notif/log-event") Call<RespondData<InitResponseData>> logPushNotifEvent(
            @Body PostData data, @Header("campaign-token") String token);

    @POST("/v1/activity-log") Call<RespondData<InitResponseData>> logActivity(
            @Body PostData data, @Header("campaign-token") String token);

    @POST("/v1/init-setting") Call<RespondData<InitSettingRespondData>> fetchInitSettings(@Body PostData data);

    /**
     * Needs both a body and the current token header, and reads the reply's payload as
     * RefreshTokenRespondData.
     */
    @POST("/v1/refresh_token") Call<RespondData<RefreshTokenRespondData>> refreshToken(@Body PostData data, @Header("campaign-token") String token);

    @POST("/v1/crash-report") Call<RespondData> sendCrashReport(@Body PostData postData, @Header("campaign-token") String token);

    /**
     * cacheUser and saveCountry are typed with ResponseBody rather than RespondData, so their result is not
     * read as a RespondData.
     */
    @POST("/v1/cache-user") Call<ResponseBody> cacheUser(@Body PostData postData, @Header("campaign-token") String token);

    @POST("/v1/save-country") Call<ResponseBody> saveCountry(@Body PostData postData, @Header("campaign-token") String token);
}
