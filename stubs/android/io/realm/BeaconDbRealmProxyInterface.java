// Stand-in for Realm's generated accessor interface of BeaconDb (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

/**
 * Unlike Realm's generated interface, which declares a realmSet$ for every field, this one gives
 * beacon_id only a getter.
 */
public interface BeaconDbRealmProxyInterface {
    String realmGet$beacon_created();
    String realmGet$beacon_daily_limit();
    String realmGet$beacon_distance();
    String realmGet$beacon_hac();
    String realmGet$beacon_id();
    String realmGet$beacon_lat();
    String realmGet$beacon_lon();
    String realmGet$beacon_major();
    String realmGet$beacon_minor();
    String realmGet$beacon_proximity();
    String realmGet$beacon_serial();
    String realmGet$beacon_updated();
    String realmGet$beacon_uuid();
    void realmSet$beacon_created(String beacon_created);
    void realmSet$beacon_daily_limit(String beacon_daily_limit);
    void realmSet$beacon_distance(String beacon_distance);
    void realmSet$beacon_hac(String beacon_hac);
    void realmSet$beacon_lat(String beacon_lat);
    void realmSet$beacon_lon(String beacon_lon);
    void realmSet$beacon_major(String beacon_major);
    void realmSet$beacon_minor(String beacon_minor);
    void realmSet$beacon_proximity(String beacon_proximity);
    void realmSet$beacon_serial(String beacon_serial);
    void realmSet$beacon_updated(String beacon_updated);
    void realmSet$beacon_uuid(String beacon_uuid);
}
