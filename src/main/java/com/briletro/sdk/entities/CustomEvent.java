/*
 * Collects campaign maps stamped with the current time and, on send, stores them as EVENT logs
 * through RealmManager. Once 25 or more unsent EVENT logs are counted, it submits them in one
 * batch, marks them IN_SEND right after the submit call, and the callback later sets them to SENT
 * or UNSENT.
 */
package com.briletro.sdk.entities;

import com.briletro.sdk.BriletroSdk;
import com.briletro.sdk.api2.CompletionListener;
import com.briletro.sdk.device.RealmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomEvent {

    private List<HashMap<String,Object>> customEvents;

    public CustomEvent() {
        customEvents = new ArrayList<>();
    }

    public void addEvent(CampaignObject campaignObject) {
        campaignObject.setTimestamp();
        // The added map is the campaign's own map, so later changes to that CampaignObject also
        // show in this list.
        customEvents.add(campaignObject.getHashCampaignObject());
    }

    public List<HashMap<String,Object>> getEvents() {
        return customEvents;
    }

    public void send() {
        final RealmManager realmManager = RealmManager.getInstance();

        realmManager.saveLogs(customEvents, Log.EVENT);
        long countUnsentLogs = realmManager.countUnsentLogs(Log.EVENT);

        // Submit the stored events as a batch once enough of them are waiting
        if (countUnsentLogs >= 25L) {
            List<Log> unsentLogs =
                    realmManager.getUnsentLogs(Log.EVENT);
            final List updateLogIds = realmManager.extractLogIds(unsentLogs);

            CompletionListener completionListener = new CompletionListener() {
                @Override
                public void onSuccess() {
                    // The delete runs before this batch is set to SENT, so it cannot select this
                    // batch by that status.
                    RealmManager.getInstance().deleteSentLogs(Log.EVENT);
                    RealmManager.getInstance().updateLogStatus(updateLogIds, Log.SENT);
                }

                @Override
                public void onFailed() {
                    // On failure the logs go back to UNSENT, so a later send counts them again
                    // toward the threshold.
                    RealmManager.getInstance().updateLogStatus(updateLogIds, Log.UNSENT);
                }
            };

            BriletroSdk.getInstance().submitBatch(Log.convertToCampaignHashObject(unsentLogs), completionListener);

            RealmManager.getInstance().updateLogStatus(updateLogIds, Log.IN_SEND);
        }
    }
}
