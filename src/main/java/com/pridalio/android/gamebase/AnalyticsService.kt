package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.ContactStaticWrapper.ContactCallbackBase
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Sends the user's game data, level ups and completed purchases to the gateway (presence API) for
 * the logged-in user. The last game user data is kept and sent again with level ups and purchases.
 */
class AnalyticsService(private val webSocket: GamebaseWebSocket) : ContactCallbackBase {
    private lateinit var configuration: GamebaseConfiguration
    private var internalReport: GamebaseInternalReport? = null
    private var gameUserData: GameUserData? = null

    fun setConfiguration(configuration: GamebaseConfiguration) {
        this.configuration = configuration
    }

    fun setInternalReport(internalReport: GamebaseInternalReport) {
        this.internalReport = internalReport
    }

    fun release() {
        gameUserData = null
    }

    fun setGameUserData(gameUserData: GameUserData) {
        this.gameUserData = gameUserData
        request(UserMetaRequest(gameUserData, baseInfo()), SetGameUserDataCallback())
    }

    /**
     * Without game user data set before, the level up goes with the new level alone.
     */
    fun traceLevelUp(levelUpData: LevelUpData) {
        val userData = gameUserData ?: GameUserData(levelUpData.userLevel)
        request(LevelUpRequest(levelUpData, userData, baseInfo()), SetLevelUpDataCallback())
    }

    fun completePurchase(paymentSeq: String) {
        request(PurchaseRequest(paymentSeq, gameUserData, baseInfo()), PurchaseCompleteCallback())
    }

    private fun baseInfo(): BaseInfo =
        BaseInfo(configuration.appId, configuration.appVersion, configuration.serverApiVersion).apply {
            val launcher = GamebaseCore.getInstance().launcher
            sessionKey = launcher?.getAccessToken()
            userId = launcher?.getUserId()
            idPCode = launcher?.getLastLoggedInProvider()
            thirdIdPCode = launcher?.getLastThirdIdPCode()
        }

    private fun request(request: ApiRequest, callback: RequestCallback) {
        webSocket.request(request) { _, response, exception -> callback.onComplete(response, exception) }
    }

    abstract class RequestCallback {
        abstract fun onComplete(response: ApiResponse?, e: GamebaseException?)
    }
}
