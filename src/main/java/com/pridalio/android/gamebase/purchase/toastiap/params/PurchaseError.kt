package com.pridalio.android.gamebase.purchase.toastiap.params

import com.cynovio.android.iap.o_2
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class PurchaseError(code: Int, message: String, cause: Throwable?, val receipt: PurchasableReceipt?) :
    o_2(code, message, cause) {

    /**
     * Copies the wrapped result's values in the order the primary constructor takes them: code,
     * message, cause.
     */
    constructor(result: o_2, receipt: PurchasableReceipt?) : this(
        result.b(),
        result.c(),
        result.a(),
        receipt
    )
}
