package com.cynovio.android.iap.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.MainThreadRunner;

/**
 * 구글 결제창 표시를 UI 스레드를 통해 전송하는 클래스
 */
class LaunchFlowCallback implements GoogleBillingClient.ResultCallback {
    /**
     * 구글 결제창 표시를 UI 스레드를 통해 전송하는 클래스의 생성자
     *
     * @param client     구글 결제 클라이언트
     * @param activity   결제 창을 띄울 엑티비티 객체
     * @param parameters 결제 파라미터 객체
     */
    LaunchFlowCallback(GoogleBillingClient client, Activity activity, BillingFlowParams parameters) {
        this.client = client;
        // The Activity is referenced until the posted task runs.
        this.activity = activity;
        this.params = parameters;
    }

    @Override
    public void onResult(BillingResult result) {
        // Failures go straight to dispatchPurchaseUpdate with null purchases, bypassing the filter
        // in onPurchasesUpdated, so the listener always hears of them.
        if (BillingResultUtils.isFailure(result)) {
            client.dispatchPurchaseUpdate(result, null);
            return;
        }

        if (client.billingClient == null) {
            client.dispatchPurchaseUpdate(BillingResultConstants.CLIENT_NULL, null);
            return;
        }

        // 결제창 표시를 UI 스레드를 통해 전송
        MainThreadRunner.post(new LaunchFlowRunnable(this));
    }

    /**
     * UI 스레드에서 실제 결제 창을 띄우는 메소드를 사용하기 위한 클래스
     */
    static class LaunchFlowRunnable implements Runnable {
        /**
         * UI 스레드에서 실제 결제 창을 띄우는 LaunchFlowRunnable 의 생성자
         *
         * @param callback 결제창 표시를 UI 스레드를 통해 전송하는 클래스
         */
        LaunchFlowRunnable(LaunchFlowCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // billingClient is read when the task runs, not when it was posted, so this uses
            // whichever client is current on the main thread at that moment.
            com.android.billingclient.api.BillingClient client = callback.client.billingClient;
            BillingResult result = client.launchBillingFlow(callback.activity, callback.params);
            // A flow that does not start (e.g. an item already owned) gets no purchase update from
            // Play, so its failure is dispatched here.
            if (BillingResultUtils.isFailure(result)) {
                callback.client.dispatchPurchaseUpdate(result, null);
            }
        }

        final LaunchFlowCallback callback;
    }

    final GoogleBillingClient client;
    final Activity activity;
    final BillingFlowParams params;
}
