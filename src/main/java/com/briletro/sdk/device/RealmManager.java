package com.briletro.sdk.device;

import android.content.Context;

import com.briletro.sdk.api.CrashLogRequest;
import com.briletro.sdk.entities.ActivityLogData;
import com.briletro.sdk.entities.BeaconDb;
import com.briletro.sdk.entities.BeaconUuidDb;
import com.briletro.sdk.entities.GeofenceData;
import com.briletro.sdk.entities.GeofenceDb;
import com.briletro.sdk.entities.Installation;
import com.briletro.sdk.entities.Log;
import com.briletro.sdk.entities.LogBeaconDb;
import com.briletro.sdk.entities.LogGeofenceDb;
import com.briletro.sdk.entities.SettingData;
import com.google.gson.Gson;

import io.realm.ac;
import io.realm.ah;
import io.realm.ai;
import io.realm.z;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one shared instance. Every write method does its work inside an anonymous z.a_2 callback
 * passed to write.
 */
public class RealmManager {

    private static RealmManager instance;

    /**
     * Only the first call builds the instance and runs the context setup. Later calls return it
     * and ignore their context.
     */
    public static RealmManager getInstance(Context context) {
        if (instance == null) {
            instance = new RealmManager(context);
        }
        return instance;
    }

    /**
     * If this runs before getInstance(Context), the instance is built by the empty constructor,
     * and the setup with the "Briletro.realm" configuration never runs.
     */
    public static RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    private RealmManager(Context context) {
        z.a(context);
        ac realmConfiguration = new ac.a_2()
                .a("Briletro.realm")
                .a(4L)
                .a()
                .b();
        z.b(realmConfiguration);
    }

    private RealmManager() {

    }

    /** Runs the transaction on an instance of its own and closes that instance afterwards. */
    private static void write(z.a_2 transaction) {
        z realm = z.k();
        try {
            realm.a(transaction);
        } finally {
            realm.close();
        }
    }

