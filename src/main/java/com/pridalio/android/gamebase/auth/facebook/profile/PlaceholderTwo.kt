/*
 * Declares the empty class PlaceholderTwo, which has no members or behavior.
 */
package com.pridalio.android.gamebase.auth.facebook.profile

class PlaceholderTwo
