/*
 * Three public boolean flags, set together by the constructor and serialized to JSON through
 * ValueObject's Gson, with the field names as keys.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's push agreement: notifications, advertisements, and advertisements at night.
 */
public class PushConfiguration extends ValueObject {
    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }
}
