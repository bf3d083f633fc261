package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Mobill error: the server's result code and message, or one of the client's own codes.
 */
public class MobillErrorCode {
    static final MobillErrorCode UNKNOWN_ERROR = new MobillErrorCode(1000, "Unknown error.", null);
    static final MobillErrorCode NETWORK_ERROR = new MobillErrorCode(1001, "Network error.", null);

    private final int code;
    private final String message;
    @Nullable
    private final Throwable cause;

    MobillErrorCode(int code, String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * An unknown error named by the sub-code; the sub-cause is only described in the message.
     */
    static MobillErrorCode create(String subcode, Throwable subcause) {
        return new MobillErrorCode(UNKNOWN_ERROR.code, UNKNOWN_ERROR.message + " (" + subcode + ": " + subcause + ")", null);
    }

    /**
     * Like create, but keeps the sub-cause as the cause.
     */
    static MobillErrorCode createWithCause(String subcode, Throwable subcause) {
        return new MobillErrorCode(UNKNOWN_ERROR.code, UNKNOWN_ERROR.message + " (" + subcode + ")", subcause);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    @Override
    public String toString() {
        return code + ": " + message;
    }
}
