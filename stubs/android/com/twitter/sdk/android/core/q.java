// Stand-in for Twitter Kit's TwitterCore (shortened to q): the kit handed to Fabric with the
// app's TwitterAuthConfig.
package com.twitter.sdk.android.core;

public class q {
    private final TwitterAuthConfig authConfig;

    public q(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
