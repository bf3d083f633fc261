/*
 * Sets the Logger level from two inputs: a local enable flag and a log policy delivered with
 * launching information. Both setEnableLog and onLaunchingInfoUpdate store their input and then
 * call applyLogLevel, which picks VERBOSE or WARN from the current policy and flag. Whichever call
 * comes later therefore applies the newest value of both. The nested DimmedActivityLauncher is
 * separate: it starts GamebaseDimmedActivity with extras naming the activity to open after
 * dimming.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener as LaunchingInfoListener
import com.pridalio.android.gamebase.base.activity.GamebaseDimmedActivity
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.log.LogPolicy

internal class LaunchingLogController : LogPolicyBase(), LaunchingInfoListener {

    companion object {
        const val MESSAGE_PREFIX = "TCGB"
        const val DEBUG_DEFAULT = false
        const val LOG_OWNER = "SDK"

        @JvmField
        val defaultLogPolicy = LogPolicy.SDK

        @JvmStatic
        fun configureLogPrefix() {
            Logger.setMessagePrefix("LogCat", MESSAGE_PREFIX)
        }
    }

    /**
     * Only consulted while the policy is SDK; the ON and OFF branches ignore it.
     */
    private var enableLog = DEBUG_DEFAULT

    private var logPolicy = defaultLogPolicy
    /**
     * Holds the reason text from the last launching update; it appears only in the debug messages
     * of applyLogLevel.
     */
    private var logReason: String? = LOG_OWNER

    /**
     * The level is raised to VERBOSE first so the Logger.d explanation below is emitted even when
     * the previous level was WARN. The final level is then set by setDebugLogLevel.
     */
    private fun applyLogLevel() {
        Logger.setLogLevel(Logger.VERBOSE)

        // Example: policy SDK with enableLog false logs the SDK message and yields false, so the
        // level ends at WARN. Any policy not matched by the three branches also yields false.
        val isLogLevelDebug =
            when (logPolicy) {
                LogPolicy.ON -> {
                    Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(${logPolicy.name}), and It is because $logReason")
                    true
                }
                LogPolicy.OFF -> {
                    Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(${logPolicy.name}), and It is because $logReason")
                    false
                }
                LogPolicy.SDK -> {
                    Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy(${logPolicy.name}), and It is because $logReason. EnableLog would be ${if (enableLog) "ON by SDK" else "OFF by SDK"}")
                    enableLog
                }
                else -> false
            }

        setDebugLogLevel(isLogLevelDebug)
    }

    private fun setDebugLogLevel(isEnable: Boolean) {
        if (isEnable) {
            Logger.setLogLevel(Logger.VERBOSE)
        } else {
            Logger.setLogLevel(Logger.WARN)
        }
    }

    override fun setEnableLog(enableLog: Boolean) {
        this.enableLog = enableLog
        applyLogLevel()
    }

    /**
     * The reason is stored before the policy string is converted. When valueOf throws
     * IllegalArgumentException for a string matching no LogPolicy constant, the new reason is kept
     * while the policy falls back to SDK. A missing log field or a null policy string ends in the
     * NullPointerException branch with the same fallback.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        try {
            val policyString = launchingInfo.tcgbForceRemoteSettings.log.policy
            logReason = launchingInfo.tcgbForceRemoteSettings.log.reason
            logPolicy = LogPolicy.valueOf(policyString)
        } catch (e: AssertionError) {
            Logger.d("GamebaseLogger", "Failed to read policy: ${launchingInfo.tcgbForceRemoteSettings.log.policy}")
            logPolicy = defaultLogPolicy
        } catch (e: IllegalArgumentException) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: ${launchingInfo.tcgbForceRemoteSettings.log.policy}")
            logPolicy = defaultLogPolicy
        } catch (e: NullPointerException) {
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.")
            logPolicy = defaultLogPolicy
        }

        applyLogLevel()
    }

    object DimmedActivityLauncher {
        const val PARENT_UI_VISIBILITY_KEY = "parentActivitySystemUiVisibility"
        const val KEEP_ACTIVITY_ALIVE_KEY = "keepActivityAlive"

        /**
         * Used only on API 21 and above, where ActivityOptions.makeSceneTransitionAnimation is
         * available; request code 141 is the same as on the older path.
         */
        private fun startDimmedActivityForResult(activity: Activity, dimmedIntent: Intent) {
            activity.startActivityForResult(
                dimmedIntent,
                141,
                ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
            )
        }

        @JvmStatic
        fun startDimmedActivity(
            activity: Activity,
            targetActivity: Class<*>,
            dimmedColor: Int = Color.parseColor("#80000000"),
            bundle: Bundle?,
            requestCodeAfterDimming: Int
        ) {
            val intent = Intent(activity, GamebaseDimmedActivity::class.java)

            val activityUiVisibilityAtInitState = activity.window.decorView.systemUiVisibility
            intent.putExtra(PARENT_UI_VISIBILITY_KEY, activityUiVisibilityAtInitState)
            intent.putExtra("activityAfterDimmed", targetActivity)
            intent.putExtra("dimmedColor", dimmedColor)
            intent.putExtra("requestCodeAfterDimmed", requestCodeAfterDimming)

            if (bundle != null) {
                intent.putExtras(bundle)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.runOnUiThread {
                    startDimmedActivityForResult(activity, intent)
                }
            } else {
                activity.startActivityForResult(intent, 141)
            }
        }
    }
}
