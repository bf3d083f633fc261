/*
 * Logs warnings when a level-up analytics request ends badly. onComplete forwards to
 * reportLevelUpFailure, which checks the exception and the response separately, so both can be
 * logged for one call.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ApiResponse

class SetLevelUpDataCallback internal constructor() : AnalyticsService.RequestCallback() {
    override fun onComplete(response: ApiResponse?, exception: GamebaseException?) {
        reportLevelUpFailure(response, exception)
    }

    /**
     * A null response counts as no failure here, so with a null exception as well, nothing is
     * logged.
     */
    fun reportLevelUpFailure(response: ApiResponse?, exception: GamebaseException?) {
        if (exception != null) {
            Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.")
            Logger.w("GamebaseAnalytics", exception.toString())
        }

        if (response != null && !response.isSuccess()) {
            Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.")
            Logger.w("GamebaseAnalytics", response.description())
        }
    }
}
