package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The gamebase access token the gateway issues at login; kept in preferences for token login.
 */
public class AuthGamebaseToken extends ValueObject {
    public String sourceIdPCode;
    public String accessToken;
    public long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getSourceIdPCode() {
        return sourceIdPCode;
    }
}
