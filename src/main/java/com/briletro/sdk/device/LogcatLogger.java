/*
 * Logger that writes to Android logcat, dropping messages below the level given at construction,
 * which defaults to Log.INFO.
 */
package com.briletro.sdk.device;

import android.util.Log;

import com.briletro.sdk.api2.Logger;

public class LogcatLogger implements Logger {
    private int level;

    public LogcatLogger(int level) {
        this.level = level;
    }

    public LogcatLogger() {
        this.level = Log.INFO;
    }

    @Override public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    @Override public void debug(String tag, String message, Throwable cause) {
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message, cause);
        }
    }

    @Override public void info(String tag, String message) {
        info(tag, message, null);
    }

    /**
     * Extra overload outside Logger, which info(tag, message) delegates to.
     */
    public void info(String tag, String message, Throwable cause) {
        if (isLoggable(tag, Log.INFO)) {
            Log.i(tag, message, cause);
        }
    }

    @Override public void error(String tag, String message) {
        error(tag, message, null);
    }

    @Override public void error(String tag, String message, Throwable cause) {
        if (isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, cause);
        }
    }

    /**
     * Compares against android.util.Log priorities and ignores the tag; with the default INFO,
     * debug at 3 is dropped while info at 4 and error at 6 are written.
     */
    public boolean isLoggable(String tag, int level) {
        return this.level <= level;
    }
}
