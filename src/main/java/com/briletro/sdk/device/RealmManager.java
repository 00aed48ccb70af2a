/*
 * Persists the SDK's device-side records in a Realm database: settings, the installation record,
 * beacon and geofence lists, per-serial event logs, queued log entries and advertising data.
 * getInstance(Context) must run first, because it initialises Realm and sets the default
 * configuration that every method reads through Realm.getDefaultInstance(). Writes go through the
 * private write helper, one transaction per call, while reads query the default instance directly
 * and return managed objects, live results or copied values. Several update methods read the
 * current record with a getter inside the transaction, change it and store it back with
 * copyToRealmOrUpdate.
 */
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

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one shared instance. Every write method does its work inside an anonymous
 * Realm.Transaction callback passed to write.
 */
public class RealmManager {

    /**
     * The single shared instance, created lazily by whichever getInstance overload runs first;
     * neither overload is synchronized.
     */
    private static RealmManager instance;

    public static RealmManager getInstance(Context context) {
        // Only the first call uses its context; later calls return the existing instance and
        // ignore the argument.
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
        // Realm.init must come before the configuration is built and before any getDefaultInstance
        // call made by the other methods.
        Realm.init(context);
        // With schema version 4 and deleteRealmIfMigrationNeeded, a stored schema that needs
        // migration makes Realm delete the file and start empty, dropping all stored settings,
        // logs and beacons instead of migrating them.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("Briletro.realm")
                .schemaVersion(4L)
                .deleteRealmIfMigrationNeeded()
                .build();
        // Making this the default configuration lets every other method use
        // Realm.getDefaultInstance() without passing a configuration.
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    private RealmManager() {

    }

    /** Runs the transaction on an instance of its own and closes that instance afterwards. */
    private static void write(Realm.Transaction transaction) {
        // executeTransaction commits when the callback returns, and cancels the transaction and
        // rethrows when it throws; the finally block closes the instance in both cases.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(transaction);
        } finally {
            realm.close();
        }
    }

