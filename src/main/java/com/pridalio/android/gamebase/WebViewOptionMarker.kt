/*
 * Declares a public singleton object that has no members or state.
 */
package com.pridalio.android.gamebase

object WebViewOptionMarker
