// Stand-in for Realm's generated accessor interface of ActivityLogData (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

public interface ActivityLogDataRealmProxyInterface {
    String realmGet$advertisingId();
    String realmGet$gcmToken();
    int realmGet$id();
    void realmSet$advertisingId(String advertisingId);
    void realmSet$gcmToken(String gcmToken);
}
