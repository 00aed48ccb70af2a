// Stand-in for Twitter Kit's TwitterCore: the kit handed to Fabric with the app's TwitterAuthConfig.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
