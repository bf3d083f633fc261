package com.pridalio.android.gamebase.loading

/**
 * Holds no members; constructing it has no side effects.
 */
internal class LoadingPlaceholder
