/*
 * Answers every IapStore call when no SDK-backed store exists for a code. isInitialized is always
 * false. Each method that takes a listener posts a call to it through MainThreadRunner with
 * ProductIds.placeholder() and null data. purchase instead reports a one-element list holding a
 * PurchaseError to the listener stored by setListener. setUserId, reset and dispose do nothing.
 */
package com.pridalio.android.gamebase.purchase.toastiap.store

import android.app.Activity
import com.cynovio.android.util.MainThreadRunner
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.util.ProductIds
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseError
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseParams

internal class UninitializedStore(override val storeCode: String) : IapStore {
    /**
     * This field is read inside the posted task rather than when purchase is called. If it is
     * still null when the task runs, the purchase result is dropped.
     */
    private var listener: PurchaseListener? = null

    override val isInitialized: Boolean
        get() = false

    override fun initialize(activity: Activity?, forDebug: Boolean, listener: InitializeListener) {
        MainThreadRunner.post { listener.onInitialized(storeCode, ProductIds.placeholder(), null) }
    }

    override fun queryProducts(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener) {
        MainThreadRunner.post { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun querySubscriptions(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener) {
        MainThreadRunner.post { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun setListener(listener: PurchaseListener) {
        this.listener = listener
    }

    override fun purchase(activity: Activity, purchaseParams: PurchaseParams) {
        // This goes through the secondary constructor, so ProductIds.placeholder() supplies an
        // IapResult here. The error carries no receipt.
        val purchaseError = PurchaseError(ProductIds.placeholder(), null)
        val itemList = arrayListOf(purchaseError)
        MainThreadRunner.post { listener?.onPurchased(storeCode, itemList) }
    }

    override fun restore(activity: Activity?, listener: RestoreListener) {
        MainThreadRunner.post { listener.onRestored(storeCode, ProductIds.placeholder(), null, null) }
    }

    /**
     * Ignored, because no other method here reads a user id.
     */
    override fun setUserId(userId: String?) {}

    override fun queryConsumablePurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener) {
        MainThreadRunner.post { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun queryActivatedPurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener) {
        MainThreadRunner.post { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun querySubscriptionsStatus(activity: Activity?, configuration: PurchasableConfiguration, listener: SubscriptionsStatusListener) {
        MainThreadRunner.post { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun reset() {}

    override fun dispose() {}
}
