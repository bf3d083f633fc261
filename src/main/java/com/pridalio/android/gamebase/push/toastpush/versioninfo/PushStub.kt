/*
 * Declares an empty internal class that has no members or behavior.
 */
package com.pridalio.android.gamebase.push.toastpush.versioninfo

internal class PushStub
