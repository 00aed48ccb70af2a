/*
 * Result callback whose failure case carries only a message string.
 */
package com.briletro.sdk.api2;

public interface StatusListener {
    public void onSuccess();
    public void onFailure(String message);
}
