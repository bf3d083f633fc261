package com.pridalio.android.gamebase.base.crypto

/**
 * The bytes of a key string, as EncryptUtil takes keys.
 */
fun toByteArray(key: String): ByteArray = key.toByteArray(Charsets.UTF_8)
