package com.pridalio.android.gamebase.auth.ban

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog

/**
 * 에러로 인해 밴 처리되었을 때의 UI display 담당을 위해 사용.
 * @suppress
 */
internal class BanPopup {
    /**
     * 밴 팝업을 핸들링하는 Listener.
     */
    fun interface BanPopupListener {
        /**
         * 밴 팝업이 닫혔음을 알림.
         */
        fun onDismissed()
    }

    /**
     * One detail page per popup, so its close listener is still held when onActivityResult is
     * forwarded.
     */
    private val detailPage = BanDetailPage()

    /**
     * BanDetailPage 의 WebView 닫힘 여부를 확인하기 위해 필요.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The host activity must forward its results here; otherwise the detail page never reports
        // closing and the popup is not shown again.
        detailPage.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 사용자에게 ban 정보를 표시.
     *
     * @param activity 사용자에게 메시지를 제공하는 액티비티
     * @param banInfo 밴 정보
     * @param listener 팝업이 닫혔을 때 호출되는 리스너
     */
    fun showBanPopup(activity: Activity, banInfo: BanInfo, listener: BanPopupListener) {
        Logger.d("AuthSystemPopup", "showBanPopup()")

        SimpleAlertDialog.show(
            activity,
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_title"),
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_user_message"),
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_show_detail_button"),
            { _, _ ->
                detailPage.show(
                    activity,
                    banInfo
                ) {
                    Logger.v("AuthSystemPopup", "Ban detail page closed.")
                    // 밴 상세 화면이 닫히면 다시 팝업을 띄워준다
                    showBanPopup(activity, banInfo, listener)
                }
            },
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_close_button"),
            { _, _ ->
                Logger.v("AuthSystemPopup", "Ban popup closed.")
                listener.onDismissed()
            },
            false
        )
    }
}
