/*
 * The same three flags as PushConfiguration, held in public mutable fields and serialized through
 * ValueObject with the field names as JSON keys. GamebasePushTokenInfo nests it as its agreement.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The agreement registered with a push token.
 */
public class GamebasePushAgreement extends ValueObject {
    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;

    public GamebasePushAgreement(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }
}
