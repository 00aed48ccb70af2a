/*
 * Generic response wrapper: payload of type T, message, integer status and tracked_at string.
 */
package com.briletro.sdk.entities;

public class RespondData<T> {
    public T data;
    public String message;
    public int status;
    public String tracked_at;
}
