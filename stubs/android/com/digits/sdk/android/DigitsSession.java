// Stand-in for Digits' DigitsSession (Twitter Digits phone sign-in SDK): the verified number.
package com.digits.sdk.android;

/**
 * Holds only the number here; Digits' session also carries an auth token and a user id.
 */
public class DigitsSession {
    private final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
