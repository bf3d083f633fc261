/*
 * Entry points for every purchase call. Each method passes its call as a block to whenReady, which
 * checks the SDK state and finds the logged-in user id. Only then does the block run with the IAP
 * request manager and that id, and the manager's answer is handed straight to the caller's
 * callback. An activity is resolved by cachedActivity before use. Null configurations are replaced
 * by a default built configuration. Nothing is kept between calls; all state is read from
 * GamebaseCore on each call.
 */
package com.pridalio.android.gamebase.purchase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

/**
 * Checks that Gamebase is initialized and logged in, then runs the purchase call on the core's
 * request manager for the logged-in user. A null activity falls back to the cached one.
 */
internal object PurchaseRequests {
    private const val DOMAIN = "com.pridalio.android.gamebase.purchase.PurchaseRequests"

    /**
     * Checks in a fixed order: a missing manager or an uninitialized core gives error code 1, and
     * only then does an empty or null user id give code 2. With both problems the caller sees code
     * 1. On any error the block never runs and a null callback is skipped.
     */
    private fun <T> whenReady(requestManager: GamebaseToastIap?, callback: GamebaseDataCallback<T?>?,
                              block: (GamebaseToastIap, String) -> Unit) {
        val core = GamebaseCore.getInstance()
        val userId = core.launcher?.getUserId()
        val error = when {
            !core.isInitialized() || requestManager == null ->
                GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Gamebase is not initialized. Please initialize Gamebase first.")
            userId.isNullOrEmpty() ->
                GamebaseError.newErrorWithAppendMessage(DOMAIN, 2, "You did not logged in Gamebase. Please login to Gamebase first.")
            else -> null
        }
        if (error != null) {
            callback?.onCallback(null, error)
            return
        }
        // Both values are non-null here, because each failing case returned above.
        block(requestManager!!, userId!!)
    }

    /**
     * An explicit activity wins, and the core's stored activity is used only when the caller
     * passes null. Both can be null.
     */
    private fun cachedActivity(activity: Activity?): Activity? = activity ?: GamebaseCore.getInstance().activity

    @JvmStatic
    fun requestPurchase(requestManager: GamebaseToastIap?, activity: Activity?, itemSeq: Long,
                        callback: GamebaseDataCallback<PurchasableReceipt?>?) {
        whenReady(requestManager, callback) { iap, userId ->
            val purchaseActivity = cachedActivity(activity)
            // Only the purchase calls reject a missing activity (code 3). The list and status
            // calls pass a null activity on to the manager as it is.
            if (purchaseActivity == null) {
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null"))
                return@whenReady
            }
            // The receipt and error come back as the manager gives them.
            iap.requestPurchase(purchaseActivity, userId, itemSeq) { receipt, e -> callback?.onCallback(receipt, e) }
        }
    }

    @JvmStatic
    fun requestPurchase(requestManager: GamebaseToastIap?, activity: Activity?, productId: String?,
                        payload: String?, callback: GamebaseDataCallback<PurchasableReceipt?>?) {
        whenReady(requestManager, callback) { iap, userId ->
            val purchaseActivity = cachedActivity(activity)
            // The activity is checked first, so when both the activity and productId are missing
            // the message names only "activity".
            if (purchaseActivity == null || productId.isNullOrEmpty()) {
                val name = if (purchaseActivity == null) "activity" else "productId"
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "$name is null or empty"))
                return@whenReady
            }
            iap.requestPurchase(purchaseActivity, userId, productId, payload) { receipt, e -> callback?.onCallback(receipt, e) }
        }
    }

    @JvmStatic
    fun requestItemListPurchasable(requestManager: GamebaseToastIap?, activity: Activity?,
                                   callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
        // The activity may still be null here and is forwarded without a check.
        whenReady(requestManager, callback) { iap, userId ->
            iap.requestItemListPurchasable(cachedActivity(activity), userId) { items, e -> callback?.onCallback(items, e) }
        }
    }

    @JvmStatic
    fun requestItemListAtIAPConsole(requestManager: GamebaseToastIap?, activity: Activity?,
                                    callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
        whenReady(requestManager, callback) { iap, userId ->
            iap.requestItemListAtIAPConsole(cachedActivity(activity), userId) { items, e -> callback?.onCallback(items, e) }
        }
    }

    @JvmStatic
    fun requestItemListOfNotConsumed(requestManager: GamebaseToastIap?, activity: Activity?, configuration: PurchasableConfiguration?,
                                     callback: GamebaseDataCallback<List<PurchasableReceipt?>?>?) {
        // Without a configuration, a default one from
        // PurchasableConfiguration.newBuilder().build() is used.
        whenReady(requestManager, callback) { iap, userId ->
            iap.requestItemListOfNotConsumed(cachedActivity(activity), userId,
                configuration ?: PurchasableConfiguration.newBuilder().build()) { receipts, e -> callback?.onCallback(receipts, e) }
        }
    }

    @JvmStatic
    fun requestActivatedPurchases(requestManager: GamebaseToastIap?, activity: Activity?, configuration: PurchasableConfiguration?,
                                  callback: GamebaseDataCallback<List<PurchasableReceipt?>?>?) {
        // Same default configuration as for the unconsumed items.
        whenReady(requestManager, callback) { iap, userId ->
            iap.requestActivatedPurchases(cachedActivity(activity), userId,
                configuration ?: PurchasableConfiguration.newBuilder().build()) { receipts, e -> callback?.onCallback(receipts, e) }
        }
    }

    @JvmStatic
    fun requestSubscriptionsStatus(requestManager: GamebaseToastIap?, activity: Activity?, configuration: PurchasableConfiguration?,
                                   callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus?>?>) {
        // This callback parameter is non-null in its type, so it is called without a null check.
        // whenReady still takes it as nullable.
        whenReady(requestManager, callback) { iap, userId ->
            iap.requestSubscriptionsStatus(cachedActivity(activity), userId,
                configuration ?: PurchasableConfiguration.newBuilder().build()) { statuses, e -> callback.onCallback(statuses, e) }
        }
    }

    @JvmStatic
    fun requestRetryTransaction(requestManager: GamebaseToastIap?, activity: Activity?,
                                callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>?) {
        // Retry runs for the logged-in user only; its result is forwarded unchanged.
        whenReady(requestManager, callback) { iap, userId ->
            iap.requestRetryTransaction(cachedActivity(activity), userId) { result, e -> callback?.onCallback(result, e) }
        }
    }
}
