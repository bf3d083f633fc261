/*
 * Builds a completePurchase presence request that carries the payment sequence and, when game user
 * data is given, that data's map under the user metadata key.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.MetaDataKeys.USER_META_DATA_KEY
import com.pridalio.android.gamebase.analytics.data.GameUserData

internal class PurchaseRequest(paymentSeq: String, gameUserData: GameUserData?, baseInfo: BaseInfo) : PresenceRequest("completePurchase", baseInfo) {

    init {
        gameUserData?.let {
            putPayload(USER_META_DATA_KEY, it.toMap())
        }

        putPayload(PAY_SEQ, paymentSeq)
    }

    companion object {

        private const val PAY_SEQ = "paySeq"
    }
}
