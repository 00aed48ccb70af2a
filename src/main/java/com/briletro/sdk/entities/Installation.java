/*
 * Keeps one installation's SDK state and tuning values as a Realm object: an id, an installed
 * flag, a token, beacon scan periods, location displacement and interval, an ebnDevice string, a
 * playServiceStatus number and an appSecretEbn string. Each public getter and setter forwards to
 * its realmGet$ or realmSet$ accessor from InstallationRealmProxyInterface, so overriding an
 * accessor changes every read or write made through the public methods. No value is range-checked
 * or converted here.
 */
package com.briletro.sdk.entities;

import io.realm.RealmObject;
import io.realm.InstallationRealmProxyInterface;

public class Installation extends RealmObject implements InstallationRealmProxyInterface {

    /**
     * Numeric fields start at 0, isSdkInstalled at false and the strings at null, so a record read
     * before setup reports those defaults.
     */
    private int idInstallation;
    private boolean isSdkInstalled;
    private String token;
    /**
     * The scan periods and the displacement are plain ints with no unit or range enforced, so zero
     * or negative values pass through unchanged.
     */
    private int beaconScanPeriod;
    private int beaconBgBetweenScanPeriod;
    private int locationDisplacement;
    /**
     * This is the only long field, so a getter or setter change must keep the long type to avoid
     * truncating large values.
     */
    private long locationInterval;
    private String ebnDevice;
    private int playServiceStatus;
    private String appSecretEbn;

    public Installation() {
    }

    public int getIdInstallation() {
        return realmGet$idInstallation();
    }

    public void setIdInstallation(int idInstallation) {
        realmSet$idInstallation(idInstallation);
    }

    /**
     * The getter is named isSdkInstalled and the setter setSdkInstalled drops the is prefix, yet
     * both reach the isSdkInstalled field through realmGet$isSdkInstalled and
     * realmSet$isSdkInstalled.
     */
    public boolean isSdkInstalled() {
        return realmGet$isSdkInstalled();
    }

    public void setSdkInstalled(boolean sdkInstalled) {
        realmSet$isSdkInstalled(sdkInstalled);
    }

    public String getToken() {
        return realmGet$token();
    }

    /**
     * The token is stored as given, and a null or empty token is accepted.
     */
    public void setToken(String token) {
        realmSet$token(token);
    }

    public int getBeaconScanPeriod() {
        return realmGet$beaconScanPeriod();
    }

    public void setBeaconScanPeriod(int beaconScanPeriod) {
        realmSet$beaconScanPeriod(beaconScanPeriod);
    }

    public int getBeaconBgBetweenScanPeriod() {
        return realmGet$beaconBgBetweenScanPeriod();
    }

    public void setBeaconBgBetweenScanPeriod(int beaconBgBetweenScanPeriod) {
        realmSet$beaconBgBetweenScanPeriod(beaconBgBetweenScanPeriod);
    }

    public int getLocationDisplacement() {
        return realmGet$locationDisplacement();
    }

    public void setLocationDisplacement(int locationDisplacement) {
        realmSet$locationDisplacement(locationDisplacement);
    }

    public long getLocationInterval() {
        return realmGet$locationInterval();
    }

    public void setLocationInterval(long locationInterval) {
        realmSet$locationInterval(locationInterval);
    }

    public String getEbnDevice() {
        return realmGet$ebnDevice();
    }

    public void setEbnDevice(String ebnDevice) {
        realmSet$ebnDevice(ebnDevice);
    }

    public String getAppSecretEbn() {
        return realmGet$appSecretEbn();
    }

    public void setAppSecretEbn(String appSecretEbn) {
        realmSet$appSecretEbn(appSecretEbn);
    }

    public int getPlayServiceStatus() {
        return realmGet$playServiceStatus();
    }

    public void setPlayServiceStatus(int playServiceStatus) {
        realmSet$playServiceStatus(playServiceStatus);
    }

    /**
     * The raw accessors, listed alphabetically, read and write the backing fields directly with
     * each value exactly as given, null strings included.
     */
    @Override
    public String realmGet$appSecretEbn() {
        return appSecretEbn;
    }

    @Override
    public int realmGet$beaconBgBetweenScanPeriod() {
        return beaconBgBetweenScanPeriod;
    }

    @Override
    public int realmGet$beaconScanPeriod() {
        return beaconScanPeriod;
    }

    @Override
    public String realmGet$ebnDevice() {
        return ebnDevice;
    }

    @Override
    public int realmGet$idInstallation() {
        return idInstallation;
    }

    @Override
    public boolean realmGet$isSdkInstalled() {
        return isSdkInstalled;
    }

    @Override
    public int realmGet$locationDisplacement() {
        return locationDisplacement;
    }

    @Override
    public long realmGet$locationInterval() {
        return locationInterval;
    }

    @Override
    public int realmGet$playServiceStatus() {
        return playServiceStatus;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public void realmSet$appSecretEbn(String appSecretEbn) {
        this.appSecretEbn = appSecretEbn;
    }

    @Override
    public void realmSet$beaconBgBetweenScanPeriod(int beaconBgBetweenScanPeriod) {
        this.beaconBgBetweenScanPeriod = beaconBgBetweenScanPeriod;
    }

    @Override
    public void realmSet$beaconScanPeriod(int beaconScanPeriod) {
        this.beaconScanPeriod = beaconScanPeriod;
    }

    @Override
    public void realmSet$ebnDevice(String ebnDevice) {
        this.ebnDevice = ebnDevice;
    }

    /**
     * Stores the id as given; nothing here assigns it or checks that it is unique.
     */
    public void realmSet$idInstallation(int idInstallation) {
        this.idInstallation = idInstallation;
    }

    @Override
    public void realmSet$isSdkInstalled(boolean isSdkInstalled) {
        this.isSdkInstalled = isSdkInstalled;
    }

    @Override
    public void realmSet$locationDisplacement(int locationDisplacement) {
        this.locationDisplacement = locationDisplacement;
    }

    @Override
    public void realmSet$locationInterval(long locationInterval) {
        this.locationInterval = locationInterval;
    }

    @Override
    public void realmSet$playServiceStatus(int playServiceStatus) {
        this.playServiceStatus = playServiceStatus;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }
}
