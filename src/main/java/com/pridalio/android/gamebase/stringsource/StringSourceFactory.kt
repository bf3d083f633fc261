package com.pridalio.android.gamebase.stringsource

import android.content.Context
import com.pridalio.android.gamebase.language.GamebaseStringSourceType

/**
 * Reads a text of the SDK's own: FILE is a bundled asset.
 */
fun interface StringSource {
    fun getString(context: Context, name: String, isAsset: Boolean): String
}

class StringSourceFactory {
    companion object {
        fun create(type: GamebaseStringSourceType): StringSource = when (type) {
            GamebaseStringSourceType.FILE -> StringSource { context, name, _ ->
                context.assets.open(name).bufferedReader().use { it.readText() }
            }
        }
    }
}
