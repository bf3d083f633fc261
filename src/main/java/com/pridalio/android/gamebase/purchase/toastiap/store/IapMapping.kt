package com.pridalio.android.gamebase.purchase.toastiap.store

import com.cynovio.android.iap.f
import com.cynovio.android.iap.g_2
import com.cynovio.android.iap.i_2
import com.cynovio.android.iap.o_2
import com.cynovio.android.iap.r_2
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import org.json.JSONObject

// Maps the IAP result code to a Gamebase error code.
internal fun o_2.toGamebaseException(domain: String): GamebaseException = when (b()) {
    // Result code 1 maps to 4002 and 106 to 4007; any other code falls through to 4201.
    1 ->
        GamebaseError.newError(domain, 4002, createIapException(this))
    106 ->
        GamebaseError.newError(domain, 4007, createIapException(this))
    else ->
        GamebaseError.newError(domain, 4201, createIapException(this))
}

/**
 * Keeps the result's values in the same code, message and cause order as PurchaseError, under the
 * domain CynoVioIap.
 */
private fun createIapException(result: o_2) =
    GamebaseException("CynoVioIap", result.b(), result.c(), result.a())

internal fun toPurchasableItem(product: f) = PurchasableItem().apply {
    marketItemId = product.c()
    itemSeq = parseItemSeq(product.d())
    productType = product.f()
    itemName = product.e()
    localizedDescription = product.b()
    isActive = product.g()
}

internal fun toPurchasableItemDetails(productDetails: g_2) = PurchasableItem().apply {
    itemSeq = parseItemSeq(productDetails.d())
    price = productDetails.k()
    currency = productDetails.m()
    itemName = productDetails.e()
    marketItemId = productDetails.c()
    productType = productDetails.f()
    isActive = productDetails.g()
    localizedPrice = productDetails.j()
    // The title and the item name come from the same value.
    localizedTitle = productDetails.e()
    localizedDescription = productDetails.b()
}

internal fun toPurchasableReceipt(purchase: i_2) = PurchasableReceipt().apply {
    itemSeq = parseItemSeq(purchase.k())
    marketItemId = purchase.j()
    // Only the gamebaseProductId field of this payload is read; a missing, empty or malformed
    // payload gives null.
    gamebaseProductId = parseGamebaseProductId(purchase.d("gamebasePayload"))
    price = purchase.h()
    currency = purchase.i()
    paymentSeq = purchase.g()
    purchaseToken = purchase.a()
    productType = purchase.l()
    paymentId = purchase.f()
    originalPaymentId = purchase.e()
    payload = purchase.b()
    purchaseTime = purchase.m()
    expiryTime = purchase.c()
    userId = purchase.p()
    purchaseType = purchase.n()
    storeCode = purchase.o()
}

internal fun toPurchasableSubscriptionStatus(status: r_2) = PurchasableSubscriptionStatus().apply {
    storeCode = status.q()
    paymentId = status.f()
    originalPaymentId = status.e()
    paymentSeq = status.g()
    marketItemId = status.j()
    itemSeq = parseItemSeq(status.k())
    productType = status.l()
    userId = status.r()
    price = status.h()
    currency = status.i()
    purchaseToken = status.a()
    purchaseType = status.n()
    purchaseTime = status.m()
    expiryTime = status.c()
    payload = status.b()
    statusCode = status.o()
    statusDescription = status.p()
    gamebaseProductId = parseGamebaseProductId(status.d("gamebasePayload"))
}

/**
 * Non-numeric or out-of-range strings become -1 instead of throwing, e.g. "12" gives 12 and "abc"
 * gives -1.
 */
private fun parseItemSeq(productSeq: String): Long {
    return productSeq.toLongOrNull() ?: -1
}

private fun parseGamebaseProductId(gamebasePayload: String?): String? {
    if (null == gamebasePayload || gamebasePayload.isEmpty()) {
        return null
    }

    // Malformed JSON is treated as an empty object, which then yields null below.
    val jsonObject = try {
        JSONObject(gamebasePayload)
    } catch (e: Exception) {
        JSONObject()
    }

    return if (jsonObject.has("gamebaseProductId")) {
        // Any failure reading the field gives null rather than propagating.
        try {
            jsonObject.getString("gamebaseProductId")
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
}
