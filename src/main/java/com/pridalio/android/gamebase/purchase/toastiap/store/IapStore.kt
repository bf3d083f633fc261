package com.pridalio.android.gamebase.purchase.toastiap.store

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseParams

/**
 * In-app purchase providers from a certain store.
 */
internal interface IapStore {
    /**
     * StoreRegistry looks stores up by this code, and UninitializedStore passes it as the first
     * argument of every callback.
     */
    val storeCode: String

    /**
     * Checks whether in-app purchase service is initialized or not.
     *
     * @return `true` if in-app purchase service is initialized, otherwise `false`.
     */
    val isInitialized: Boolean

    /**
     * Initializes in-app purchase service.
     *
     * @param activity a [Activity] to perform
     * @param forDebug `true` to debug, otherwise `false`
     * @param listener a callback to deliver the result
     */
    @Throws(GbIapServiceNotInitException::class)
    fun initialize(activity: Activity?, forDebug: Boolean, listener: InitializeListener)

    /**
     * Queries in-app or subscription product information and delivers its result.
     *
     * @param activity an [Activity] to perform
     * @param configuration a [PurchasableConfiguration] to query with
     * @param listener a callback to deliver the result
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryProducts(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener)
    /**
     * Subscription counterpart of queryProducts, with the same arguments, listener and exception.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun querySubscriptions(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener)

    /**
     * Purchases a in-app or subscription product and delivers its result to the purchase listener.
     *
     * @param activity an [Activity] to perform
     * @param purchaseParams a [PurchaseParams] to purchase
     */
    @Throws(GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, purchaseParams: PurchaseParams)

    /**
     * Set purchase listener
     *
     * @param listener a listener to get purchase event
     */
    fun setListener(listener: PurchaseListener)

    /**
     * Restores in-app or subscription purchase and delivers its result.
     *
     * @param activity an [Activity] to perform
     * @param listener a listener to deliver the result
     */
    @Throws(GbIapServiceNotInitException::class)
    fun restore(activity: Activity?, listener: RestoreListener)

    /**
     * Sets the user that later purchases and queries are made for.
     */
    fun setUserId(userId: String?)

    /**
     * Queries the purchases that are paid and not yet consumed.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryConsumablePurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener)

    /**
     * Queries the subscriptions that are active now.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryActivatedPurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener)

    /**
     * Queries the status of the subscriptions.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun querySubscriptionsStatus(activity: Activity?, configuration: PurchasableConfiguration, listener: SubscriptionsStatusListener)

    /**
     * Resets in-app purchase service.
     */
    fun reset()

    /**
     * Disposes in-app purchase service.
     */
    fun dispose()

}
