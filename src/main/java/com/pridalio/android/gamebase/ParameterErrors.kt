package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Errors for bad arguments (code 3, invalid parameter), and a look-up in nested maps.
 */
object ParameterErrors {
    private const val DOMAIN = "com.pridalio.android.gamebase.ParameterErrors"

    @JvmStatic
    fun newNullParameterError(name: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "$name is null.")

    @JvmStatic
    fun newEmptyParameterError(name: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "$name is empty.")

    /**
     * The value at a dotted path such as "launching.app.idP.appleid.serviceId", or null.
     */
    @JvmStatic
    fun getValueByPath(map: Map<String, Any?>?, path: String): Any? {
        var value: Any? = map
        for (key in path.split(".")) {
            value = (value as? Map<*, *>)?.get(key) ?: return null
        }
        return value
    }
}
