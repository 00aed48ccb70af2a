/*
 * Typed result callback whose onFailure receives the exception instead of a message.
 */
package com.briletro.sdk.api2;

public interface ResponseCallback<T> {
    /**
     * Raw-typed shared no-op instance, usable wherever results are ignored.
     */
    public static final ResponseCallback EMPTY = new NoOpCallback();
    void onSuccess(T responseData);
    void onFailure(Exception error);

    class NoOpCallback implements ResponseCallback<Object> {

        private NoOpCallback() { }
        @Override public void onSuccess(Object responseData) { }
        @Override public void onFailure(Exception error) { }
    }
}
