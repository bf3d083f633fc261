/*
 * A store adapter around an IapService built by GoogleIapService. initialize builds the service
 * and stores it, then posts its setup to the UI thread. Every later call goes through onService,
 * which posts work to the same thread, so calls made after initialize run after setup has started.
 * Purchase updates arrive through the service's listener and are forwarded to the PurchaseListener
 * set by setListener. dispose and reset clear the service, and initialize must run again after
 * them.
 */
package com.pridalio.android.gamebase.purchase.toastiap.store

import android.app.Activity
import android.content.Context
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.PurchaseFlowParams
import com.cynovio.android.iap.PurchasesQuery
import com.cynovio.android.iap.google.GoogleIapService
import com.cynovio.android.util.MainThreadRunner
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseError
import com.pridalio.android.gamebase.purchase.toastiap.params.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.util.ProductIds
import java.util.Locale

/**
 * The store backed by the cynovio IAP service; results come back on the UI thread.
 */
internal class NhnIapStore(
    private val context: Context,
    private val appKey: String,
    override val storeCode: String,
    private val serviceZone: String
) : IapStore {
    /**
     * Set only once a build succeeds, and cleared by dispose. Its presence is what isInitialized
     * reports.
     */
    private var service: IapService? = null
    /**
     * Null until setListener runs; purchase updates that arrive before then are dropped.
     */
    private var listener: PurchaseListener? = null

    /**
     * This is true as soon as the build succeeded, before setup has finished on the UI thread.
     */
    override val isInitialized: Boolean
        get() = service != null

    override fun initialize(activity: Activity?, forDebug: Boolean, listener: InitializeListener) {
        val newService = try {
            // The listener given to the builder feeds every purchase update into
            // onPurchasesUpdated.
            GoogleIapService.GoogleIapServiceBuilder(context)
                .setAppKey(appKey)
                .setZone(ServiceZone.toServiceZone(serviceZone.uppercase(Locale.ROOT), ServiceZone.REAL))
                .setListener { results -> onPurchasesUpdated(results) }
                .build()
        } catch (e: Exception) {
            // On a failed build, the listener gets the not-initialized placeholder result and the
            // exception, on the UI thread. The service field is left as it was.
            MainThreadRunner.post { listener.onInitialized(storeCode, ProductIds.placeholder(), e) }
            return
        }
        // Stored before setup runs, so a call made right after initialize passes the check in
        // onService.
        service = newService
        // The IAP service sets itself up on the UI thread only.
        MainThreadRunner.post {
            // The setup result reaches the listener with a null cause, whatever that result is.
            newService.startSetup { result -> listener.onInitialized(storeCode, result, null) }
        }
    }

    /**
     * Each IapResult becomes one PurchaseError. A receipt is attached only when the result carries
     * a purchaseResult, otherwise it is null.
     */
    private fun onPurchasesUpdated(results: List<IapResult>) {
        listener?.onPurchased(storeCode, results.map { result ->
            PurchaseError(result, result.purchaseResult?.let { toPurchasableReceipt(it) })
        })
    }

    /**
     * Runs the call on the UI thread, so that it comes after the setup that initialize posted there.
     */
    private fun onService(block: (IapService) -> Unit) {
        // The check runs on the caller's thread, so an uninitialized store throws at call time.
        // The captured reference is used even if dispose clears the field before the posted block
        // runs.
        val current = service ?: throw GbIapServiceNotInitException("The store($storeCode) is not initialized.")
        // Every service call runs on the UI thread, behind setup and earlier calls.
        MainThreadRunner.post { block(current) }
    }

    override fun queryProducts(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener) {
        onService {
            // Null product lists stay null; otherwise each entry is converted one by one.
            it.queryProductDetails(activity) { result, products, invalidProducts ->
                listener.onResult(
                    storeCode,
                    result,
                    products?.map { toPurchasableItemDetails(it) },
                    invalidProducts?.map { toPurchasableItem(it) }
                )
            }
        }
    }

    /**
     * The IAP service answers subscriptions together with the other products.
     */
    override fun querySubscriptions(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductDetailsListener) {
        // The configuration and listener are passed through unchanged, so one listener gets both
        // kinds of product.
        queryProducts(activity, configuration, listener)
    }

    override fun purchase(activity: Activity, purchaseParams: PurchaseParams) {
        // The developer payload is passed through as given. The Gamebase payload goes into the
        // extras under GAMEBASE_PAYLOAD, and a null payload gives null extras.
        val params = PurchaseFlowParams.builder()
            .setProductId(purchaseParams.productId)
            .setDeveloperPayload(purchaseParams.developerPayload)
            .setExtras(purchaseParams.gamebasePayload?.let { mapOf(GAMEBASE_PAYLOAD to it) })
            .build()
        // The params are built on the caller's thread before the check in onService, so an
        // uninitialized store throws only after building them.
        onService { it.launchPurchaseFlow(activity, params) }
    }

    override fun setListener(listener: PurchaseListener) {
        // Replaces any earlier listener; only the latest one receives purchase updates.
        this.listener = listener
    }

    /**
     * The purchases that the IAP server has verified and that wait for their consumption are the
     * transactions that completed; the service finishes the others again when the user is set.
     */
    override fun restore(activity: Activity?, listener: RestoreListener) {
        // This uses a default query rather than the configuration, and the fail list is always
        // empty.
        onService {
            it.queryConsumablePurchases(activity, PurchasesQuery.builder().build()) { result, purchases ->
                listener.onRestored(storeCode, result, purchases?.map { toPurchasableReceipt(it) }, emptyList())
            }
        }
    }

    override fun setUserId(userId: String?) {
        // Without a service, the user id is not kept anywhere.
        service?.setUserId(userId)
    }

    override fun queryConsumablePurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener) {
        onService {
            it.queryConsumablePurchases(activity, toQuery(configuration)) { result, purchases ->
                listener.onResult(storeCode, result, purchases?.map { toPurchasableReceipt(it) })
            }
        }
    }

    override fun queryActivatedPurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener) {
        onService {
            it.queryActivatedPurchases(activity, toQuery(configuration)) { result, purchases ->
                listener.onResult(storeCode, result, purchases?.map { toPurchasableReceipt(it) })
            }
        }
    }

    override fun querySubscriptionsStatus(activity: Activity?, configuration: PurchasableConfiguration, listener: SubscriptionsStatusListener) {
        onService {
            it.querySubscriptionsStatus(activity, true) { result, statuses ->
                listener.onResult(storeCode, result, statuses?.map { toPurchasableSubscriptionStatus(it) })
            }
        }
    }

    /**
     * Only isAllStores is carried from the configuration into the query.
     */
    private fun toQuery(configuration: PurchasableConfiguration): PurchasesQuery =
        PurchasesQuery.builder().setAllStores(configuration.isAllStores).build()

    override fun reset() {
        // Reset does the same as dispose, so isInitialized is false afterwards.
        dispose()
    }

    override fun dispose() {
        // The service is disposed before the field is cleared. Calls after this throw from
        // onService until initialize runs again.
        service?.dispose()
        service = null
    }

    companion object {
        /**
         * The extras key under which purchase passes the Gamebase payload.
         */
        const val GAMEBASE_PAYLOAD = "gamebasePayload"
    }
}
