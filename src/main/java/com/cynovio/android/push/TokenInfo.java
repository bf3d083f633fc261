package com.cynovio.android.push;

import java.util.Date;

/**
 * A device token as the push server keeps it: its push type, owner, device locale and agreement.
 */
public class TokenInfo {
    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String timeZone;
    private final Date updateDateTime;
    private final String language;
    private final PushAgreement agreement;

    public TokenInfo(String pushType, String token, String userId, String country, String timeZone,
               Date updateDateTime, String language, PushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.timeZone = timeZone;
        this.updateDateTime = updateDateTime;
        this.language = language;
        this.agreement = agreement;
    }

    /** When the token was registered last. */
    public Date getUpdateDateTime() {
        return updateDateTime;
    }

    /** The device's country code. */
    public String getCountry() {
        return country;
    }

    /** The device's language code. */
    public String getLanguage() {
        return language;
    }

    /** The push type, e.g. "FCM". */
    public String getPushType() {
        return pushType;
    }

    /** The device's time zone id. */
    public String getTimeZone() {
        return timeZone;
    }

    /** The device token. */
    public String getToken() {
        return token;
    }

    /** The user the token is registered for. */
    public String getUserId() {
        return userId;
    }

    public PushAgreement getAgreement() {
        return agreement;
    }
}
