/*
 * Stores Google account fields in the profile's map under fixed keys. The user id goes under "id",
 * which getUserId reads back, returning null when it is unset.
 */
package com.pridalio.android.gamebase.auth.google.profile

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * The signed-in Google account as the adapter read it.
 */
class GoogleProfile : AuthProviderProfile() {
    fun setDisplayName(value: String?) = put("displayName", value)

    fun setGivenName(value: String?) = put("givenName", value)

    fun setFamilyName(value: String?) = put("familyName", value)

    fun setEmail(value: String?) = put("email", value)

    fun setUserId(value: String?) = put("id", value)

    fun setPhotoUrl(value: String?) = put("photoUrl", value)

    override fun getUserId(): String? = get("id") as String?
}
