/*
 * Holds the product id and optional payloads for one purchase. The Builder collects them with
 * chained setters, and build() creates the object, which runs the init check.
 */
package com.pridalio.android.gamebase.purchase.toastiap.params

import com.pridalio.android.gamebase.Preconditions

class PurchaseParams private constructor(
    val productId: String,
    val gamebasePayload: String?,
    val developerPayload: String?
) {
    /**
     * productId defaults to the empty string, so calling build() without setProductId reaches the
     * check below with an empty id.
     */
    data class Builder(
        private var productId: String = "",
        private var gamebasePayload: String? = null,
        private var developerPayload: String? = null
    ) {
        fun setProductId(productId: String) = apply { this.productId = productId }
        fun setGamebasePayload(gamebasePayload: String?) = apply { this.gamebasePayload = gamebasePayload }
        fun setDeveloperPayload(developerPayload: String?) = apply { this.developerPayload = developerPayload }

        fun build() = PurchaseParams(productId, gamebasePayload, developerPayload)
    }

    /**
     * Runs on every construction, so each built PurchaseParams has already gone through
     * checkNotEmpty on productId.
     */
    init {
        Preconditions.checkNotEmpty(productId, "productId")
    }
}
