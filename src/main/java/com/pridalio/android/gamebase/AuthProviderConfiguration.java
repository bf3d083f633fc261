package com.pridalio.android.gamebase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One IdP's settings from the launching idpInfo: {"clientId", "thirdIdPCode", "additionalInfo"},
 * the additional info being a map or a JSON string of one.
 */
public class AuthProviderConfiguration {
    private final String providerName;
    private final String clientId;
    private final String thirdIdPCode;
    private final Map<String, Object> consoleAdditionalInfo;
    private final Map<String, Object> launchingInfo;
    private final boolean debugMode;

    public AuthProviderConfiguration(String providerName, Map<String, Object> settings,
                                     Map<String, Object> launchingInfo, boolean debugMode) {
        this.providerName = providerName;
        this.clientId = settings != null ? (String) settings.get("clientId") : null;
        this.thirdIdPCode = settings != null ? (String) settings.get("thirdIdPCode") : null;
        this.consoleAdditionalInfo = parseAdditionalInfo(settings != null ? settings.get("additionalInfo") : null);
        this.launchingInfo = launchingInfo;
        this.debugMode = debugMode;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseAdditionalInfo(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return com.pridalio.android.gamebase.base.JsonUtil.toMap((String) value);
            } catch (Exception ignored) {
            }
        }
        return new HashMap<String, Object>();
    }

    public String getProviderName() {
        return providerName;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The IdP's own app id is the client id the console holds for it.
     */
    public String getAppId() {
        return clientId;
    }

    public String getThirdIdPCode() {
        return thirdIdPCode;
    }

    public Map<String, Object> getConsoleAdditionalInfo() {
        return consoleAdditionalInfo;
    }

    public Map<String, Object> getAdditionalInfo() {
        return consoleAdditionalInfo;
    }

    /**
     * The launching data the idpInfo came from, as {"launching": {"app": {"idP": idpInfo}}}.
     */
    public Map<String, Object> getLaunchingInfo() {
        return launchingInfo != null ? launchingInfo : Collections.<String, Object>emptyMap();
    }

    /**
     * The Facebook SDK runs in debug mode when Gamebase does.
     */
    public boolean getFacebookSetting() {
        return debugMode;
    }

    @Override
    public String toString() {
        return "AuthProviderConfiguration{providerName=" + providerName + ", clientId=" + clientId
                + ", thirdIdPCode=" + thirdIdPCode + ", additionalInfo=" + consoleAdditionalInfo + "}";
    }
}
