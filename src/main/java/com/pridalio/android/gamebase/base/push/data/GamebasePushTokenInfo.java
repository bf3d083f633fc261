/*
 * A plain holder whose constructor copies all eight values into public fields without checks, so
 * any of them may be null. Gson serialization through ValueObject nests the agreement as a JSON
 * object under "agreement". registeredDateTime is kept as text and not parsed.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A registered push token: its push type, owner, device locale, registration time and agreement.
 */
public class GamebasePushTokenInfo extends ValueObject {
    public String pushType;
    public String token;
    public String userId;
    public String deviceCountryCode;
    public String timezone;
    public String registeredDateTime;
    public String languageCode;
    public GamebasePushAgreement agreement;

    public GamebasePushTokenInfo(String pushType, String token, String userId, String deviceCountryCode,
                                 String timezone, String registeredDateTime, String languageCode,
                                 GamebasePushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.deviceCountryCode = deviceCountryCode;
        this.timezone = timezone;
        this.registeredDateTime = registeredDateTime;
        this.languageCode = languageCode;
        this.agreement = agreement;
    }
}
