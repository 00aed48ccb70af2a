/*
 * User profile attributes. Each setter stores its value under a fixed snake_case key through the
 * inherited add, and PREDEFINE_METADATA lists those same keys.
 */
package com.briletro.sdk.entities;

public class UserApp extends CampaignObject {
    /**
     * Every string setter passes its argument to add unchanged, null or empty included, under the
     * matching key constant below.
     */
    public void setFirstName(String firstName) {
        this.add(FIRST_NAME, firstName);
    }

    public void setLastName(String lastName) {
        this.add(LAST_NAME, lastName);
    }

    public void setBirthday(String birthday) {
        this.add(BIRTHDAY, birthday);
    }

    public void setGender(String gender) {
        this.add(GENDER, gender);
    }

    public void setLanguage(String language) {
        this.add(LANGUAGE, language);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.add(PHONE_NUMBER, phoneNumber);
    }

    public void setFacebookId(String facebookId) {
        this.add(FACEBOOK_ID, facebookId);
    }

    public void setLocation(String location) {
        this.add(LOCATION, location);
    }

    public void setCity(String city) {
        this.add(CITY, city);
    }

    public void setState(String state) {
        this.add(STATE, state);
    }

    public void setCountry(String country) {
        this.add(COUNTRY, country);
    }

    public void setEmail(String email) {
        this.add(EMAIL, email);
    }

    public void setInterest(String interest) {
        this.add(INTEREST, interest);
    }

    /**
     * The boolean is stored as the string "true" or "false", so both sign-up flags reach add as
     * strings like the other setters.
     */
    public void setSignedUpUsingFb(boolean yesOrNo) {
        this.add(SIGNED_UP_USING_FB, (yesOrNo) ? "true" : "false");
    }

    public void setSignedUpUsingGoogle(boolean yesOrNo) {
        this.add(SIGNED_UP_USING_GOOGLE, (yesOrNo) ? "true" : "false");
    }

    /**
     * These are the key names sent through add. Renaming one changes both the key its setter
     * writes and its entry in PREDEFINE_METADATA.
     */
    public final static String FIRST_NAME = "first_name";
    public final static String LAST_NAME = "last_name";
    public final static String BIRTHDAY = "birthday";
    public final static String GENDER = "gender";
    public final static String LANGUAGE = "language";
    public final static String PHONE_NUMBER = "phone_number";
    public final static String FACEBOOK_ID = "facebook_id";
    public final static String LOCATION = "location";
    public final static String CITY = "city";
    public final static String STATE = "state";
    public final static String COUNTRY = "country";
    public final static String EMAIL = "email";
    public final static String INTEREST = "interest";
    public final static String SIGNED_UP_USING_FB = "signed_up_using_facebook";
    public final static String SIGNED_UP_USING_GOOGLE = "signed_up_using_google";

    /**
     * Holds all fifteen keys in the same order as the setters above. A key added above appears
     * here only if it is also added to this array.
     */
    public final static String[] PREDEFINE_METADATA = { FIRST_NAME, LAST_NAME, BIRTHDAY, GENDER, LANGUAGE, PHONE_NUMBER,
            FACEBOOK_ID, LOCATION, CITY, STATE, COUNTRY, EMAIL, INTEREST, SIGNED_UP_USING_FB, SIGNED_UP_USING_GOOGLE };
}
