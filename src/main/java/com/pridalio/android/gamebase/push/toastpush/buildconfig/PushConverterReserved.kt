/*
 * Declares an empty public class that has no members or behavior.
 */
package com.pridalio.android.gamebase.push.toastpush.buildconfig

class PushConverterReserved
