package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener

/**
 * A module that follows the launching info, and the SDK's debug log setting.
 */
abstract class LogPolicyBase : LaunchingInfoUpdateListener {
    open fun setEnableLog(enableLog: Boolean) {
    }
}
