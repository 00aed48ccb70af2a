/*
 * Sends a user's name and country code to the save-country endpoint and records the outcome in
 * SdkPreferences. send builds the body and enqueues the call with the inherited token and
 * callback, and the onSuccess and onFailure overrides set the country-saved flag to true or false.
 */
package com.briletro.sdk.api;

import android.content.Context;

import com.briletro.sdk.device.SdkPreferences;
import com.briletro.sdk.entities.PostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaveCountryRequest extends BaseRequest {

    private String userName;
    private String countryCode;
    private Context context;

    public SaveCountryRequest(Context context, String username, String countryCode) {
        this.userName = username;
        this.countryCode = countryCode;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        SdkPreferences.getInstance(context).setCountrySaved(true);
    }

    @Override
    public void onFailure(String message) {
        SdkPreferences.getInstance(context).setCountrySaved(false);
    }

    public void send() {
        // Replaces any earlier body, so each call sends one data element shaped as {metadata:
        // {country: {name, code}}}.
        postData = new PostData();
        postData.data = new ArrayList<>();
        Map<String, String> countryData = new HashMap<>();
        countryData.put("name", userName);
        countryData.put("code", countryCode);
        Map<String, Map<String, String>> metaData = new HashMap<>();
        metaData.put("country", countryData);
        Map<String, Map<String, Map<String, String>>> dataParent = new HashMap<>();
        dataParent.put("metadata", metaData);
        postData.data.add(dataParent);

        getService().saveCountry(postData, token).enqueue(callback);
    }
}
