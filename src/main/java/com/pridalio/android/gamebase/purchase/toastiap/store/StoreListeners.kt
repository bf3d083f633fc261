/*
 * Callbacks through which a store reports back, each carrying the store's code. All except
 * ProductDetailsListener are fun interfaces, so they can be passed as lambdas.
 * ProductDetailsListener defaults invalidItems to null, so a caller may leave that list out.
 */
package com.pridalio.android.gamebase.purchase.toastiap.store

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseError

internal fun interface InitializeListener {
    fun onInitialized(storeCode: String, result: IapResult, cause: Throwable?)
}

/**
 * items are the products that the store sells; invalidItems those registered at the IAP console
 * that the store does not know.
 */
internal interface ProductDetailsListener {
    fun onResult(storeCode: String, result: IapResult, items: List<PurchasableItem>?, invalidItems: List<PurchasableItem>? = null)
}

internal fun interface PurchaseListener {
    fun onPurchased(storeCode: String, results: List<PurchaseError>)
}

internal fun interface PurchasesListener {
    fun onResult(storeCode: String, result: IapResult, receipts: List<PurchasableReceipt>?)
}

internal fun interface SubscriptionsStatusListener {
    fun onResult(storeCode: String, result: IapResult, statuses: List<PurchasableSubscriptionStatus>?)
}

internal fun interface RestoreListener {
    /**
     * The store backed by the IAP service always passes an empty failList.
     */
    fun onRestored(storeCode: String, result: IapResult, successList: List<PurchasableReceipt>?, failList: List<PurchasableReceipt>?)
}
