/*
 * Holds the settings passed to Gamebase.initialize: app ID, app version, store code, display
 * language, popup flags, engine, server API version, zone, push type and server URL. The nested
 * Builder collects them, checking required strings in its constructors and dropping an empty push
 * type or an invalid zone, and build copies every field into a new configuration. App ID and
 * version are final once built, and the popup flags are copied into a new UIPopupConfiguration.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;
import com.pridalio.android.gamebase.utils.LanguageUtil;
import com.pridalio.android.gamebase.utils.StringUtil;

public class GamebaseConfiguration extends ValueObject {
    private static final String TAG = "GamebaseConfiguration";

    /**
     * Builders start with these two values unless setZoneType succeeds; nothing shown here changes
     * the server API version from its default.
     */
    private static final String DEFAULT_SERVER_API_VERSION = "v1.3.4";
    private static final String DEFAULT_SERVICE_ZONE = "real";

    private final String mAppId;
    private final String mAppVersion;
    private String mStoreCode;
    private String mDisplayLanguage;
    private UIPopupConfiguration mUIPopupConfiguration;
    private String mGameEngine;
    private String mServerApiVersion;
    private String mZoneType;
    private String mPushType;
    private String mServerUrl;

    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * An empty or null language falls back to LanguageUtil's default. For example, a language set
     * to "" makes this method return that default code, not "".
     */
    public String getDisplayLanguageCode() {
        if (mDisplayLanguage != null && !mDisplayLanguage.isEmpty()) {
            return mDisplayLanguage;
        }

        return LanguageUtil.getDefaultLanguageCode();
    }

    String getGameEngine() {
        return mGameEngine;
    }

    @Deprecated
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    @Deprecated
    public String getZoneType() {
        return mZoneType;
    }

    String getPushType() {
        return mPushType;
    }

    String getServerUrl() {
        return mServerUrl;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    /**
     * Private, so build is the only way to make an instance; each field is read from the Builder
     * at that moment.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        mStoreCode = builder.mStoreCode;
        // The flags are copied, so a later enablePopup on the same Builder leaves this one as built.
        mUIPopupConfiguration = new UIPopupConfiguration();
        mUIPopupConfiguration.enablePopup = builder.mUIPopupConfiguration.enablePopup;
        mUIPopupConfiguration.enableBanPopup = builder.mUIPopupConfiguration.enableBanPopup;
        mUIPopupConfiguration.enableLaunchingStatusPopup = builder.mUIPopupConfiguration.enableLaunchingStatusPopup;
        mDisplayLanguage = builder.mDisplayLanguage;
        mGameEngine = builder.mGameEngine;
        mServerApiVersion = builder.mServerApiVersion;
        mZoneType = builder.mZoneType;
        mPushType = builder.mPushType;
        mServerUrl = builder.mServerUrl;
    }

    public static class Builder {
        private String mAppId;
        private String mAppVersion;
        private String mDisplayLanguage;
        /**
         * Store "GG", engine "NATIVE" and push "NONE" remain unless a setter or the three-argument
         * constructor replaces them.
         */
        private String mStoreCode = "GG";
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();
        private String mGameEngine = "NATIVE";
        protected String mServerApiVersion = DEFAULT_SERVER_API_VERSION;
        protected String mZoneType = DEFAULT_SERVICE_ZONE;
        protected String mPushType = "NONE";
        protected String mServerUrl;

        @Deprecated
        public Builder(String appId, String appVersion) {
            // Both required strings are checked before any field is set, so a failing check leaves
            // no partly filled Builder behind.
            Preconditions.checkNotEmpty(appId, "AppId");
            Preconditions.checkNotEmpty(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * newBuilder uses this constructor, which also checks storeCode; the deprecated public one
         * keeps the "GG" default instead.
         */
        protected Builder(String appId, String appVersion, String storeCode) {
            Preconditions.checkNotEmpty(appId, "AppId");
            Preconditions.checkNotEmpty(appVersion, "AppVersion");
            Preconditions.checkNotEmpty(storeCode, "StoreCode");

            mAppId = appId;
            mAppVersion = appVersion;
            mStoreCode = storeCode;
        }

        @Deprecated
        public Builder setStoreCode(String storeCode) {
            // Unlike the constructor, this stores any value, including null or empty.
            mStoreCode = storeCode;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            mDisplayLanguage = displayLanguageCode;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            mUIPopupConfiguration.enablePopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enableBanPopup) {
            mUIPopupConfiguration.enableBanPopup = enableBanPopup;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enableLaunchingStatusPopup) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        public Builder setPushType(String pushType) {
            // An empty or null push type is ignored, so setPushType("") leaves "NONE" or the last
            // valid value in place.
            if (StringUtil.isEmpty(pushType)) {
                return this;
            }

            mPushType = pushType;
            return this;
        }

        @Deprecated
        public Builder setZoneType(String zoneType) {
            // An invalid zone is logged and dropped, so for an invalid value mZoneType stays
            // "real" or the last valid zone.
            if (!GamebaseParameterErrors.ZoneTypeValidator.isValid(zoneType)) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See " +
                        GamebaseParameterErrors.ZoneTypeValidator.class.getCanonicalName());
                return this;
            }

            mZoneType = zoneType;
            return this;
        }

        public GamebaseConfiguration build() {
            // Each call makes a new configuration, so one Builder can produce several, each
            // keeping the values it had when built.
            return new GamebaseConfiguration(this);
        }
    }
}
