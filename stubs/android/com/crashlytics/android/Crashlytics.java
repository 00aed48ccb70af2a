// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): the crash-reporting kit handed to
// Fabric; nothing here reports crashes anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
