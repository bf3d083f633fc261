/*
 * Logs warnings when a set-game-user-data analytics request ends badly. The exception and an
 * unsuccessful response are checked separately, so one call can log both, while a null response
 * with no exception logs nothing.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ApiResponse

class SetGameUserDataCallback internal constructor() : AnalyticsService.RequestCallback() {
    override fun onComplete(response: ApiResponse?, exception: GamebaseException?) {
        if (exception != null) {
            Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.")
            Logger.w("GamebaseAnalytics", exception.toString())
        }

        if (response != null && !response.isSuccess()) {
            Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.")
            Logger.w("GamebaseAnalytics", response.description())
        }
    }
}
