/*
 * One crash entry, holding its context, log text and time as plain strings.
 */
package com.briletro.sdk.entities;

public class LogCrashMetadata {
    public String context;
    public String log;
    public String time;
}
