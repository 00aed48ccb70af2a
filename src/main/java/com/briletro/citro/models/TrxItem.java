/*
 * Holds one history row as four strings that are shown as they are. The values are set once in the
 * constructor, with no checks, so nulls are stored unchanged. AccountTrxList passes text that is
 * already formatted, such as "Redeemed " followed by the date.
 */
package com.briletro.citro.models;

public class TrxItem {

    private String                  name;
    private String                  redeemDate;
    private String                  expiry;
    private String                  imageUrl;

    public TrxItem(String name, String redeemDate, String expiry, String imageUrl) {

        this.name = name;
        this.redeemDate = redeemDate;
        this.expiry = expiry;
        this.imageUrl = imageUrl;
    }

    public String getName() {

        return this.name;
    }

    public String getRedeemDate() {

        return this.redeemDate;
    }

    public String getExpiry() {

        return this.expiry;
    }

    public String getImageUrl() {

        return this.imageUrl;
    }
}
