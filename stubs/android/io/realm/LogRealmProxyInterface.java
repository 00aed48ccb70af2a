// Stand-in for Realm's generated accessor interface of Log (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

public interface LogRealmProxyInterface {
    long realmGet$id();
    String realmGet$status();
    String realmGet$type();
    String realmGet$value();
    void realmSet$status(String status);
    void realmSet$type(String type);
    void realmSet$value(String value);
}
