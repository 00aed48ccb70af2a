/*
 * Request body carrying the device token used for a token refresh.
 */
package com.briletro.sdk.entities;

public class RefreshTokenData {
    public String device_token;
}
