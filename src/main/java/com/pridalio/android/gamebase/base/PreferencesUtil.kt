/*
 * Wraps one private SharedPreferences file for the whole process. Every getter and setter goes
 * through the nullable preferences field, so before initialize getters return their defaults and
 * writes are dropped without error. Maps are stored as JSON strings through putString and parsed
 * back with JsonUtil.toMap.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * The SDK's shared preferences. initialize runs once at process start (GamebaseCore.activeApp).
 */
object PreferencesUtil {
    private const val PREFERENCES_NAME = "com.pridalio.android.gamebase.preferences"

    private var preferences: SharedPreferences? = null

    @JvmStatic
    val instance: PreferencesUtil
        get() = this

    @JvmStatic
    fun initialize(context: Context) {
        // applicationContext ties the file to the application rather than to the passed context.
        // Calling this again replaces the field with the same file.
        preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = preferences?.getInt(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putInt(key: String, value: Int) {
        // apply writes in the background, but the in-memory copy updates first, so a get right
        // afterwards sees the new value.
        preferences?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = preferences?.getString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putString(key: String, value: String?) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getMap(key: String): Map<String, Any>? {
        // A missing key gives null. A stored string that is not a JSON object makes JSONObject
        // throw out of this call.
        val json = getString(key, null) ?: return null
        @Suppress("UNCHECKED_CAST")
        return JsonUtil.toMap(JSONObject(json)) as Map<String, Any>
    }

    @JvmStatic
    fun putMap(key: String, map: Map<String, Any?>?) {
        // A null map stores a null string, which SharedPreferences treats as removing the key.
        putString(key, if (map == null) null else JSONObject(map).toString())
    }

    @JvmStatic
    fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }
}
