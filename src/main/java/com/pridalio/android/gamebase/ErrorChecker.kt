/*
 * Both checks go through GamebaseError.isSuccess, so isError is the exact negation of isSuccess
 * for the same exception, null included.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Whether a call's result carries an error.
 */
object ErrorChecker {
    @JvmStatic
    fun isError(exception: GamebaseException?): Boolean = !GamebaseError.isSuccess(exception)

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = GamebaseError.isSuccess(exception)
}
