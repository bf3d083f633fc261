package com.pridalio.android.gamebase;

import java.util.HashMap;
import java.util.Map;

/**
 * What an IdP login hands to the gateway: the provider name, the IdP's access token or
 * authorization code, and any extra parameters the game added. Backed by one map, so a game may
 * also build it from its own map (login with a credential map).
 */
public class AuthProviderCredential {
    public static final String PROVIDER_NAME = "provider_name";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String SUB_CODE = "sub_code";
    public static final String GAMEBASE_ACCESS_TOKEN = "gamebase_access_token";

    private final Map<String, Object> params;

    public AuthProviderCredential(Map<String, Object> params) {
        this.params = params != null ? new HashMap<String, Object>(params) : new HashMap<String, Object>();
    }

    public AuthProviderCredential(String providerName, String accessToken, String authorizationCode) {
        this(null);
        params.put(PROVIDER_NAME, providerName);
        if (accessToken != null) {
            params.put(ACCESS_TOKEN, accessToken);
        }
        if (authorizationCode != null) {
            params.put(AUTHORIZATION_CODE, authorizationCode);
        }
    }

    public AuthProviderCredential(String providerName, String authorizationCode) {
        this(providerName, null, authorizationCode);
    }

    public String getProviderName() {
        return (String) params.get(PROVIDER_NAME);
    }

    public String getAccessToken() {
        return (String) params.get(ACCESS_TOKEN);
    }

    public String getAuthorizationCode() {
        return (String) params.get(AUTHORIZATION_CODE);
    }

    public String getSubCode() {
        return (String) params.get(SUB_CODE);
    }

    public boolean containsKey(String key) {
        return params.containsKey(key);
    }

    public Object getValue(String key) {
        return params.get(key);
    }

    public Map<String, Object> getAllParams() {
        return params;
    }

    /**
     * Everything beside the credential's own keys, or null when there is nothing else.
     */
    public Map<String, Object> getExtraParams() {
        Map<String, Object> extra = new HashMap<String, Object>(params);
        extra.remove(PROVIDER_NAME);
        extra.remove(ACCESS_TOKEN);
        extra.remove(AUTHORIZATION_CODE);
        extra.remove(SUB_CODE);
        extra.remove(GAMEBASE_ACCESS_TOKEN);
        return extra.isEmpty() ? null : extra;
    }

    @Override
    public String toString() {
        return "AuthProviderCredential{providerName=" + getProviderName() + ", keys=" + params.keySet() + "}";
    }
}
