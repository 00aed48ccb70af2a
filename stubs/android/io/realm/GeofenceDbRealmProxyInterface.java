// Stand-in for Realm's generated accessor interface of GeofenceDb (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

public interface GeofenceDbRealmProxyInterface {
    String realmGet$description();
    String realmGet$distance();
    String realmGet$location_id();
    String realmGet$name();
    String realmGet$spatial_data();
    void realmSet$description(String description);
    void realmSet$distance(String distance);
    void realmSet$location_id(String location_id);
    void realmSet$name(String name);
    void realmSet$spatial_data(String spatial_data);
}
