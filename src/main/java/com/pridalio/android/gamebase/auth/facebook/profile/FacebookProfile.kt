package com.pridalio.android.gamebase.auth.facebook.profile

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONException
import org.json.JSONObject

class FacebookProfile @Throws(JSONException::class) constructor(jsonObject: JSONObject) : AuthProviderProfile() {
    init {
        putAll(JsonUtil.toMap(jsonObject))
    }

    /**
     * The casts of id and name throw when the key is absent or not a String. The email is null
     * when the profile has none, as when the permission was declined or the account uses a phone
     * number.
     */
    override fun getUserId(): String = get("id") as String

    fun getEmail(): String? = get("email") as String?

    fun getName(): String = get("name") as String
}
