package com.briletro.sdk.api2;

/**
 * Contains log method
 *
 * Use LogcatLogger for adb logcat log output.
 */
public interface Logger {

    /**
     * The overloads without a cause act like the same call with no Throwable.
     */
    public void debug(String tag, String message);

    public void debug(String tag, String message, Throwable cause);

    public void info(String tag, String message);

    public void error(String tag, String message, Throwable cause);

    public void error(String tag, String message);
}
