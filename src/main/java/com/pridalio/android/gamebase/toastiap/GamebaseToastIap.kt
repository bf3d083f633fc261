/*
 * Connects the SDK's purchase API to a registry of IAP stores built from the configuration.
 * initialize creates the registry and sets up each store, and each later call picks the store of
 * the current storeCode, gives it the user id and runs inside call, which turns a thrown exception
 * into a callback error. Product ids are mapped to store item ids through iapIdMap on the way in,
 * and back through productIdByItemId and fillProductInfo on the way out. A purchase keeps its
 * callback in purchaseCallback until the shared purchaseListener answers it, which also reports
 * the payment to the session module.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.cynovio.android.iap.IapErrors
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapStatus
import com.pridalio.android.gamebase.AnalyticsService
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.PurchaseProductInfo
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.store.IapStore
import com.pridalio.android.gamebase.purchase.toastiap.store.ProductDetailsListener
import com.pridalio.android.gamebase.purchase.toastiap.store.PurchaseListener
import com.pridalio.android.gamebase.purchase.toastiap.store.PurchasesListener
import com.pridalio.android.gamebase.purchase.toastiap.store.StoreRegistry
import com.pridalio.android.gamebase.purchase.toastiap.store.toGamebaseException
import org.json.JSONObject

/**
 * Gamebase purchases on the cynovio IAP stores: Gamebase product ids become store item ids through
 * launching's iapIdMap, and a paid purchase is reported to the gateway as completePurchase.
 */
