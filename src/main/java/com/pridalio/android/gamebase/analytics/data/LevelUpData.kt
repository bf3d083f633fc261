package com.pridalio.android.gamebase.analytics.data

/**
 * A level up of the user: the new level and when it happened (epoch milliseconds).
 */
class LevelUpData(val userLevel: Int, val levelUpTime: Long)