    public void saveSettings(final SettingData settings) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // copyToRealm inserts the settings as a new object; getSettings returns only the
                // first SettingData it finds.
                realm.copyToRealm(settings);
            }
        });
    }

    public SettingData getSettings() {
        // findFirst yields null when no settings were saved.
        return Realm.getDefaultInstance().where(SettingData.class).findFirst();
    }

    public void saveInstallation(final Installation installation) {
        // Every installation saved here gets id 0 before it is stored with copyToRealmOrUpdate.
        installation.setIdInstallation(0);
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(installation);
            }
        });
    }

    public void updateInstallation(final String appSecretEbn,
                                   final int beaconScanPeriod,
                                   final int beaconBgBetweenScanPeriod,
                                   final int locationDisplacement,
                                   final int locationInterval, final String token, final boolean sdkInstalled,
                                   final String ebnDevice) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inside the write, getInstallation yields either the stored record or a fresh one
                // with defaults. Either way the result is passed to realm.copyToRealmOrUpdate below, so
                // this works before anything was saved.
                Installation installation = getInstallation();
                installation.setAppSecretEbn(appSecretEbn);
                installation.setBeaconScanPeriod(beaconScanPeriod);
                installation.setBeaconBgBetweenScanPeriod(beaconBgBetweenScanPeriod);
                installation.setLocationDisplacement(locationDisplacement);
                installation.setLocationInterval(locationInterval);
                installation.setToken(token);
                installation.setSdkInstalled(sdkInstalled);
                installation.setEbnDevice(ebnDevice);
                realm.copyToRealmOrUpdate(installation);
            }
        });
    }

    public void updateToken(final String token) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Same read-modify-write as updateInstallation, but only the token changes; on an
                // empty database this stores a fresh record whose other fields keep their
                // defaults.
                Installation installation = getInstallation();
                installation.setToken(token);
                realm.copyToRealmOrUpdate(installation);
            }
        });
    }

    public void updatePlayServiceStatus(final int playServiceStatus) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the play service status changes; the token and the other fields of the
                // stored record are kept.
                Installation installation = getInstallation();
                installation.setPlayServiceStatus(playServiceStatus);
                realm.copyToRealmOrUpdate(installation);
            }
        });
    }

    public Installation getInstallation() {
        RealmQuery<Installation> installationQuery = Realm.getDefaultInstance().where(Installation.class);
        Installation installation;
        // When no record exists, a new unmanaged Installation is returned with an empty token,
        // sdkInstalled false and play service status 0; SdkInitializer.init treats an empty token
        // as not yet installed.
        if (installationQuery.findFirst() == null) {
            installation = new Installation();
            installation.setToken("");
            installation.setSdkInstalled(false);
            installation.setPlayServiceStatus(0);
            if (!Realm.getDefaultInstance().isClosed()) {
                Realm.getDefaultInstance().close();
            }
        } else {
            // Otherwise the first stored record is returned as a managed object, so its setters
            // work only inside a write transaction, as in the update methods.
            installation = installationQuery.findFirst();
        }

        return installation;
    }

    public void saveLogBeacon(final String serial, final String event, final String uuid) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LogBeaconDb log = new LogBeaconDb();
                log.setSerial(serial);
                log.setEvent(event);
                // The timestamp is taken when the transaction runs, in milliseconds since the
                // epoch.
                log.setTimestamp(System.currentTimeMillis());
                log.setUUID(uuid);
                realm.copyToRealmOrUpdate(log);
            }
        });
    }

    public LogBeaconDb getLogBeacon(String serial) {
        // Returns the first log row whose serial matches, or null when none does.
        return Realm.getDefaultInstance().where(LogBeaconDb.class)
                .equalTo("serial", serial)
                .findFirst();
    }

    public void saveLogGeofence(final String serial, final String event, final String uuid) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Geofence events follow saveLogBeacon but go to the LogGeofenceDb table.
                LogGeofenceDb geofenceDb = new LogGeofenceDb();
                geofenceDb.setSerial(serial);
                geofenceDb.setEvent(event);
                geofenceDb.setTimestamp(System.currentTimeMillis());
                geofenceDb.setUUID(uuid);
                realm.copyToRealmOrUpdate(geofenceDb);
            }
        });
    }

    public LogGeofenceDb getLogGeofence(String serial) {
        return Realm.getDefaultInstance().where(LogGeofenceDb.class)
                .equalTo("serial", serial)
                .findFirst();
    }

    public void saveBeaconList(final List<BeaconDb> beacons) {
        try {
            write(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The whole list is written in one transaction, so a failure stores none of
                    // it.
                    realm.copyToRealmOrUpdate(beacons);
                }
            });
        } catch (Exception e) {
            // Failures are reported as a crash log and swallowed, so the caller is not told the
            // list was not saved.
            new CrashLogRequest("Save Subscribed Beacon List to Realm", "").sendCrashLog();
        }
    }

    public String getBeaconSerial(String beacon_uuid, String beacon_major, String beacon_minor) {
        // A beacon matches only when uuid, major and minor all equal the given strings.
        RealmQuery<BeaconDb> beaconQuery = Realm.getDefaultInstance().where(BeaconDb.class)
                .equalTo("beacon_uuid", beacon_uuid)
                .equalTo("beacon_major", beacon_major)
                .equalTo("beacon_minor", beacon_minor);

        String beacon_serial;
        BeaconDb beacon = beaconQuery.findFirst();

        if (beacon != null) {
            beacon_serial = beacon.getBeacon_serial();
        } else {
            // No match gives an empty string rather than null.
            beacon_serial = "";
        }

        if (!Realm.getDefaultInstance().isClosed()) {
            Realm.getDefaultInstance().close();
        }
        return beacon_serial;
    }

    public void clearBeacons() {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Both beacon tables are emptied in the same transaction, so they are cleared
                // together or not at all.
                realm.where(BeaconUuidDb.class).findAll().deleteAllFromRealm();
                realm.where(BeaconDb.class).findAll().deleteAllFromRealm();
            }
        });
    }

    public void saveBeaconUuid(final String uuid) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                BeaconUuidDb beaconUuidDb = new BeaconUuidDb();
                beaconUuidDb.setUUID(uuid);
                realm.copyToRealmOrUpdate(beaconUuidDb);
            }
        });
    }

    public List<String> getBeaconUuids() {
        RealmQuery<BeaconUuidDb> beaconQuery = Realm.getDefaultInstance().where(BeaconUuidDb.class);
        // The UUID strings are copied into an ordinary ArrayList, so the returned list is not live
        // Realm data; with no rows it is empty.
        List<String> uuidList = new ArrayList<>();
        RealmResults<BeaconUuidDb> beaconUuidDbs = beaconQuery.findAll();
        for (BeaconUuidDb beaconUuidDb : beaconUuidDbs) {
            uuidList.add(beaconUuidDb.getUUID());
        }

        if (!Realm.getDefaultInstance().isClosed()) {
            Realm.getDefaultInstance().close();
        }

        return uuidList;
    }

    public void saveGeofences(final List<GeofenceData> geofences) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // All rows are built unmanaged first and inserted with one copyToRealm call, so
                // the list is stored whole or not at all; an empty list stores nothing.
                List<GeofenceDb> geofenceRows = new ArrayList<>();
                for (GeofenceData data : geofences) {
                    GeofenceDb geofence = new GeofenceDb();
                    geofence.setLocation_id(data.getLocationId());
                    geofence.setName(data.getName());
                    geofence.setDistance(data.getDistance());
                    geofence.setSpatial_data(data.getSpatialData());
                    geofence.setDescription(data.getDescription());
                    geofenceRows.add(geofence);
                }
                realm.copyToRealm(geofenceRows);
            }
        });
    }

    public void clearGeofences() {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes every GeofenceDb row, whatever its contents.
                realm.delete(GeofenceDb.class);
            }
        });
    }

    public List<GeofenceDb> getGeofences() {
        // Returns the RealmResults themselves as the List, a live query result rather than a copy.
        return Realm.getDefaultInstance().where(GeofenceDb.class).findAll();
    }

    public void saveLogs(final List<HashMap<String, Object>> logs, final String type) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Gson gson = new Gson();

                // next id follows the highest stored id
                Number maxId = realm.where(Log.class).max("id");
                // Example: with stored ids 3 and 7, maxId is 7, so three events get ids 8, 9 and
                // 10; an empty table makes max return null and numbering starts at 1.
                int nextId = (maxId == null) ? 1 : maxId.intValue() + 1;

                for (HashMap event : logs) {
                    Log log = new Log();
                    log.setId(nextId);
                    log.setType(type);
                    // Each map is serialized to a JSON string with Gson, so the stored value is
                    // text, not structured fields.
                    log.setValue(gson.toJson(event));
                    realm.copyToRealm(log);
                    nextId++;
                }
            }
        });
    }

    public void saveLog(final HashMap<String, Object> event, final String type) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Gson gson = new Gson();

                // Same id rule as saveLogs: one above the highest stored id, or 1 when no log
                // exists.
                Number maxId = realm.where(Log.class).max("id");
                int nextId = (maxId == null) ? 1 : maxId.intValue() + 1;

                Log log = new Log();
                log.setId(nextId);
                log.setType(type);
                log.setValue(gson.toJson(event));
                realm.copyToRealm(log);
            }
        });
    }

    public long countUnsentLogs(String type) {
        // Counts inside the query without loading the rows; the filter is the same as in
        // getUnsentLogs.
        return Realm.getDefaultInstance().where(Log.class)
                .equalTo("type", type)
                .equalTo("status", Log.UNSENT)
                .count();
    }

    public List<Log> getUnsentLogs(String type) {
        // Same filter as countUnsentLogs, returned as live RealmResults; extractLogIds turns them
        // into the id list that updateLogStatus needs.
        return Realm.getDefaultInstance().where(Log.class)
                .equalTo("type", type)
                .equalTo("status", Log.UNSENT)
                .findAll();
    }

    public void updateLogStatus(final List<Long> logIds, final String status) {
        try {
            write(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (Long logId : logIds) {
                        // If an id has no row, findFirst yields null and setStatus throws;
                        // executeTransaction then cancels the whole transaction, so no status
                        // changes, and the catch below sends a crash log.
                        Log currentLog = realm.where(Log.class)
                                .equalTo("id", logId)
                                .findFirst();
                        currentLog.setStatus(status);
                    }
                }
            });
        } catch (Exception e) {
            new CrashLogRequest("Log Activity Start "
                    + RealmManager.class.getName(), "").sendCrashLog();
        }
    }

    public void deleteSentLogs(final String type) {
        try {
            write(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Only rows of this type whose status is SENT are deleted; UNSENT rows stay
                    // queued.
                    realm.where(Log.class)
                            .equalTo("type", type)
                            .equalTo("status", Log.SENT)
                            .findAll().deleteAllFromRealm();
                }
            });
        } catch (Exception e) {
            new CrashLogRequest("Log Activity Start " + type, "").sendCrashLog();
        }
    }

    /**
     * The ids of the logs in their order, as updateLogStatus takes them.
     */
    public List<Long> extractLogIds(List<Log> logs) {
        List<Long> logIds = new ArrayList<>();
        for (Log log : logs) {
            logIds.add(log.getId());
        }

        return logIds;
    }

    public void updateAdvertisingId(final String advId) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inside the transaction this is either the stored record or a fresh one with id 0
                // and empty ids; copyToRealmOrUpdate then stores it.
                ActivityLogData activityLogData = getActivityLogData();
                activityLogData.setAdvertisingId(advId);
                realm.copyToRealmOrUpdate(activityLogData);
            }
        });
    }

    public void updateGcmToken(final String gcmToken) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the GCM token changes; any stored advertising id is kept.
                ActivityLogData activityLogData = getActivityLogData();
                activityLogData.setGcmToken(gcmToken);
                realm.copyToRealmOrUpdate(activityLogData);
            }
        });
    }

    public ActivityLogData getActivityLogData() {
        ActivityLogData activityLogData = Realm.getDefaultInstance().where(ActivityLogData.class)
                .findFirst();

        // An empty table yields a fresh unmanaged record with id 0, an empty advertising id and an
        // empty GCM token; nothing is stored until an update method runs.
        if (activityLogData == null) {
            activityLogData = new ActivityLogData();
            activityLogData.setId(0);
            activityLogData.setAdvertisingId("");
            activityLogData.setGcmToken("");
        }

        return activityLogData;
    }
}
