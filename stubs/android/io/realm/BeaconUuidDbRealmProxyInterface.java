// Stand-in for Realm's generated accessor interface of BeaconUuidDb (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

public interface BeaconUuidDbRealmProxyInterface {
    String realmGet$UUID();
}
