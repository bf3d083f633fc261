package com.pridalio.android.gamebase.util

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts what the gateway encrypts for the client (the launching info): Base64 of a 16-byte IV
 * and the AES/CBC/PKCS5Padding cipher text, under the first 16 bytes of SHA-256(key).
 * Null when the data can't be decrypted.
 */
fun decrypt(data: String?, key: String?): String? {
    if (data.isNullOrEmpty() || key.isNullOrEmpty()) {
        return null
    }
    return try {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), 0, 16, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(bytes, 0, 16))
        String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
