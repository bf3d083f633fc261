package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * 결제 작업 결과 대기용 객체.
 *
 * @param <T> 작업 결과 타입
 */
class ResultWaiter<T> {
    /**
     * 결제 작업 결과 대기용 객체 생성자.
     */
    ResultWaiter() {
        // A timeout of zero makes Object.wait block until setResult notifies, with no time limit.
        this(0);
    }

    /**
     * 결제 작업 결과 대기용 객체 생성자.
     *
     * @param timeoutMs 타임아웃 시간
     */
    ResultWaiter(long timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    /**
     * 결제 작업 완료를 기다리고, 결과를 리턴한다.
     *
     * @return 결제 작업 결과
     * @throws BillingException     결제 작업 실패
     * @throws InterruptedException 인터럽트 발생
     */
    T awaitResult() throws BillingException, InterruptedException {
        // The null check runs under the lock, so a result delivered before this call is returned
        // without waiting.
        synchronized (mLock) {
            // A wakeup before the result and before the timeout waits again for the time left.
            final long deadline = System.currentTimeMillis() + mTimeoutMs;
            // 결과를 받아 놓았는지 확인
            while (mResult == null) {
                final long waitMs = mTimeoutMs == 0 ? 0 : deadline - System.currentTimeMillis();
                if (mTimeoutMs != 0 && waitMs <= 0) {
                    break;
                }
                // 기다린다...
                mLock.wait(waitMs);
            }
        }

        // 기다린 결과가 정상인지 검사
        if (mResult == null) {
            // Reached when the wait ends with no result delivered, such as after a nonzero timeout
            // elapses.
            throw new BillingException(BillingResultConstants.NO_RESPONSE);
        } else if (BillingResultUtils.isFailure(mResult)) {
            throw new BillingException(mResult);
        }

        return mValue;
    }

    /**
     * 결제 작업 결과를 수신한다.
     *
     * @param result 결제 작업 결과
     * @param value  작업 결과 데이터
     */
    void setResult(BillingResult result, T value) {
        synchronized (mLock) {
            mResult = result;
            mValue = value;
            mLock.notifyAll();
        }
    }

    private final Object mLock = new Object();
    private final long mTimeoutMs;
    private T mValue;
    private BillingResult mResult;
}