class GamebaseToastIap(
    private val activity: Activity,
    webSocket: GamebaseWebSocket,
    private val configuration: GamebaseToastIapConfiguration
) : GamebaseSystemInfo.OnSystemInfoListener {
    /**
     * Starts as the configuration's store code and follows onSystemInfoChanged; only calls made
     * after a change use the new store.
     */
    private var storeCode: String = configuration.storeCode
    private var storeRegistry: StoreRegistry? = null
    private var sessionModule: AnalyticsService? = null
    private var internalReport: GamebaseInternalReport? = null
    /**
     * The callback of the running purchase; non-null marks a purchase in progress, and
     * purchaseListener clears it before answering.
     */
    private var purchaseCallback: GamebaseDataCallback<PurchasableReceipt?>? = null

    /**
     * One listener for every store: it takes the pending callback and clears it first, so the next
     * purchase may start even while this one is still being answered.
     */
    private val purchaseListener = PurchaseListener { storeCode, results ->
        val callback = purchaseCallback
        purchaseCallback = null
        // Only the first result of the list is read.
        val result = results.firstOrNull() ?: return@PurchaseListener
        val receipt = result.receipt
        // A result without a receipt is handled as a failure and reported with the result's own
        // error.
        if (result.isFailure || receipt == null) {
            Logger.w(TAG, "The purchase in the store($storeCode) failed: $result")
            callback?.onCallback(null, result.toGamebaseException(DOMAIN))
            return@PurchaseListener
        }
        // The receipt gets its product id and user id filled before the session module gets its
        // paymentSeq, and completePurchase runs before the game's callback.
        fillProductInfo(receipt, receipt.userId)
        sessionModule?.completePurchase(receipt.paymentSeq)
        callback?.onCallback(receipt, null)
    }

    /**
     * Sets up every store of the registry; a store that fails to set up only logs, and its calls
     * then fail with the store's error.
     */
    fun initialize(): GamebaseException? {
        val registry = StoreRegistry.create(configuration)
        storeRegistry = registry
        // Setup failures are only logged, so initialize returns null whatever each store reports.
        for (store in registry.storeList) {
            store.setListener(purchaseListener)
            store.initialize(activity, configuration.isDebug) { storeCode, result, cause ->
                if (result.isFailure) {
                    Logger.w(TAG, "The store($storeCode) is not initialized: $result", cause)
                }
            }
        }
        return null
    }

    /**
     * A store code set later (Gamebase.Purchase.setStoreCode) picks the store of the later calls.
     */
    override fun onSystemInfoChanged(key: String?, value: Any?) {
        // Other keys, and a storeCode value that is not a String, are ignored.
        if (key == "storeCode" && value is String) {
            storeCode = value
        }
    }

    fun setSessionModule(sessionModule: AnalyticsService) {
        this.sessionModule = sessionModule
    }

    fun setInternalReport(internalReport: GamebaseInternalReport) {
        this.internalReport = internalReport
    }

    fun release() {
        // Disposes every store and drops the pending purchase callback without calling it; store
        // calls then fail until initialize runs again.
        storeRegistry?.storeList?.forEach { it.dispose() }
        storeRegistry = null
        purchaseCallback = null
    }

    /**
     * Throws GbIapServiceNotInitException before initialize, after release, or when getStore
     * returns null for storeCode; call turns that into the callback's error.
     */
    private fun store(userId: String): IapStore {
        val store = storeRegistry?.getStore(storeCode)
            ?: throw GbIapServiceNotInitException("The in-app purchase is not initialized.")
        // The user id is set on the shared store before each call, so the store acts for the user
        // of the latest call.
        store.setUserId(userId)
        return store
    }

    /**
     * Runs a store call; a store that is not initialized throws, and that reaches the callback as
     * the store's error.
     */
    private inline fun <T> call(callback: GamebaseDataCallback<T?>?, block: () -> Unit) {
        // Only exceptions thrown while block runs are caught; answers the store gives afterwards
        // reach the callback through its listeners.
        try {
            block()
        } catch (e: Exception) {
            Logger.w(TAG, "The store call failed: ${e.message}")
            // The exception is wrapped in an IapResult so it reaches the game through the same
            // conversion and domain as a store failure.
            callback?.onCallback(null, IapResult(IapErrors.fromException(e)).toGamebaseException(DOMAIN))
        }
    }

    /**
     * Inverts iapIdMap, skipping values that are not Strings: {"gem100" to "store.gem100"} gives
     * {"store.gem100" to "gem100"}. When two product ids share an item id, associate keeps the
     * later entry. The map is rebuilt on each read.
     */
    private val productIdByItemId: Map<String, String>
        get() = configuration.iapIdMap.orEmpty().entries
            .filter { it.value is String }
            .associate { (it.value as String) to it.key }

    /**
     * Fills only blanks: a product id or user id already set on the receipt is kept.
     */
    private fun fillProductInfo(info: PurchaseProductInfo, userId: String?) {
        if (info.gamebaseProductId.isNullOrEmpty()) {
            info.gamebaseProductId = productIdByItemId[info.marketItemId]
        }
        if (info.userId.isNullOrEmpty()) {
            info.userId = userId
        }
    }

    private fun queryItems(activity: Activity?, userId: String, withInvalidItems: Boolean,
                           callback: GamebaseDataCallback<List<PurchasableItem>?>) {
        call(callback) {
            // An empty default PurchasableConfiguration is passed, so the result depends only on
            // the store and the user.
            store(userId).queryProducts(activity, PurchasableConfiguration.newBuilder().build(), object : ProductDetailsListener {
                override fun onResult(storeCode: String, result: IapResult, items: List<PurchasableItem>?,
                                      invalidItems: List<PurchasableItem>?) {
                    if (result.isFailure) {
                        callback.onCallback(null, result.toGamebaseException(DOMAIN))
                        return
                    }
                    // Invalid items are added after the valid ones, and only for the console list.
                    val all = items.orEmpty() + if (withInvalidItems) invalidItems.orEmpty() else emptyList()
                    // Overwrites each item's product id, which is null when iapIdMap has no entry
                    // for its marketItemId.
                    all.forEach { it.gamebaseProductId = productIdByItemId[it.marketItemId] }
                    callback.onCallback(all, null)
                }
            })
        }
    }

    /**
     * The items that the store sells, with the store's prices.
     */
    fun requestItemListPurchasable(activity: Activity?, userId: String, callback: GamebaseDataCallback<List<PurchasableItem>?>) {
        queryItems(activity, userId, false, callback)
    }

    /**
     * Every item registered at the IAP console, also those that the store does not know.
     */
    fun requestItemListAtIAPConsole(activity: Activity?, userId: String, callback: GamebaseDataCallback<List<PurchasableItem>?>) {
        queryItems(activity, userId, true, callback)
    }

    /**
     * While a purchase runs, another one answers PURCHASE_IN_PROGRESS at once, without the store.
     */
    private fun answeredInProgress(callback: GamebaseDataCallback<PurchasableReceipt?>): Boolean {
        // Called first by both requestPurchase overloads, so a second purchase never reaches the
        // store or replaces the pending callback.
        purchaseCallback ?: return false
        callback.onCallback(null, IapStatus.PURCHASE_IN_PROGRESS.toGamebaseException(DOMAIN))
        return true
    }

    /**
     * Buys the item of a Gamebase product id; an id missing from iapIdMap is taken as the store
     * item id itself.
     */
    fun requestPurchase(activity: Activity, userId: String, productId: String, payload: String?,
                        callback: GamebaseDataCallback<PurchasableReceipt?>) {
        if (answeredInProgress(callback)) return
        // With iapIdMap {"gem100" to "store.gem100"}, productId "gem100" buys "store.gem100"; an
        // unmapped id, or one whose value is not a String, is used as the item id unchanged.
        val itemId = configuration.iapIdMap?.get(productId) as? String ?: productId
        call(callback) {
            // The product id also travels in the payload as {"gamebaseProductId": productId}, next
            // to the game's own developer payload.
            val gamebasePayload = JSONObject().put("gamebaseProductId", productId).toString()
            val params = PurchaseParams.Builder()
                .setProductId(itemId)
                .setGamebasePayload(gamebasePayload)
                .setDeveloperPayload(payload)
                .build()
            // The store is looked up before purchaseCallback is set, so a store that is missing
            // fails without leaving a purchase marked in progress.
            val store = store(userId)
            purchaseCallback = callback
            // The same listener set in initialize is set again on the store chosen for this
            // purchase.
            store.setListener(purchaseListener)
            store.purchase(activity, params)
        }
    }

    /**
     * Buys the item of an item sequence, found in the purchasable item list.
     */
    fun requestPurchase(activity: Activity, userId: String, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt?>) {
        // The in-progress check runs here and again in the other overload, so a purchase started
        // while the item query runs is answered PURCHASE_IN_PROGRESS. A found item is bought by
        // its product id, or by its marketItemId when it has none.
        if (answeredInProgress(callback)) return
        requestItemListPurchasable(activity, userId) { items, exception ->
            val item = items?.firstOrNull { it.itemSeq == itemSeq }
            when {
                // An error of the query is reported before the item lookup is considered.
                exception != null -> callback.onCallback(null, exception)
                // An itemSeq missing from the purchasable list fails with productNotFound on the
                // sequence number as text, e.g. 42 gives "42".
                item == null -> callback.onCallback(null,
                    IapResult(IapErrors.productNotFound(itemSeq.toString())).toGamebaseException(DOMAIN))
                else -> requestPurchase(activity, userId, item.gamebaseProductId ?: item.marketItemId, null, callback)
            }
        }
    }

    /**
     * Shared answer of the two receipt queries; a null list from the store is answered as an empty
     * one.
     */
    private fun onReceipts(userId: String, callback: GamebaseDataCallback<List<PurchasableReceipt>?>) =
        PurchasesListener { _, result, receipts ->
            if (result.isFailure) {
                callback.onCallback(null, result.toGamebaseException(DOMAIN))
            } else {
                receipts.orEmpty().forEach { fillProductInfo(it, userId) }
                callback.onCallback(receipts.orEmpty(), null)
            }
        }

    /**
     * The paid purchases that are not consumed yet.
     */
    fun requestItemListOfNotConsumed(activity: Activity?, userId: String, configuration: PurchasableConfiguration,
                                     callback: GamebaseDataCallback<List<PurchasableReceipt>?>) {
        // The configuration here is the caller's PurchasableConfiguration, which shadows the IAP
        // configuration of the class.
        call(callback) { store(userId).queryConsumablePurchases(activity, configuration, onReceipts(userId, callback)) }
    }

    /**
     * The subscriptions that are active now.
     */
    fun requestActivatedPurchases(activity: Activity?, userId: String, configuration: PurchasableConfiguration,
                                  callback: GamebaseDataCallback<List<PurchasableReceipt>?>) {
        call(callback) { store(userId).queryActivatedPurchases(activity, configuration, onReceipts(userId, callback)) }
    }

    fun requestSubscriptionsStatus(activity: Activity?, userId: String, configuration: PurchasableConfiguration,
                                   callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>?>) {
        call(callback) {
            // Statuses get their product id and user id filled the same way as receipts.
            store(userId).querySubscriptionsStatus(activity, configuration) { _, result, statuses ->
                if (result.isFailure) {
                    callback.onCallback(null, result.toGamebaseException(DOMAIN))
                } else {
                    statuses.orEmpty().forEach { fillProductInfo(it, userId) }
                    callback.onCallback(statuses.orEmpty(), null)
                }
            }
        }
    }

    fun requestRetryTransaction(activity: Activity?, userId: String,
                                callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>) {
        call(callback) {
            // Only the successful transactions get product info filled; the failed ones are passed
            // on as the store gives them, empty when null.
            store(userId).restore(activity) { _, result, successList, failList ->
                if (result.isFailure) {
                    callback.onCallback(null, result.toGamebaseException(DOMAIN))
                } else {
                    successList.orEmpty().forEach { fillProductInfo(it, userId) }
                    callback.onCallback(PurchasableRetryTransactionResult(successList.orEmpty(), failList.orEmpty()), null)
                }
            }
        }
    }

    companion object {
        private const val TAG = "GamebaseToastIap"
        /**
         * The error domain of every exception this class reports.
         */
        const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"
    }
}
