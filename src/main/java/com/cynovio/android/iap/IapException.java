/*
 * Checked exception that carries an IapResult. Its message is the result's code and message joined
 * as "code: message", and its cause is the result's cause.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * 실패한 IAP 작업의 결과를 담은 예외입니다.
 */
public class IapException extends Exception {

    private static final long serialVersionUID = 4581187731623094402L;

    private final IapResult result;

    public IapException(@NonNull IapResult result) {
        super(result.getCode() + ": " + result.getMessage(), result.getCause());
        this.result = result;
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }
}
