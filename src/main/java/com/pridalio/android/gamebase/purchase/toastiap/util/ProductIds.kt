package com.pridalio.android.gamebase.purchase.toastiap.util

import com.cynovio.android.iap.IapResult

internal object ProductIds {
    private const val NOT_INITIALIZED = 2

    /**
     * The result that a store with no working IAP service gives for every call.
     */
    fun placeholder(): IapResult = IapResult(NOT_INITIALIZED, "The in-app purchase service is not initialized.", null)
}
