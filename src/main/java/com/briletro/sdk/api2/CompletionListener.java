/*
 * Reports only whether an operation succeeded or failed, with no result or error details.
 */
package com.briletro.sdk.api2;

public interface CompletionListener {
    public void onSuccess();
    public void onFailed();
}
