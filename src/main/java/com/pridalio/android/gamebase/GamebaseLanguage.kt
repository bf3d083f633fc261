package com.pridalio.android.gamebase

import android.content.Context
import android.content.res.Configuration
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import com.pridalio.android.gamebase.utils.LanguageUtil
import java.util.Locale

/**
 * The display language of the SDK's own texts, and those texts: string resources named by key,
 * read in the display language.
 */
class GamebaseLanguage : LaunchingInfoUpdateListener {
    private var context: Context? = null
    private var displayLanguageCode: String = LanguageUtil.getDefaultLanguageCode()
    private val pendingTasks = ArrayList<() -> Unit>()

    fun initialize(context: Context) {
        val tasks: List<() -> Unit>
        synchronized(this) {
            this.context = context
            tasks = ArrayList(pendingTasks)
            pendingTasks.clear()
        }
        tasks.forEach { it() }
    }

    /**
     * Runs the task once the language is ready: at once after initialize, else right after it.
     */
    fun waitForInitialization(task: () -> Unit) {
        synchronized(this) {
            if (context == null) {
                pendingTasks.add(task)
                return
            }
        }
        task()
    }

    fun getDisplayLanguageCode(): String = displayLanguageCode

    fun setDisplayLanguageCode(languageCode: String?) {
        if (languageCode.isNullOrEmpty()) {
            Logger.w(TAG, "setDisplayLanguageCode(): the code is empty.")
            return
        }
        displayLanguageCode = languageCode
    }

    /**
     * The text of the key in the display language; the key itself when there is no such text.
     */
    fun getLocalizedStringValue(key: String): String {
        val context = this.context ?: return key
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        if (id == 0) {
            Logger.w(TAG, "No localized string for '$key'.")
            return key
        }
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.forLanguageTag(displayLanguageCode))
        return context.createConfigurationContext(configuration).resources.getString(id)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    companion object {
        private const val TAG = "GamebaseLanguage"
    }
}
