// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, shortened to com.a.a.a_2): the
// crash-reporting kit handed to Fabric; nothing here reports crashes anywhere.
package com.a.a;

public class a_2 {
}
