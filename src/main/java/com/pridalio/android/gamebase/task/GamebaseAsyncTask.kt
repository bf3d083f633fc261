/*
 * Runs each block on a cached thread pool and renames that pool thread to the given name first.
 */
package com.pridalio.android.gamebase.task

import java.util.concurrent.Executors

/**
 * Runs work off the caller's thread.
 */
object GamebaseAsyncTask {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(name: String, block: () -> Unit) {
        executor.execute {
            Thread.currentThread().name = name
            block()
        }
    }
}
