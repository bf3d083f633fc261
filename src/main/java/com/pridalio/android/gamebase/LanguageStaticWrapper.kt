/*
 * Offers static access to the core's display language, reading and changing it through
 * GamebaseCore.getInstance().language. Both methods first check that the core singleton is
 * initialized and, if it is not, log a warning and do nothing further.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger
import kotlin.jvm.JvmStatic

class LanguageStaticWrapper {
    /**
     * JvmStatic lets Java callers call these methods on LanguageStaticWrapper directly, without
     * naming the LanguageCompanion object.
     */
    companion object LanguageCompanion {
        /**
         * 언어 코드를 리턴한다.
         *
         * @return 언어 코드
         */
        @JvmStatic
        fun getDisplayLanguageCode(): String? {
            // Before initialization the getter returns null instead of touching the language
            // object.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreLanguageStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }

            return GamebaseCore.getInstance().language.getDisplayLanguageCode()
        }

        /**
         * 언어를 변경한다.
         *
         * @param displayLanguageCode 언어 코드
         */
        @JvmStatic
        fun setDisplayLanguageCode(displayLanguageCode: String?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreLanguageStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // A null code is logged and ignored, so the current language stays as it was.
            displayLanguageCode?.let {
                GamebaseCore.getInstance().language.setDisplayLanguageCode(displayLanguageCode)
            } ?: Logger.w("GamebaseCoreLanguageStaticWrapper", "setDisplayLanguageCode() : displayLanguageCode should not be null.")
        }
    }
}
