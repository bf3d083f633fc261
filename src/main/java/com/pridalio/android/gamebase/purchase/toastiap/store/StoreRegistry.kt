/*
 * Holds the stores built from one configuration, keyed by store code. Any code that was not
 * registered gets an UninitializedStore.
 */
package com.pridalio.android.gamebase.purchase.toastiap.store

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration

internal class StoreRegistry private constructor(private val stores: Map<String, IapStore>) {
    fun getStore(storeCode: String): IapStore {
        // A new UninitializedStore is created on every miss, so a listener set on one instance is
        // not seen by the next.
        return stores[storeCode] ?: UninitializedStore(storeCode)
    }

    val storeList: Collection<IapStore>
        get() = stores.values

    companion object Factory {
        fun create(configuration: GamebaseToastIapConfiguration): StoreRegistry {
            // Only the configured store code is listed, so the map ends up with exactly one entry.
            val autoInit = arrayListOf<String>().apply {
                add(configuration.storeCode)
            }
            val stores = hashMapOf<String, IapStore>()
            autoInit.forEach { storeCode ->
                stores[storeCode] =
                    createStore(configuration.activity.applicationContext, configuration.appKey, storeCode, configuration.zoneType)
            }

            return StoreRegistry(stores)
        }
    }
}
