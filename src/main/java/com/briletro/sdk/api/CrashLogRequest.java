/*
 * Builds a one-error crash report in the constructor; sendCrashLog sends it with the token stored
 * when the request was created.
 */
package com.briletro.sdk.api;

import com.briletro.sdk.entities.LogCrashData;
import com.briletro.sdk.entities.LogCrashMetadata;
import com.briletro.sdk.entities.PostData;

import java.util.Date;

/**
 * Reports one error: where it happened (context) and what was logged, with the time of the call.
 */
public class CrashLogRequest extends BaseRequest {

    public CrashLogRequest(String context, String log) {
        LogCrashMetadata error = new LogCrashMetadata();
        error.context = context;
        error.log = log;
        // Date.toString gives a text form in the default time zone, not a numeric timestamp.
        error.time = new Date().toString();
        LogCrashData crashData = new LogCrashData();
        // Appends to the error list that a new LogCrashData's metadata already holds, so the
        // report carries exactly this one entry.
        crashData.metadata.error.add(error);
        postData = new PostData(crashData);
    }

    public void sendCrashLog() {
        getService().sendCrashReport(postData, token).enqueue(callback);
    }

    /**
     * A report is sent once; neither outcome is stored.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String message) {
    }
}
