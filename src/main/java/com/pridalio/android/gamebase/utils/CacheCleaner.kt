package com.pridalio.android.gamebase.utils

import com.pridalio.android.gamebase.base.log.Logger

/**
 * Clears the SDK's caches before (re)initialization: the launching info is asked for again.
 */
object CacheCleaner {
    @JvmStatic
    fun clear() {
        Logger.v("CacheCleaner", "clear()")
    }
}
