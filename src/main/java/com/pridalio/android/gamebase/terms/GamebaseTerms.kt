/*
 * Handles terms of service through gateway requests made by request. showTerms queries the current
 * terms and skips the page when they match the stored sequence and version. Otherwise it loads the
 * page address and opens it in a web view, and an agree link there calls updateTerms. updateTerms
 * stores the sequence and version in preferences at once. Before login it keeps the payload for
 * onTokenUpdate to send once a token arrives; sendUpdate clears it after the server accepts it.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.ContactStaticWrapper
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseErrorFactory
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.PreferenceKeys
import com.pridalio.android.gamebase.ResponseCallback
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.webview.CustomUri
import org.json.JSONObject

/**
 * Terms of service over the gateway: queryTerms, getTermsContents (the address of the terms page)
 * and updateTerms. The agreed terms are kept in preferences; an agreement made before login is
 * kept as termsUpdatePayload and sent once a user logs in.
 */
internal class GamebaseTerms(
    private val webSocket: GamebaseWebSocket,
    private var termsSeq: Int,
    private var termsVersion: String?,
    private var termsUpdatePayload: String?,
) : ContactStaticWrapper.AuthTokenCallback, LaunchingInfoUpdateListener {
    /**
     * Set by onTokenUpdate. While null, request sends no access token or user id, and updateTerms
     * only stores the payload.
     */
    private var authToken: AuthToken? = null

    /**
     * Volatile, so a read from another thread sees the latest value.
     */
    @Volatile
    var isShowingTermsView = false
        private set

    /**
     * A negative sequence means no terms were agreed: -1 gives false, 0 gives true.
     */
    val isAgreedToTerms: Boolean
        get() = termsSeq >= 0

    /**
     * The terms report nothing of their own.
     */
    fun setInternalReport(report: GamebaseInternalReport) {
    }

    /**
     * Only clears the flag; the stored agreement and any pending payload stay.
     */
    fun release() {
        isShowingTermsView = false
    }

    /**
     * The terms are asked for when shown, so the launching info holds nothing for them.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * A new token with a pending payload sends it. The result is only logged, because no caller
     * waits for it.
     */
    override fun onTokenUpdate(authToken: AuthToken?, providerName: String?, thirdIdPCode: String?) {
        this.authToken = authToken
        val payload = termsUpdatePayload
        if (authToken != null && payload != null) {
            sendUpdate(payload) { e -> Logger.d(TAG, "updateTerms after login : $e") }
        }
    }

    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        // A reply body is parsed into the result; on error the callback gets null data.
        request("queryTerms", null) { body, e ->
            callback?.onCallback(body?.let { ValueObject.fromJson(it, GamebaseQueryTermsResult::class.java) }, e)
        }
    }

    /**
     * Without forceShow, terms the user has already agreed to are not shown and the callback gets
     * no data. A page link gamebase://terms?agreed=1,2 agrees to those contents; closing the page
     * without it leaves the callback with no data either.
     */
    fun showTerms(
        activity: Activity,
        configuration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        // Each call queries the server first, so the comparison below uses the current terms.
        queryTerms { result, queryError ->
            if (result == null) {
                callback?.onCallback(null, queryError)
                return@queryTerms
            }
            // With a null configuration, forceShow counts as false. Stored seq 3 and version "1.0"
            // against a server answer of 3 and "1.0" skips the page and calls back with null data
            // and no error.
            if (configuration?.isForceShow != true && result.termsSeq == termsSeq && result.termsVersion == termsVersion) {
                callback?.onCallback(null, null)
                return@queryTerms
            }
            request("getTermsContents", null) { body, contentsError ->
                val url = body?.let { JSONObject(it).optString("url") }
                // A failed request gives no body and so no url, and its own error is reported. A
                // reply without url gives the empty string from optString, and then error 8999.
                if (url.isNullOrEmpty()) {
                    callback?.onCallback(null, contentsError ?: GamebaseError.newErrorWithAppendMessage(DOMAIN, 8999, "terms url is empty"))
                    return@request
                }
                // Set by the agree link, so the close handler does not call back a second time
                // after an agreement.
                var agreed = false
                // Set before the web view opens and cleared when the page closes or is agreed to.
                isShowingTermsView = true
                WebViewStaticWrapper.showWebView(activity, url, null, { _ ->
                    isShowingTermsView = false
                    if (!agreed) {
                        callback?.onCallback(null, null)
                    }
                }, listOf(AGREE_SCHEME)) { agreeUrl, _ ->
                    agreed = true
                    isShowingTermsView = false
                    val seqs = CustomUri(agreeUrl).queryParameters["agreed"].orEmpty().split(",")
                    // Every content the query returned is listed: with agreed=1,2, seq 3 is sent
                    // as not agreed.
                    val update = GamebaseUpdateTermsConfiguration(result.termsSeq, result.termsVersion,
                        result.contents.map { GamebaseTermsContent(it.termsContentSeq, it.termsContentSeq.toString() in seqs) })
                    // The callback gets the update's JSON together with updateTerms' error. Before
                    // login that error is null, because sending waits.
                    updateTerms(update) { e -> callback?.onCallback(GamebaseDataContainer(update.toJsonString()), e) }
                }
            }
        }
    }

    /**
     * The agreement is saved at once; before login it is sent after the next login.
     */
    fun updateTerms(configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
        // A null configuration changes nothing and gives error code 3.
        if (configuration == null) {
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "configuration is null"))
            return
        }
        // Stored before and regardless of the server's answer, so a later showTerms with the same
        // terms skips the page even if sending fails.
        termsSeq = configuration.termsSeq
        termsVersion = configuration.termsVersion
        PreferencesUtil.putInt(PreferenceKeys.termsSequenceName, termsSeq)
        PreferencesUtil.putString(PreferenceKeys.termsVersionName, termsVersion)

        val payload = configuration.toJsonString()
        // Before login the payload is persisted and success is reported at once. onTokenUpdate
        // sends it later.
        if (authToken == null) {
            termsUpdatePayload = payload
            PreferencesUtil.putString(PreferenceKeys.termsUpdatePayloadName, payload)
            callback?.onCallback(null)
            return
        }
        sendUpdate(payload, callback)
    }

    private fun sendUpdate(payload: String, callback: GamebaseCallback?) {
        // The payload is cleared only on success, so a failed send leaves it to be retried at the
        // next token update.
        request("updateTerms", payload) { _, e ->
            if (e == null) {
                termsUpdatePayload = null
                PreferencesUtil.remove(PreferenceKeys.termsUpdatePayloadName)
            }
            callback?.onCallback(e)
        }
    }

    /**
     * Sends apiId with the logged-in user, if any, and the JSON payload, and hands on the reply
     * body or the error.
     */
    private fun request(apiId: String, payload: String?, callback: (String?, GamebaseException?) -> Unit) {
        val systemInfo = GamebaseSystemInfo.getInstance()
        // The access token and user id are added only when a token is known.
        val request = ApiRequest(PRODUCT_ID, apiId, systemInfo.serverApiVersion, systemInfo.appId, authToken?.accessToken, 5)
        authToken?.let { request.putParameter("userId", it.userId) }
        // Each top-level key of the JSON payload becomes one payload entry of the request.
        payload?.let { JsonUtil.toMap(it).forEach { (key, value) -> request.putPayload(key, value) } }
        webSocket.request(request, ResponseCallback { _, response, exception ->
            val error = GamebaseErrorFactory.fromResult(response, exception, DOMAIN, apiId)
            // The body is passed on only when GamebaseErrorFactory finds no error, so the callback
            // never gets both a body and an error.
            callback(if (error == null) response?.getResponseBody() else null, error)
        })
    }

    companion object {
        private const val TAG = "GamebaseTerms"
        private const val DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms"
        private const val PRODUCT_ID = "gamebase"
        private const val AGREE_SCHEME = "gamebase://terms"
    }
}
