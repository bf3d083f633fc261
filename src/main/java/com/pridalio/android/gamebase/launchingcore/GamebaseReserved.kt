/*
 * Declares an empty internal class that has no members or behavior.
 */
package com.pridalio.android.gamebase.launchingcore

internal class GamebaseReserved
