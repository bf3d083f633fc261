/*
 * Shared MobillException instances for unknown and network errors, plus two factories that wrap a
 * subcode and cause through the matching MobillErrorCode factory.
 */
package com.cynovio.android.iap.mobill;

class MobillExceptions {
    /**
     * Each is created once when the class loads and then shared, so its stack trace points at that
     * initialization rather than at where it is thrown.
     */
    static final MobillException unknownError = new MobillException(MobillErrorCode.UNKNOWN_ERROR);
    static final MobillException networkError = new MobillException(MobillErrorCode.NETWORK_ERROR);

    static MobillException create(String subcode, Throwable subcause) {
        return new MobillException(MobillErrorCode.create(subcode, subcause));
    }

    static MobillException createWithCause(String subcode, Throwable subcause) {
        return new MobillException(MobillErrorCode.createWithCause(subcode, subcause));
    }
}
