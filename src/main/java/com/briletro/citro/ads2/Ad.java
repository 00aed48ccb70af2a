/*
 * Holds one ad's fields as a mutable record, filled either by the eleven-argument constructor
 * before insertion or by the setters when AdRepository reads a row back. The fields are
 * package-private, so classes in the same package can reach them directly, while AdRepository goes
 * through the getters to build its ContentValues.
 */
package com.briletro.citro.ads2;

public class Ad {

    /**
     * Row key that the database assigns; only Ads read back from the table carry it, and
     * getAdsExcluding filters on it.
     */
    int id;
    String name;
    String description;
    String image;
    String url;
    /**
     * Kept as text; resetAdCounters in AdRepository writes "0" into both counters.
     */
    String clickVal;
    String viewVal;
    String theme;
    String type;
    /**
     * Matching key for hasAd, updateAd, deleteAd and popFirstAdId, separate from the row id.
     */
    int aid;
    int timestamp;
    int assetTimestamp;

    public Ad()
    {

    }

    /**
     * Leaves id at 0, since insertAd omits it and AUTOINCREMENT supplies the key.
     */
    public Ad(String name, String description, String image, String url, String clickVal, String viewVal, String theme, String type, int aid, int timestamp, int assetTimestamp)
    {
        this.name = name;
        this.description = description;
        this.image = image;
        this.url = url;
        this.clickVal = clickVal;
        this.viewVal = viewVal;
        this.theme = theme;
        this.type = type;
        this.aid = aid;
        this.timestamp = timestamp;
        this.assetTimestamp = assetTimestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClickVal() {
        return clickVal;
    }

    public void setClickVal(String clickVal) {
        this.clickVal = clickVal;
    }

    public String getViewVal() {
        return viewVal;
    }

    public void setViewVal(String viewVal) {
        this.viewVal = viewVal;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getAssetTimestamp() {
        return assetTimestamp;
    }

    public void setAssetTimestamp(int assetTimestamp) {
        this.assetTimestamp = assetTimestamp;
    }
}
