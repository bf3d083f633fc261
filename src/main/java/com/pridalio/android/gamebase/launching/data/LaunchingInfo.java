/*
 * A read-only holder: the class has no setters, and its getters return the stored objects
 * themselves rather than copies. Any field may be null, or false for the booleans, when it was
 * never set.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;
import java.util.Map;

/**
 * What the gateway's launching API returns (decrypted with the app id): the app's status and
 * notice, the settings of the IdPs, IAP and push, the remote log policy and the request filter
 * lists.
 */
public class LaunchingInfo extends ValueObject {
    /**
     * The same type that LaunchingScheduler hands to its listener on each poll.
     */
    private LaunchingStatus status;
    private LaunchingNoticeInfo notice;
    /**
     * sandbox is a primitive, so a missing value reads as false rather than null.
     */
    private boolean sandbox;
    private TcgbStability tcgbStability;
    private String appTypeCode;
    /**
     * The three maps hold untyped values, so callers must check and cast each entry.
     */
    private Map<String, Object> iapIdMap;
    private Map<String, Object> idpInfo;
    private Map<String, Object> config;
    private TcgbInnerCommonIndicator tcgbInnerCommonIndicator;
    private TcgbForceRemoteSettings tcgbForceRemoteSettings;
    private List<String> encryptionInvalidCharacters;
    private List<String> encryptionCheckingKeywords;
    /**
     * Both URLs are plain strings, and nothing here checks that they are well formed.
     */
    private String customerServiceUrl;
    private String communityUrl;

    public LaunchingStatus getStatus() {
        return status;
    }

    public LaunchingNoticeInfo getNotice() {
        return notice;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public TcgbStability getTcgbStability() {
        return tcgbStability;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public Map<String, Object> getIapIdMap() {
        return iapIdMap;
    }

    public Map<String, Object> getIdpInfo() {
        return idpInfo;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public TcgbInnerCommonIndicator getTcgbInnerCommonIndicator() {
        return tcgbInnerCommonIndicator;
    }

    public TcgbForceRemoteSettings getTcgbForceRemoteSettings() {
        return tcgbForceRemoteSettings;
    }

    public List<String> getEncryptionInvalidCharacters() {
        return encryptionInvalidCharacters;
    }

    public List<String> getEncryptionCheckingKeywords() {
        return encryptionCheckingKeywords;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    /**
     * Where the internal report goes: the cynovio logger's app key, and whether it is on.
     */
    public static class TcgbStability extends ValueObject {
        private String appKey;
        private boolean useFlag;

        public String getAppKey() {
            return appKey;
        }

        public boolean isUseFlag() {
            return useFlag;
        }
    }

    /**
     * Follows the same useFlag pattern as TcgbStability and adds a list of optional policy names.
     */
    public static class TcgbInnerCommonIndicator extends ValueObject {
        private List<String> optionalPolicies;
        private boolean useFlag;

        public List<String> getOptionalPolicies() {
            return optionalPolicies;
        }

        public boolean isUseFlag() {
            return useFlag;
        }
    }

    /**
     * Wraps a single Log entry whose policy and reason are plain text; nothing here maps the
     * policy to LogPolicy.
     */
    public static class TcgbForceRemoteSettings extends ValueObject {
        private Log log;

        public Log getLog() {
            return log;
        }

        /**
         * Nested inside TcgbForceRemoteSettings, so callers reach it as
         * getTcgbForceRemoteSettings().getLog(), and either step may return null.
         */
        public static class Log extends ValueObject {
            private String policy;
            private String reason;

            public String getPolicy() {
                return policy;
            }

            public String getReason() {
                return reason;
            }
        }
    }
}
