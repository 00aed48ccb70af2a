// Stand-in for Digits' DigitsException (Twitter Digits phone sign-in SDK).
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {
    public DigitsException(String message) {
        super(message);
    }
}