    public void saveSettings(final SettingData settings) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                realm.a(settings);
            }
        });
    }

    public SettingData getSettings() {
        SettingData settingData = z.k().a(SettingData.class).c();
        return settingData;
    }

    public void saveInstallation(final Installation installation) {
        // Every saved installation is given id 0, so all writes carry the same id.
        installation.setIdInstallation(0);
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                realm.b(installation);
            }
        });
    }

    public void updateInstallation(final String appSecretEbn,
                                   final int beaconScanPeriod,
                                   final int beaconBgBetweenScanPeriod,
                                   final int locationDisplacement,
                                   final int locationInterval, final String token, final boolean sdkInstalled,
                                   final String ebnDevice) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                // Inside the write, getInstallation yields either the stored record or a fresh one
                // with defaults. Either way the result is passed to realm.b below, so this works
                // before anything was saved.
                Installation installation = getInstallation();
                installation.setAppSecretEbn(appSecretEbn);
                installation.setBeaconScanPeriod(beaconScanPeriod);
                installation.setBeaconBgBetweenScanPeriod(beaconBgBetweenScanPeriod);
                installation.setLocationDisplacement(locationDisplacement);
                installation.setLocationInterval(locationInterval);
                installation.setToken(token);
                installation.setSdkInstalled(sdkInstalled);
                installation.setEbnDevice(ebnDevice);
                realm.b(installation);
            }
        });
    }

    public void updateToken(final String token) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                Installation installation = getInstallation();
                installation.setToken(token);
                realm.b(installation);
            }
        });
    }

    public void updatePlayServiceStatus(final int playServiceStatus) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                Installation installation = getInstallation();
                installation.setPlayServiceStatus(playServiceStatus);
                realm.b(installation);
            }
        });
    }

    /**
     * Never returns null. When the lookup yields null, it returns a new Installation with an empty
     * token, sdkInstalled false and play-service status 0, and that object is not written here.
     */
    public Installation getInstallation() {
        ah<Installation> installationQuery = z.k().a(Installation.class);
        Installation installation;
        if (installationQuery.c() == null) {
            installation = new Installation();
            installation.setToken("");
            installation.setSdkInstalled(false);
            installation.setPlayServiceStatus(0);
            if (z.k().a()) {
                z.k().close();
            }
        } else {
            installation = installationQuery.c();
        }

        return installation;
    }

    public void saveLogBeacon(final String serial, final String event, final String uuid) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                LogBeaconDb log = new LogBeaconDb();
                log.setSerial(serial);
                log.setEvent(event);
                // Timestamp is the wall-clock time at the call, in epoch milliseconds.
                log.setTimestamp(System.currentTimeMillis());
                log.setUUID(uuid);
                realm.b(log);
            }
        });
    }

    /**
     * The lookup result may be null when no log has this serial, so callers must check.
     */
    public LogBeaconDb getLogBeacon(String serial) {
        ah<LogBeaconDb> beacon = z.k().a(LogBeaconDb.class)
                .a("serial", serial);
        LogBeaconDb logBeaconDb = beacon.c();
        return logBeaconDb;
    }

    public void saveLogGeofence(final String serial, final String event, final String uuid) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                LogGeofenceDb geofenceDb = new LogGeofenceDb();
                geofenceDb.setSerial(serial);
                geofenceDb.setEvent(event);
                geofenceDb.setTimestamp(System.currentTimeMillis());
                geofenceDb.setUUID(uuid);
                realm.b(geofenceDb);
            }
        });
    }

    public LogGeofenceDb getLogGeofence(String serial) {
        ah<LogGeofenceDb> geofence = z.k().a(LogGeofenceDb.class)
                .a("serial", serial);
        LogGeofenceDb logGeofenceDb = geofence.c();
        return logGeofenceDb;
    }

    public void saveBeaconList(final List<BeaconDb> beacons) {
        // Any exception leaving the write call is reported as a crash log and not rethrown to the
        // caller.
        try {
            write(new z.a_2() {
                @Override
                public void a(z realm) {
                    realm.b(beacons);
                }
            });
        } catch (Exception e) {
            CrashLogRequest crashLog = new CrashLogRequest("Save Subscribed Beacon List to Realm", "");
            crashLog.sendCrashLog();
        }
    }

    /**
     * All three fields must match. Returns "" rather than null when no beacon matches.
     */
    public String getBeaconSerial(String beacon_uuid, String beacon_major, String beacon_minor) {
        ah<BeaconDb> beaconQuery = z.k().a(BeaconDb.class)
                .a("beacon_uuid", beacon_uuid)
                .a("beacon_major", beacon_major)
                .a("beacon_minor", beacon_minor);

        String beacon_serial;
        BeaconDb beacon = beaconQuery.c();

        if (beacon != null) {
            beacon_serial = beacon.getBeacon_serial();
        } else {
            beacon_serial = "";
        }

        if (z.k().a()) {
            z.k().close();
        }
        return beacon_serial;
    }

    /**
     * Both the UUID and the beacon records are emptied inside the same write callback.
     */
    public void clearBeacons() {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                realm.a(BeaconUuidDb.class).b().b();
                realm.a(BeaconDb.class).b().b();
            }
        });
    }

    public void saveBeaconUuid(final String uuid) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                BeaconUuidDb beaconUuidDb = new BeaconUuidDb();
                beaconUuidDb.setUUID(uuid);
                realm.b(beaconUuidDb);
            }
        });
    }

    public List<String> getBeaconUuids() {
        ah<BeaconUuidDb> beaconQuery = z.k().a(BeaconUuidDb.class);
        // UUIDs are copied into a plain list before the close step below.
        List<String> uuidList = new ArrayList<>();
        ai<BeaconUuidDb> beaconUuidDbs = beaconQuery.b();
        for (BeaconUuidDb beaconUuidDb : beaconUuidDbs) {
            uuidList.add(beaconUuidDb.getUUID());
        }

        if (z.k().a()) {
            z.k().close();
        }

        return uuidList;
    }

    public void saveGeofences(final List<GeofenceData> geofences) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                // Each GeofenceData is mapped field by field to a new GeofenceDb. An empty input
                // gives an empty batch.
                List<GeofenceDb> daddo = new ArrayList<>();
                for (GeofenceData data : geofences) {
                    GeofenceDb geofence = new GeofenceDb();
                    geofence.setLocation_id(data.getLocationId());
                    geofence.setName(data.getName());
                    geofence.setDistance(data.getDistance());
                    geofence.setSpatial_data(data.getSpatialData());
                    geofence.setDescription(data.getDescription());
                    daddo.add(geofence);
                }
                realm.a(daddo);
            }
        });
    }

    public void clearGeofences() {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                realm.b(GeofenceDb.class);
            }
        });
    }

    public List<GeofenceDb> getGeofences() {
        return z.k().a(GeofenceDb.class).b();
    }

    public void saveLogs(final List<HashMap<String, Object>> logs, final String type) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                List<Log> logsArray = new ArrayList<>();
                Gson gson = new Gson();

                // next id follows the highest stored id
                Number maxId = realm.a(Log.class).a("id");
                // The highest id is read once per call, so ids within one call are consecutive.
                // With no stored logs the first id is 1. With highest id 7 and three maps, the ids
                // are 8, 9 and 10.
                int nextId = (maxId == null) ? 1 : maxId.intValue() + 1;

                for (HashMap gl : logs) {
                    Log log = new Log();
                    log.setId(nextId);
                    log.setType(type);
                    log.setValue(gson.toJson(gl));
                    logsArray.add(log);
                    realm.a(log);
                    nextId++;
                }
            }
        });
    }

    /**
     * Uses the same highest-id-plus-one rule as saveLogs, e.g. highest 12 gives 13.
     */
    public void saveLog(final HashMap<String, Object> gl, final String type) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                Gson gson = new Gson();

                Number maxId = realm.a(Log.class).a("id");
                int nextId = (maxId == null) ? 1 : maxId.intValue() + 1;

                Log log = new Log();
                log.setId(nextId);
                log.setType(type);
                log.setValue(gson.toJson(gl));
                realm.a(log);
            }
        });
    }

    /**
     * Counts only logs of this type whose status is "unsent", the same filter getUnsentLogs uses.
     */
    public long countUnsentLogs(String type) {
        long count = z.k().a(Log.class)
                .a("type", type)
                .a("status", "unsent")
                .a();
        return count;
    }

    public List<Log> getUnsentLogs(String type) {
        List<Log> unsentLogs = z.k().a(Log.class)
                .a("type", type)
                .a("status", "unsent")
                .b();
        return unsentLogs;
    }

    /**
     * Every id is expected to exist, because setStatus is called on the lookup result without a
     * null check. Exceptions leaving the write call end in a crash log instead of reaching the
     * caller.
     */
    public void updateLogStatus(final List<Long> logIds, final String status) {
        try {
            write(new z.a_2() {
                @Override
                public void a(z realm) {
                    for (Long logId : logIds) {
                        Log currentLog = realm.a(Log.class)
                                .a("id", logId)
                                .c();
                        currentLog.setStatus(status);
                    }
                }
            });
        } catch (Exception e) {
            CrashLogRequest crashLog = new CrashLogRequest("Log Activity Start "
                    + RealmManager.class.getName(), "");
            crashLog.sendCrashLog();
        }
    }

    /**
     * Removes only logs of this type already marked "sent", so unsent ones remain for a later
     * send.
     */
    public void deleteSentLogs(final String type) {
        try {
            write(new z.a_2() {
                @Override
                public void a(z realm) {
                    realm.a(Log.class)
                            .a("type", type)
                            .a("status", "sent")
                            .b().b();
                }
            });
        } catch (Exception e) {
            CrashLogRequest crashLog = new CrashLogRequest("Log Activity Start " + type, "");
            crashLog.sendCrashLog();
        }
    }

    /**
     * Widens each int id to long to match the parameter type of updateLogStatus.
     */
    public List<Long> extractLogIds(List<Log> logs) {
        List<Long> logIds = new ArrayList<>();
        for (Log log : logs) {
            logIds.add((long)log.getId());
        }

        return logIds;
    }

    public void updateAdvertisingId(final String advId) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                // getActivityLogData supplies a default object with id 0 when none is stored, so
                // the update works before any record exists.
                ActivityLogData activityLogData = getActivityLogData();
                activityLogData.setAdvertisingId(advId);
                realm.b(activityLogData);
            }
        });
    }

    public void updateGcmToken(final String gcmToken) {
        write(new z.a_2() {
            @Override
            public void a(z realm) {
                ActivityLogData activityLogData = getActivityLogData();
                activityLogData.setGcmToken(gcmToken);
                realm.b(activityLogData);
            }
        });
    }

    /**
     * Never returns null. The fallback has id 0 and empty advertising id and GCM token, and it is
     * not written here.
     */
    public ActivityLogData getActivityLogData() {
        ActivityLogData activityLogData = z.k().a(ActivityLogData.class)
                .c();

        if (activityLogData == null) {
            activityLogData = new ActivityLogData();
            activityLogData.setId(0);
            activityLogData.setAdvertisingId("");
            activityLogData.setGcmToken("");
        }

        return activityLogData;
    }
}
