/*
 * Pairs an IAP result's code, message and cause with the receipt, if one exists, that a failed
 * purchase concerns.
 */
package com.pridalio.android.gamebase.purchase.toastiap.params

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class PurchaseError(code: Int, message: String, cause: Throwable?, val receipt: PurchasableReceipt?) :
    IapResult(code, message, cause) {

    /**
     * Copies the three values out of an existing result so that a receipt can be attached.
     */
    constructor(result: IapResult, receipt: PurchasableReceipt?) : this(
        result.code,
        result.message,
        result.cause,
        receipt
    )
}
