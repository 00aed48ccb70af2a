/*
 * Response body holding the token returned by a token refresh.
 */
package com.briletro.sdk.entities;

public class RefreshTokenRespondData {
    public String token;
}
