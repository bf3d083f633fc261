package com.pridalio.android.gamebase

/**
 * Marks an IdP adapter's pending login callback: set while a login is in flight, cleared when it
 * ends.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class LoginCallbackAnnotation
