// Stand-in for Digits (Twitter Digits phone sign-in SDK): the kit handed to Fabric, and the
// session manager that holds the signed-in session.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

public class Digits {
    private static final SessionManager<DigitsSession> sessionManager = new SessionManager<>();

    public static SessionManager<DigitsSession> getSessionManager() {
        return sessionManager;
    }
}
