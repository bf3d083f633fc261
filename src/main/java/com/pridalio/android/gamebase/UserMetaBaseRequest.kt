/*
 * Fixes the presence API ID to setUserMeta for user metadata requests.
 */
package com.pridalio.android.gamebase

internal open class UserMetaBaseRequest(baseInfo: BaseInfo) : PresenceRequest("setUserMeta", baseInfo) {

    companion object {}
}
