// Stand-in for Digits' session holder (Twitter Digits phone sign-in SDK): g() is the instance,
// b() clears the active session.
package com.digits.sdk.android;

public class ah {
    private static ah instance;
    private DigitsSession session;

    public static synchronized ah g() {
        if (instance == null) {
            instance = new ah();
        }
        return instance;
    }

    synchronized void a(DigitsSession session) {
        this.session = session;
    }

    public synchronized void b() {
        session = null;
    }
}
