package com.pridalio.android.gamebase.util

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs scheduled (repeating, delayed) work as coroutines; cancel the returned job to stop it.
 */
object GamebaseTaskScheduler {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun schedule(name: String, block: suspend () -> Unit): Job = scope.launch(CoroutineName(name)) { block() }
}
