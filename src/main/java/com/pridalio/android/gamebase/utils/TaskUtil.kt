package com.pridalio.android.gamebase.utils

import android.content.Context
import android.os.Handler

/**
 * Runs a task on the main thread of the given context.
 */
object TaskUtil {
    @JvmStatic
    fun runWithContext(context: Context?, task: () -> Unit) {
        if (context == null) {
            return
        }
        Handler(context.mainLooper).post { task() }
    }
}
