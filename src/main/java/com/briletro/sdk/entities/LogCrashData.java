/*
 * Crash-report payload whose metadata holds a list of error entries; the list starts empty and
 * non-null.
 */
package com.briletro.sdk.entities;

import java.util.ArrayList;
import java.util.List;

public class LogCrashData {

    public LogCrashData.Metadata metadata = new LogCrashData.Metadata();

    public class Metadata {
        public List<LogCrashMetadata> error = new ArrayList<LogCrashMetadata>();
    }
}
