/*
 * Carries a MobillErrorCode. The exception message is the code's "code: message" text and the
 * cause is the code's cause, so errors built by createWithCause keep the underlying exception.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

public class MobillException extends Exception {
    private static final long serialVersionUID = 2275083187645910231L;

    private final MobillErrorCode errorCode;

    public MobillException(@NonNull MobillErrorCode errorCode) {
        super(errorCode.toString(), errorCode.getCause());
        this.errorCode = errorCode;
    }

    @NonNull
    public MobillErrorCode getErrorCode() {
        return errorCode;
    }
}
