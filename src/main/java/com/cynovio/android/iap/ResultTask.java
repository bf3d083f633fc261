package com.cynovio.android.iap;

import com.cynovio.android.callback.ResultCallback;

import java.util.concurrent.Callable;

/**
 * IAP SDK Task 객체로, 실행한 결과를 콜백 리스너로 전달합니다.
 *
 * @param <T> Task 실행 결과 데이터 유형
 */
public abstract class ResultTask<T> implements Callable<T> {

    /**
     * 작업을 수행하고 결과를 반환합니다.
     *
     * @return 수행 결과
     * @throws IapException 작업 수행에 실패한 경우
     * @see Callable#call()
     */
    public abstract T call() throws IapException;

    /**
     * 작업을 실행하고 결과를 콜백 리스너로 전달합니다.
     * <p>
     * 작업이 실패하면 {@link IapException}이 가진 {@link IapResult}와 {@code null}을 전달합니다.
     * </p>
     *
     * @param callback 실행 결과를 전달받을 콜백 리스너
     */
    public void deliverResult(ResultCallback<IapResult, T> callback) {
        // call() runs on the current thread. Only IapException is caught; an unchecked exception
        // from call() propagates and the callback is not invoked.
        try {
            callback.onResult(IapStatus.SUCCESS, call());
        } catch (IapException exception) {
            callback.onResult(exception.getResult(), null);
        }
    }

}
