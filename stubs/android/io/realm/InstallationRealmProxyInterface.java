// Stand-in for Realm's generated accessor interface of Installation (Realm's native core does not run
// here): the realmGet$/realmSet$ methods a managed proxy overrides.
package io.realm;

public interface InstallationRealmProxyInterface {
    String realmGet$appSecretEbn();
    int realmGet$beaconBgBetweenScanPeriod();
    int realmGet$beaconScanPeriod();
    String realmGet$ebnDevice();
    int realmGet$idInstallation();
    boolean realmGet$isSdkInstalled();
    int realmGet$locationDisplacement();
    long realmGet$locationInterval();
    int realmGet$playServiceStatus();
    String realmGet$token();
    void realmSet$appSecretEbn(String appSecretEbn);
    void realmSet$beaconBgBetweenScanPeriod(int beaconBgBetweenScanPeriod);
    void realmSet$beaconScanPeriod(int beaconScanPeriod);
    void realmSet$ebnDevice(String ebnDevice);
    void realmSet$isSdkInstalled(boolean isSdkInstalled);
    void realmSet$locationDisplacement(int locationDisplacement);
    void realmSet$locationInterval(long locationInterval);
    void realmSet$playServiceStatus(int playServiceStatus);
    void realmSet$token(String token);
}
