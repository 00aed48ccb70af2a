// Stand-in for Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code is kept only in the message; Play services keeps it in errorCode.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Play services not available: " + errorCode);
    }
}
