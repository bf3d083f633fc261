package com.pridalio.android.gamebase.utils

import android.content.Context
import android.content.res.Resources

/**
 * Looks the app's resources up by name and names them by id.
 */
object ResourceUtil {
    @JvmStatic
    fun getIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    /**
     * Null for an id that names no resource.
     */
    @JvmStatic
    fun getEntryName(context: Context, id: Int): String? = try {
        context.resources.getResourceEntryName(id)
    } catch (e: Resources.NotFoundException) {
        null
    }
}
