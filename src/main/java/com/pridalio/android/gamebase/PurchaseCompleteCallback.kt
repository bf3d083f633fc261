/*
 * Logs warnings when a purchase-complete analytics request ends badly. onComplete forwards to
 * reportPurchaseFailure, which checks the exception and the response separately, so one call can
 * log both. A null response with no exception logs nothing.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ApiResponse

class PurchaseCompleteCallback internal constructor() : AnalyticsService.RequestCallback() {
    override fun onComplete(response: ApiResponse?, e: GamebaseException?) {
        reportPurchaseFailure(response, e)
    }

    /**
     * It is public, so it can also be called directly without going through onComplete.
     */
    fun reportPurchaseFailure(response: ApiResponse?, e: GamebaseException?) {
        if (e != null) {
            Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.")
            Logger.w("GamebaseAnalytics", e.toString())
        }

        if (response != null && !response.isSuccess()) {
            Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.")
            Logger.w("GamebaseAnalytics", response.description())
        }
    }
}
