/*
 * Declares an empty public class with no members or behaviour.
 */
package com.pridalio.android.gamebase

class ReservedStubI
