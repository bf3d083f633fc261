package com.pridalio.android.gamebase.language

/**
 * Where a string source reads from.
 */
enum class GamebaseStringSourceType {
    FILE
}
