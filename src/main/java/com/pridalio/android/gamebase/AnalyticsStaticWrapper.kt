/*
 * Static entry points that pass game user data and level-up events to the session module of the
 * GamebaseCore singleton. Each method checks that the core is initialized, then checks its
 * argument. If either check fails, it logs a warning and returns without forwarding. The session
 * module is fetched only for a non-null argument, so one null check covers both a missing argument
 * and a missing module.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger

class AnalyticsStaticWrapper {

    companion object {

        @GamebaseCore.NotInitialized
        @JvmStatic
        fun setGameUserData(userData: GameUserData?) {
            // Initialization is checked first, so an uninitialized core logs that warning even
            // when userData is also null.
            if (GamebaseCore.getInstance().isInitialized().not()) {
                Logger.w(
                    "GamebaseCoreAnalyticsStaticWrapper",
                    "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return
            }
            // sessionModule is null when userData is null and also when the core has no session
            // module; the check below handles both cases with one warning.
            val sessionModule = userData?.let {
                GamebaseCore.getInstance().sessionModule
            }
            if (userData == null || sessionModule == null) {
                Logger.w("GamebaseCoreAnalyticsStaticWrapper", "setGameUserData() : userData is null")
                return
            }
            sessionModule.setGameUserData(userData)
        }

        @GamebaseCore.NotInitialized
        @JvmStatic
        fun traceLevelUp(levelUpData: LevelUpData?) {
            if (GamebaseCore.getInstance().isInitialized().not()) {
                Logger.w(
                    "GamebaseCoreAnalyticsStaticWrapper",
                    "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return
            }
            // Uses the same pattern as setGameUserData: the module is looked up only for non-null
            // levelUpData, and one check covers both nulls.
            val sessionModule = levelUpData?.let {
                GamebaseCore.getInstance().sessionModule
            }
            if (levelUpData == null || sessionModule == null) {
                Logger.w("GamebaseCoreAnalyticsStaticWrapper", "traceLevelUp() : levelUpData should not be null.")
                return
            }
            sessionModule.traceLevelUp(levelUpData)
        }
    }
}
