/*
 * Reads named settings from two sources, the manifest meta-data and the app's string or bool
 * resources, and returns each as a pair of value and error. A found value comes with a null error.
 * A missing one comes with the given default and an error from missing, logged only when asked.
 * readManifestValue and readResourceValue wrap the same lookups for a ConfigValue and return a
 * filled copy or null.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

private const val DOMAIN = "com.pridalio.android.gamebase.base.util.ConfigReader"

/**
 * A setting read by name from the manifest meta-data or the string/bool resources.
 */
sealed class ConfigValue(val key: String) {
    class StringValue(key: String, val value: String? = null) : ConfigValue(key)
}

/**
 * Every missing setting gets error code 3, with the key appended to the message.
 */
private fun <T> missing(key: String, defaultValue: T, logMissing: Boolean): Pair<T, GamebaseException?> {
    if (logMissing) {
        Logger.w("ConfigReader", "No setting '$key'")
    }
    return Pair(defaultValue, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "No setting '$key'"))
}

/**
 * getIdentifier returns 0 when this package has no resource of that name and type, and the read
 * functions treat 0 as missing.
 */
private fun resource(context: Context, key: String, type: String): Int =
    context.resources.getIdentifier(key, type, context.packageName)

/**
 * Only a value of the expected type counts. A meta-data entry holding an int under a string key
 * fails the cast and is reported as missing, just like an absent key or a failed lookup.
 */
fun readManifestString(context: Context, key: String, defaultValue: String?, logMissing: Boolean): Pair<String?, GamebaseException?> =
    (getManifestMetaData(context, key, null, false).first as? String)?.let { Pair(it, null) } ?: missing(key, defaultValue, logMissing)

fun readManifestBoolean(context: Context, key: String, defaultValue: Boolean, logMissing: Boolean): Pair<Boolean, GamebaseException?> =
    (getManifestMetaData(context, key, null, false).first as? Boolean)?.let { Pair(it, null) } ?: missing(key, defaultValue, logMissing)

fun readResourceString(context: Context, key: String, defaultValue: String?, logMissing: Boolean): Pair<String?, GamebaseException?> =
    resource(context, key, "string").takeIf { it != 0 }?.let { Pair(context.getString(it), null) }
        ?: missing(key, defaultValue, logMissing)

fun readResourceBoolean(context: Context, key: String, defaultValue: Boolean, logMissing: Boolean): Pair<Boolean, GamebaseException?> =
    resource(context, key, "bool").takeIf { it != 0 }?.let { Pair(context.resources.getBoolean(it), null) }
        ?: missing(key, defaultValue, logMissing)

/**
 * The when covers the sealed class's single subclass. A found value becomes a new StringValue with
 * the same key; a missing one gives null and the error is dropped.
 */
fun readManifestValue(context: Context, value: ConfigValue, logMissing: Boolean): ConfigValue? = when (value) {
    is ConfigValue.StringValue -> readManifestString(context, value.key, null, logMissing).first?.let { ConfigValue.StringValue(value.key, it) }
}

fun readResourceValue(context: Context, value: ConfigValue, logMissing: Boolean): ConfigValue? = when (value) {
    is ConfigValue.StringValue -> readResourceString(context, value.key, null, logMissing).first?.let { ConfigValue.StringValue(value.key, it) }
}
