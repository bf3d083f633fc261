/*
 * Converts results from the cynovio IAP SDK into Gamebase types. A failing result becomes a
 * GamebaseException whose Gamebase code is chosen from the IAP code. Product, purchase and
 * subscription records are copied field by field into PurchasableItem, PurchasableReceipt and
 * PurchasableSubscriptionStatus. Two private helpers are shared by these mappers: one turns the
 * string product sequence into a Long, and the other reads gamebaseProductId from the JSON in the
 * "gamebasePayload" extra.
 */
package com.pridalio.android.gamebase.purchase.toastiap.store

import com.cynovio.android.iap.IapPurchaseResult
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.Product
import com.cynovio.android.iap.ProductDetails
import com.cynovio.android.iap.SubscriptionStatus
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import org.json.JSONObject

// Maps the IAP result code to a Gamebase error code.
internal fun IapResult.toGamebaseException(domain: String): GamebaseException = when (code) {
    // Code 1 maps to 4002, code 106 maps to 4007, and any other code maps to 4201. For example, a
    // result with code 106 yields error 4007 in the given domain, and its cause keeps code 106 and
    // the original message.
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
private fun createIapException(result: IapResult) =
    GamebaseException("CynoVioIap", result.code, result.message, result.cause)

/**
 * Copies catalog fields only. Price, currency and the localized price and title are left at
 * PurchasableItem's defaults.
 */
internal fun toPurchasableItem(product: Product) = PurchasableItem().apply {
    marketItemId = product.productId
    itemSeq = parseItemSeq(product.productSeq)
    productType = product.productType
    itemName = product.productName
    localizedDescription = product.description
    isActive = product.isAvailable
}

/**
 * Also fills the price fields, and uses productName for both itemName and localizedTitle.
 */
internal fun toPurchasableItemDetails(productDetails: ProductDetails) = PurchasableItem().apply {
    itemSeq = parseItemSeq(productDetails.productSeq)
    price = productDetails.price
    currency = productDetails.priceCurrencyCode
    itemName = productDetails.productName
    marketItemId = productDetails.productId
    productType = productDetails.productType
    isActive = productDetails.isAvailable
    localizedPrice = productDetails.localizedPrice
    localizedTitle = productDetails.productName
    localizedDescription = productDetails.description
}

/**
 * purchaseToken comes from the SDK's accessToken. gamebaseProductId is not a direct field; it is
 * parsed from the "gamebasePayload" extra.
 */
internal fun toPurchasableReceipt(purchase: IapPurchaseResult) = PurchasableReceipt().apply {
    itemSeq = parseItemSeq(purchase.productSeq)
    marketItemId = purchase.productId
    gamebaseProductId = parseGamebaseProductId(purchase.getExtra("gamebasePayload"))
    price = purchase.price
    currency = purchase.priceCurrencyCode
    paymentSeq = purchase.paymentSequence
    purchaseToken = purchase.accessToken
    productType = purchase.productType
    paymentId = purchase.paymentId
    originalPaymentId = purchase.originalPaymentId
    payload = purchase.developerPayload
    purchaseTime = purchase.purchaseTime
    expiryTime = purchase.expiryTime
    userId = purchase.userId
    purchaseType = purchase.purchaseType
    storeCode = purchase.storeCode
}

/**
 * Carries the same purchase fields as a receipt, plus the subscription's statusCode and
 * statusDescription.
 */
internal fun toPurchasableSubscriptionStatus(status: SubscriptionStatus) = PurchasableSubscriptionStatus().apply {
    storeCode = status.storeCode
    paymentId = status.paymentId
    originalPaymentId = status.originalPaymentId
    paymentSeq = status.paymentSequence
    marketItemId = status.productId
    itemSeq = parseItemSeq(status.productSeq)
    productType = status.productType
    userId = status.userId
    price = status.price
    currency = status.priceCurrencyCode
    purchaseToken = status.accessToken
    purchaseType = status.purchaseType
    purchaseTime = status.purchaseTime
    expiryTime = status.expiryTime
    payload = status.developerPayload
    statusCode = status.statusCode
    statusDescription = status.statusDescription
    gamebaseProductId = parseGamebaseProductId(status.getExtra("gamebasePayload"))
}

/**
 * Returns -1 when the sequence is null, non-numeric or outside Long range. For example, "42" gives
 * 42, and "42a" gives -1.
 */
private fun parseItemSeq(productSeq: String?): Long {
    return productSeq?.toLongOrNull() ?: -1
}

/**
 * Returns null when the payload is null or empty, is not valid JSON, or has no gamebaseProductId
 * key. For example, {"gamebaseProductId":"p1"} gives "p1".
 */
private fun parseGamebaseProductId(gamebasePayload: String?): String? {
    if (null == gamebasePayload || gamebasePayload.isEmpty()) {
        return null
    }

    // A malformed payload is replaced by an empty object, so the has() check below fails and the
    // result is null instead of an exception.
    val jsonObject = try {
        JSONObject(gamebasePayload)
    } catch (e: Exception) {
        JSONObject()
    }

    return if (jsonObject.has("gamebaseProductId")) {
        try {
            jsonObject.getString("gamebaseProductId")
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
}
