package com.pridalio.android.gamebase.auth.ban

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.intent.WebViewIntent
import com.pridalio.android.gamebase.protocol.BanInfoProtocol
import com.pridalio.android.gamebase.protocol.OpenContactProtocol
import com.pridalio.android.gamebase.protocol.OpenContactSchemeType
import com.pridalio.android.gamebase.webview.WebViewActivity
import java.net.URLEncoder
import java.text.DateFormat
import java.util.Locale

internal class BanDetailPage {
    companion object {
        /**
         * Must not clash with other request codes of the host activity; onActivityResult ignores
         * every other code.
         */
        private const val REQUEST_CODE_AUTH_SYSTEM = 38293
    }

    /**
     * BanDetailPage 가 닫히면 알림을 받기 위한 Listener.
     */
    fun interface BanDetailCloseListener {
        /**
         * Ban 상세 화면이 닫혀 있음을 알림.
         */
        fun onClosed()
    }

    private var closeListener: BanDetailCloseListener? = null

    /**
     * Ban 상세 화면을 컨트롤하기 위한 화면 URL 관리 클래스.
     */
    private class BanDetailUrlHolder(context: Context) {
        private var url: String? = null

        init {
            try {
                val pm = context.packageManager
                if (pm != null) {
                    val app = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    val metaData = app.metaData
                    // Missing meta-data or a missing key leaves url null, which sends show() to
                    // the bundled asset page.
                    this.url = metaData?.getString("com.gamebase.ban.detail.url")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package entry is only printed; the holder then has no URL.
                e.printStackTrace()
            }
        }

        var ban: String?
            get() = url
            set(value) {
                this.url = value
            }

        fun hasUrl(): Boolean {
            return !TextUtils.isEmpty(url)
        }
    }

    /**
     * Ban 상세 화면이 닫혔을 때 알리도록 Listener 호출
     */
    private fun onDetailClosed() {
        Logger.d("BanDetailPage", "onClosed")

        // 리스너를 한 번 호출한 후 해제한다
        closeListener?.onClosed()
        // Cleared after one call so a later result with the same code does not repeat the close
        // handling.
        closeListener = null
    }

    /**
     * 사용자의 ban, 특히 온라인 ban 사유을 설명하는 내용을 웹 컨텐츠로 가져와 띄워준다.
     *
     * @param activity 창을 띄워줄 부모 액티비티
     * @param url Ban 상세 정보에 대한 웹 컨텐츠의 URL 또는 private asset 리소스 경로
     * @param banInfo 사용자 밴 정보
     */
    private fun showDetailWebView(activity: Activity, url: String, banInfo: BanInfo) {
        Logger.d("BanDetailPage", "showDetailWebView($url)")

        val strings = GamebaseSystemInfo.getInstance().gamebaseLanguage
        val period = when {
            // 임시 ban 일때만 Date 를 넣어 준다.
            banInfo.banType.equals("TEMPORARY", ignoreCase = true) -> {
                val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                dateFormat.format(banInfo.beginDate) + " ~ " + dateFormat.format(banInfo.endDate)
            }
            banInfo.banType.equals("PERMANENT", ignoreCase = true) -> {
                // 영구 정지일 때는 영구 정지만 설명한다
                strings.getLocalizedStringValue("ban_permanent_label")
            }
            else -> {
                ""
            }
        }
        // Any encoding failure leaves fallbackUrl empty instead of aborting the page.
        val csUrlParam: String = try {
            URLEncoder.encode(banInfo.csUrl, "utf-8")
        } catch (e: Exception) {
            ""
        }
        val csUrl: String = "gamebase://opencontact?type=${OpenContactSchemeType.loadurl}&purpose=openContactForBannedUser&userId=${banInfo.userId}&fallbackUrl=${csUrlParam}"

        val banInfoProtocol = BanInfoProtocol(
            strings.getLocalizedStringValue("ban_detailpage_title"),
            strings.getLocalizedStringValue("ban_description_label"),
            strings.getLocalizedStringValue("ban_user_id_label"),
            banInfo.userId,
            strings.getLocalizedStringValue("ban_reason_label"),
            banInfo.message,
            strings.getLocalizedStringValue("ban_date_label"),
            period,
            strings.getLocalizedStringValue("ban_detailpage_cs_guide_message"),
            strings.getLocalizedStringValue("ban_cs_label"),
            csUrl,
            banInfo.csInfo
        )
        val protocolHandler = WebProtocolHandler()
        // The page fetches its labels and ban values through the getBanInfo call.
        protocolHandler.setProtocol("gamebase", "getBanInfo", banInfoProtocol)
        protocolHandler.setProtocol("gamebase", "opencontact", OpenContactProtocol(false))

        val builder = WebViewIntent(activity, WebViewActivity::class.java)
        builder.setProtocolHandler(protocolHandler)
        builder.setUrl(url)
        builder.setTitle(strings.getLocalizedStringValue("ban_title"))
        builder.setDebugMode(Gamebase.isDebugMode())
        activity.startActivityForResult(builder, REQUEST_CODE_AUTH_SYSTEM)

    }

    /**
     * app assets 에 있는 기본 banDetail web 컨텐츠를 사용해야 할 때의 URL
     */
    private val defaultBanDetailUrl: String
        get() = "file:///android_asset/Gamebase/html/ban/default-gamebase-banInfo.html"

    /**
     * Ban 상세 페이지가 닫힌 결과를 처리한다.
     *
     * @param requestCode WebViewActivity 의 상세 페이지를 띄우기 위한 requestCode
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_AUTH_SYSTEM) {
            Logger.d(
                "BanDetailPage", "onActivityResult(RequestCode: "
                        + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")"
            )

            onDetailClosed()
        }
    }

    /**
     * Ban 상세 화면 표시.
     *
     * @param activity 페이지를 띄워줄 부모 액티비티
     * @param banInfo 밴 사유, 사용자 ID 등을 포함하는 밴 정보
     * @param closeListener 페이지가 닫혔을 때 알려줄 리스너
     */
    fun show(activity: Activity, banInfo: BanInfo, closeListener: BanDetailCloseListener?) {
        Logger.d("BanDetailPage", "show()")

        // Replaces any earlier listener; only the latest show() is notified on close.
        this.closeListener = closeListener
        var detailUrl = ""

        // URL 을 찾아 본다
        val urlHolder = BanDetailUrlHolder(activity)
        // The meta-data URL takes priority; hasUrl() has just checked it is non-empty before the
        // !!.
        if (urlHolder.hasUrl()) {
            detailUrl = urlHolder.ban!!
        }

        // An empty or absent meta-data value falls back to the bundled asset page.
        if (TextUtils.isEmpty(detailUrl)) {
            // 아니면 app 내부 asset 에서 기본값을 사용한다
            detailUrl = defaultBanDetailUrl
        }

        showDetailWebView(activity, detailUrl, banInfo)
    }
}
