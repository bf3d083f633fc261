/*
 * Adapts the shared web-view login screen for Apple ID sign-in. It supplies its own close-button
 * drawable and a loading-view factory that picks an animated or a plain spinner.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.auth.appleid.view.AppleIdLoadingViewFactory

/**
 * Apple ID 로그인을 위한 WebView UI.
 *
 * @suppress
 */
class AppleIdWebLoginActivity : MemberWebViewLoginActivity() {
    override fun getCloseButtonResId(): Int {
        return R.drawable.appleid_login_close_button
    }

    override fun createLoadingViewFactory(): AppleIdLoadingViewFactory {
        return AppleIdLoadingViewFactory()
    }
}
