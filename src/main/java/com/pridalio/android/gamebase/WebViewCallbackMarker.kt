/*
 * Declares an internal singleton object that has no members or state.
 */
package com.pridalio.android.gamebase

internal object WebViewCallbackMarker
