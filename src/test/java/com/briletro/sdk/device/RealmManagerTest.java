/*
 * Checks that RealmManager gives each new log the id after the highest stored id, not after the
 * number of logs, on a fresh manager for each test.
 */
package com.briletro.sdk.device;

import static org.junit.Assert.assertEquals;

import com.briletro.sdk.entities.Log;
import com.briletro.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {
    private RealmManager realm;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes getInstance build a new manager on this test's application.
        Singletons.clear(RealmManager.class);
        realm = RealmManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static HashMap<String, Object> event(String name) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("event", name);
        return event;
    }

    @Test
    public void logIdsFollowTheHighestStoredId() {
        realm.saveLogs(Arrays.asList(event("a"), event("b"), event("c")), Log.EVENT);
        List<Log> logs = realm.getUnsentLogs(Log.EVENT);
        assertEquals(Arrays.asList(1L, 2L, 3L), realm.extractLogIds(logs));

        // With id 1 gone two logs remain, yet the next id follows the highest (3), not the count.
        realm.updateLogStatus(Collections.singletonList(1L), Log.SENT);
        // Only the log marked SENT (id 1) is deleted, so 2 and 3 remain and the next log must get
        // 4, not 3.
        realm.deleteSentLogs(Log.EVENT);
        realm.saveLog(event("d"), Log.EVENT);
        assertEquals(Arrays.asList(2L, 3L, 4L), realm.extractLogIds(realm.getUnsentLogs(Log.EVENT)));
        // The log with id 4 comes third in the unsent list, and its value is the event map written
        // as JSON.
        assertEquals("{\"event\":\"d\"}", realm.getUnsentLogs(Log.EVENT).get(2).getValue());
    }
}
