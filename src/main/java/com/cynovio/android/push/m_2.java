package com.cynovio.android.push;

import java.util.Date;

/**
 * A device token as the push server keeps it: its push type, owner, device locale and agreement.
 */
public class m_2 {
    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String timeZone;
    private final Date updateDateTime;
    private final String language;
    private final b agreement;

    public m_2(String pushType, String token, String userId, String country, String timeZone,
               Date updateDateTime, String language, b agreement) {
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
    public Date a() {
        return updateDateTime;
    }

    /** The device's country code. */
    public String c() {
        return country;
    }

    /** The device's language code. */
    public String d() {
        return language;
    }

    /** The push type, e.g. "FCM". */
    public String e() {
        return pushType;
    }

    /** The device's time zone id. */
    public String f() {
        return timeZone;
    }

    /** The device token. */
    public String g() {
        return token;
    }

    /** The user the token is registered for. */
    public String h() {
        return userId;
    }

    public b getAgreement() {
        return agreement;
    }
}
