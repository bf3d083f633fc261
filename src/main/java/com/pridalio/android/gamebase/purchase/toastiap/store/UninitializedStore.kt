package com.pridalio.android.gamebase.purchase.toastiap.store

import android.app.Activity
import com.cynovio.android.x.j_2
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.util.ProductIds
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseError
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseParams

/**
 * Stands in for a store code with no working store: it never reports itself initialized, and no
 * call throws.
 */
internal class UninitializedStore(override val storeCode: String) : IapStore {
    private var listener: PurchaseListener? = null

    override val isInitialized: Boolean
        get() = false

    override fun initialize(activity: Activity?, forDebug: Boolean, listener: InitializeListener) {
        j_2.b { listener.onInitialized(storeCode, ProductIds.placeholder(), null) }
    }

    override fun queryProducts(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener) {
        j_2.b { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun querySubscriptions(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener) {
        j_2.b { listener.onResult(storeCode, ProductIds.placeholder(), null) }
    }

    override fun setListener(listener: PurchaseListener) {
        this.listener = listener
    }

    override fun purchase(activity: Activity, purchaseParams: PurchaseParams) {
        val purchaseError = PurchaseError(ProductIds.placeholder(), null)
        val itemList = arrayListOf(purchaseError)
        // purchase takes no listener of its own, so the result goes to the one given to
        // setListener and is dropped if none was set.
        j_2.b { listener?.onPurchased(storeCode, itemList) }
    }

    override fun restore(activity: Activity?, listener: RestoreListener) {
        j_2.b { listener.onRestored(storeCode, ProductIds.placeholder(), null, null) }
    }

    override fun reset() {}

    override fun dispose() {}
}
