// Stand-in for Realm's generated accessor interface of Location (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

public interface LocationRealmProxyInterface {
    String realmGet$latitude();
    String realmGet$longitude();
    void realmSet$latitude(String latitude);
    void realmSet$longitude(String longitude);
}
