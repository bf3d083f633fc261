/*
 * Declares an empty internal class, visible only within this module.
 */
package com.pridalio.android.gamebase

internal class ImageNoticeMarker
