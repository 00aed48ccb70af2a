// Stand-in for Digits' AuthCallback (Twitter Digits phone sign-in SDK).
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
