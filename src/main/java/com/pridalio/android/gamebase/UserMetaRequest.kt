/*
 * Sends the game user's fields as a setUserMeta request, with no level data, under the shared user
 * metadata key.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.MetaDataKeys.USER_META_DATA_KEY
import com.pridalio.android.gamebase.analytics.data.GameUserData

internal class UserMetaRequest(gameUserData: GameUserData, baseInfo: BaseInfo) : UserMetaBaseRequest(baseInfo) {

    init {
        putPayload(USER_META_DATA_KEY, gameUserData.toMap())
    }
}
