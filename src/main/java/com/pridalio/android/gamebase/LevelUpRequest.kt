/*
 * Builds a setUserMeta presence request whose user metadata is the game user's map plus the level
 * reached and the time it was reached.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.MetaDataKeys.USER_META_DATA_KEY
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData

internal class LevelUpRequest(levelUpData: LevelUpData, gameUserData: GameUserData, baseInfo: BaseInfo) : UserMetaBaseRequest(baseInfo) {

    init {
        putPayload(USER_META_DATA_KEY, buildUserMetaData(levelUpData, gameUserData))
    }

    private fun buildUserMetaData(levelUpData: LevelUpData, gameUserData: GameUserData): Map<String, Any?> {
        // apply adds to the map returned by toMap(). The level entries are put after the user
        // fields, so they overwrite any user field with the same key.
        return gameUserData.toMap().apply {
            put("userLevel", levelUpData.userLevel)
            put("levelUpTime", levelUpData.levelUpTime)
        }
    }
}
