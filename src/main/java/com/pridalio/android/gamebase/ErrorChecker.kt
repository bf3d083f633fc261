package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * True when a call's result carries an error.
 */
object ErrorChecker {
    @JvmStatic
    fun isError(exception: GamebaseException?): Boolean = !GamebaseError.isSuccess(exception)
}
