package com.pridalio.android.gamebase.launching.request

/**
 * Asks the gateway for the launching status alone (answered in plain text).
 */
class LaunchingStatusRequest(userId: String?, accountNo: Long, serverApiVersion: String, appId: String, deviceId: String?) :
    LaunchingRequest(userId, accountNo, serverApiVersion, appId, deviceId, "getLaunchingStatus")
