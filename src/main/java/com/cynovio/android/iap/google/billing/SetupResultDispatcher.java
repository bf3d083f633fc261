package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.MainThreadRunner;

/**
 * 결제 서비스 연결 결과를 UI 스레드를 통해 전송하는 클래스
 */
class SetupResultDispatcher implements GoogleBillingClient.ResultCallback {
    /**
     * 결제 서비스 연결 결과를 UI 스레드를 통해 전송하는 클래스의 생성자
     *
     * @param listener 결제 서비스 연결 리스너
     */
    SetupResultDispatcher(GoogleBillingClient client, BillingClient.SetupFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * connect may answer synchronously or from a Play callback; posting moves onSetupFinished onto
     * the main thread either way.
     */
    @Override
    public void onResult(final BillingResult result) {
        // 결제 서비스 연결 결과를 UI 스레드를 통해 전송
        MainThreadRunner.post(new SetupResultRunnable(this, result));
    }

    /**
     * UI 스레드를 통해 수신한 결제 서비스 연결 결과를 처리할 Runnable 클래스
     */
    static class SetupResultRunnable implements Runnable {
        /**
         * UI 스레드를 통해 수신한 결제 서비스 연결 결과를 처리할 Runnable의 생성자
         *
         * @param dispatcher 결제 서비스 연결 결과 전달 클래스
         * @param result     구글 결제 결과
         */
        SetupResultRunnable(SetupResultDispatcher dispatcher, BillingResult result) {
            this.dispatcher = dispatcher;
            this.result = result;
        }

        @Override
        public void run() {
            // The listener is read when the task runs on the main thread; a null listener throws
            // there, not in startSetup.
            dispatcher.listener.onSetupFinished(result);
        }

        final SetupResultDispatcher dispatcher;
        final BillingResult result;
    }

    /**
     * The only state kept. The client passed to the constructor is not stored.
     */
    final BillingClient.SetupFinishedListener listener;
}
