/*
 * Guards each terms call before it reaches the terms module. When the module is null, the callback
 * gets a fresh error from DOMAIN with code 1 instead of a call, and the two boolean queries answer
 * false. Otherwise the call goes to the module unchanged, with its callback, so results and later
 * errors come from the module.
 */
package com.pridalio.android.gamebase.termscore

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * Hands the terms calls to the terms module, or reports that there is none yet.
 */
internal object TermsCore {
    private const val DOMAIN = "com.pridalio.android.gamebase.termscore.TermsCore"

    /**
     * A null callback is allowed; the guard then returns without reporting anything.
     */
    fun queryTerms(terms: GamebaseTerms?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        if (terms == null) {
            callback?.onCallback(null, notInitialized())
            return
        }
        terms.queryTerms(callback)
    }

    fun showTerms(
        terms: GamebaseTerms?,
        activity: Activity?,
        configuration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        if (terms == null) {
            callback?.onCallback(null, notInitialized())
            return
        }
        // The activity is checked only after the module, so with both null the error is the
        // not-initialized one, code 1, and not code 3.
        if (activity == null) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null"))
            return
        }
        terms.showTerms(activity, configuration, callback)
    }

    fun updateTerms(terms: GamebaseTerms?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
        if (terms == null) {
            callback?.onCallback(notInitialized())
            return
        }
        terms.updateTerms(configuration, callback)
    }

    /**
     * A missing module reads as not agreed, the same answer as a user who has not agreed.
     */
    fun isAgreedToTerms(terms: GamebaseTerms?): Boolean = terms?.isAgreedToTerms ?: false

    fun isShowingTermsView(terms: GamebaseTerms?): Boolean = terms?.isShowingTermsView ?: false

    /**
     * Each call builds a new error with the same domain, code and message.
     */
    private fun notInitialized() = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "terms is not initialized")
}
