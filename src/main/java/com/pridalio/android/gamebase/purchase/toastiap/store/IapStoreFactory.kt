/*
 * Picks the store implementation by checking whether the SDK's IapServices class can be loaded. If
 * the class is missing, it returns an UninitializedStore for the code.
 */
package com.pridalio.android.gamebase.purchase.toastiap.store

import android.content.Context

internal fun createStore(context: Context, appKey: String, storeCode: String, serviceZone: String): IapStore {
    try {
        Class.forName("com.cynovio.android.iap.IapServices")
    } catch (e: ClassNotFoundException) {
        return UninitializedStore(storeCode)
    }
    return NhnIapStore(context, appKey, storeCode, serviceZone)
}
