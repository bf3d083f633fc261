package com.pridalio.android.gamebase.analytics.data

/**
 * The game's data about its user, sent to the gateway as the user's meta data.
 */
class GameUserData(val userLevel: Int) {
    var channelId: String? = null
    var characterId: String? = null

    /**
     * Unset values are left out.
     */
    fun toMap(): MutableMap<String, Any?> = hashMapOf<String, Any?>("userLevel" to userLevel).apply {
        channelId?.let { put("channelId", it) }
        characterId?.let { put("characterId", it) }
    }
}
