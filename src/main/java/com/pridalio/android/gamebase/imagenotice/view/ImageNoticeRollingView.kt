/*
 * Shows a rolling image notice in a popup web view sized from the screen, and handles the custom
 * scheme links its page opens. Construction reads the session configuration, computes the popup
 * size and starts a timeout job that closes the notice on the main dispatcher. show() registers
 * this view with ImageNoticeManager and opens the popup; the popup's close callback cancels the
 * timeout and runs onCloseImageNotice. The listener routes dismiss, never-show-today and click
 * URLs, reloads the page for a new orientation and recomputes the size when asked.
 */
package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.GamebaseCoroutine
import com.pridalio.android.gamebase.display.DisplayUtil
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.NeverShowTodayUtil
import com.pridalio.android.gamebase.imagenoticecore.ImageNoticeManager
import com.pridalio.android.gamebase.imagenoticecore.ImageNoticeUtil
import com.pridalio.android.gamebase.imagenoticecore.NeverShowTodayItem
import com.pridalio.android.gamebase.noticepopup.ImageNoticePopup
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

class ImageNoticeRollingView(
    private val activity: Activity,
    private val sessionIndex: Long,
    private val imageNoticeInfo: ImageNoticeInfo,
    private val onCloseImageNotice: () -> Unit
) : ImageNoticeView {
    private val autoCloseByCustomScheme: Boolean
    private val footerHeight: Int
    private val size: Pair<Int, Int>
    private val webViewConfiguration: GamebaseWebViewConfiguration
    /**
     * Started at construction rather than in show(), handed to the popup configuration, and
     * cancelled here only by the popup's close callback.
     */
    private val webviewTimeoutJob: Job

    init {
        // The configuration is looked up once and shared by the auto close flag and the timeout
        val configuration = ImageNoticeManager.getConfiguration(sessionIndex)
        autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme
        footerHeight = imageNoticeInfo.footerHeight
        size = calculateWebViewSize(activity, footerHeight)
        webViewConfiguration = ImageNoticePopup.createConfiguration()
        webviewTimeoutJob = launchTimeoutJob(
            configuration.timeoutMs,
            "com.pridalio.android.gamebase.imagenotice.view.ImageNoticeRollingView",
            ::closeImageNoticesWithMainDispatcher
        )
    }

    /**
     * Taken from the size computed once in init; later resizes come from recalculateSize instead.
     */
    private val width by lazy { size.first }
    private val height by lazy { size.second }
    /**
     * Lazy because it reads webViewListener, which is declared further down; an eager initializer
     * would run before that property is assigned and pass null.
     */
    private val popupConfiguration by lazy {
        ImageNoticePopup.createPopupConfiguration(width, height, webViewListener, webviewTimeoutJob)
    }

    /**
     * Appended with "&", so the address must already carry a query string; the orientation is
     * fixed at first access and later changes go through onOrientationChanged.
     */
    private val url by lazy {
        imageNoticeInfo.address + "&orientation=" + ImageNoticeUtil.orientationText(activity.resources.configuration.orientation)
    }

    override val type get() = ImageNoticeType.ROLLING

    override fun show() {
        // Registered before the popup opens, so the manager can look up this view by session when
        // it has to close the notice.
        ImageNoticeManager.addImageNotice(sessionIndex, this)
        WebViewStaticWrapper.showWebViewWithPopup(
            activity,
            url,
            webViewConfiguration,
            popupConfiguration,
            BackPressAction.ALWAYS_CLOSE,
            {
                // Cancelling first stops the timeout from closing the notice again, or finishing
                // it with an error, after it has already closed.
                webviewTimeoutJob.cancel()
                onCloseImageNotice()
            },
            null,
            null
        )
    }

    override fun close() {
        WebViewStaticWrapper.closeWebView(activity)
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(LOG_TAG, "shouldOverrideUrlLoading($url)")

            // A null URL is left to the web view's default handling.
            url ?: return false

            val requestUrl = CustomUri(url)

            // The id is taken out of the parsed query before requestUrl is compared with the fixed
            // scheme URIs below, and is then used for click lookups.
            val id = requestUrl.queryParameters.remove("id")

            // True means the URL was handled here and is not loaded; any other URL returns false
            // and loads normally.
            return when (requestUrl) {
                CustomUri("gamebase://dismiss") -> {
                    close()
                    true
                }
                CustomUri("gamebase://imagenotice?action=nevershowtoday") -> onNeverShowTodayClicked()
                CustomUri("gamebase://imagenotice?action=click") -> onSchemeClicked(id?.toLongOrNull())
                else -> false
            }
        }

        override fun onOrientationChanged(view: WebView?, orientation: Int) {
            // setQueryParameter replaces the orientation value that url got at first access, so
            // the reloaded page gets the new orientation without a duplicate parameter.
            val urlBuilder = HttpUrl.parse(url)?.newBuilder()
            urlBuilder?.setQueryParameter("orientation", ImageNoticeUtil.orientationText(orientation))
            val url = urlBuilder?.build()?.url().toString()
            Logger.d(LOG_TAG, "onOrientationChanged : loadUrl($url)")
            view?.loadUrl(url)
        }

        // Reads the activity's current orientation and screen size, so the result can differ from
        // the size cached at construction.
        override fun recalculateSize(view: View?, dialog: View?): Pair<Int, Int> {
            val (width, height) = calculateWebViewSize(activity, footerHeight)
            Logger.d(LOG_TAG, "re-calculated size: ($width, $height)")
            return Pair(width, height)
        }

        private fun onNeverShowTodayClicked(): Boolean {
            // Saves the rolling notice id together with the next popup time, then closes the
            // popup.
            NeverShowTodayUtil.setItem(
                type,
                NeverShowTodayItem(
                    imageNoticeInfo.rollingImageNoticeId.toLong(),
                    imageNoticeInfo.nextPopupTimeMillis
                )
            )
            close()
            return true
        }

        // A null id, an id with no matching page, or a page with no scheme still returns true, so
        // the scheme URL is consumed and nothing else happens; click types other than openUrl and
        // custom are ignored as well.
        private fun onSchemeClicked(id: Long?): Boolean {
            Logger.d(LOG_TAG, "onClickScheme : $id")

            val imageNoticeItem = imageNoticeInfo.pageList.find {
                it.imageNoticeId == id
            } ?: return true

            val scheme = imageNoticeItem.clickScheme

            if (scheme.isNullOrEmpty()) {
                return true
            }

            when (imageNoticeItem.clickType) {
                "openUrl" -> ImageNoticePopup.openClickScheme(
                    activity,
                    scheme,
                    LOG_TAG
                )
                "custom" -> ImageNoticePopup.handleClick(
                    sessionIndex,
                    scheme,
                    autoCloseByCustomScheme,
                    ::closeImageNotice
                )
            }
            return true
        }
    }

    /**
     * The timeout may fire off the main thread, so the close runs inside
     * withContext(Dispatchers.Main).
     */
    private fun closeImageNoticesWithMainDispatcher(error: GamebaseException) {
        GamebaseCoroutine.launch {
            withContext(Dispatchers.Main) { closeImageNotice(error) }
        }
    }

    /**
     * Closes the view registered for the manager's current session index, which may differ from
     * this instance's sessionIndex; the error is nullable because the custom click path passes
     * this function along as well.
     */
    private fun closeImageNotice(error: GamebaseException?) {
        val manager = ImageNoticeManager
        val sessionIndex = manager.currentSessionIndex.get()
        val imageNoticeView = manager.getImageNoticeView(sessionIndex)
        imageNoticeView?.close()
        manager.finishImageNotice(sessionIndex, error)
    }

    /**
     * Example, portrait, with a 1080x1920 px screen, 450dp equal to 1350px and a 150px footer:
     * maxWidth 864 and maxHeight 1728; width stays 864 because it is below 1350, and height is 864
     * × 4/3 + 150 = 1302, within 1728, so the result is 864x1302 px before conversion.
     */
    private fun calculateWebViewSize(activity: Activity, footerHeight: Int): Pair<Int, Int> {
        val screenSize = DisplayUtil.getScreenSize(activity)
        val footerHeightPx = ImageNoticeUtil.getPixelFromDp(activity, footerHeight)

        // The popup may use at most 80% of the screen width and 90% of the screen height
        val maxWidth = screenSize.x * 0.8F
        val maxHeight = screenSize.y * 0.9F
        val maxSizePx = ImageNoticeUtil.getPixelFromDp(activity, 450)
        val orientation = activity.resources.configuration.orientation

        // The image keeps a 3:4 aspect ratio, its base side capped at 450dp, plus the footer
        val (tempWidth, tempHeight) = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val width = if (maxWidth > maxSizePx) maxSizePx else maxWidth
                width to (width * 1.3333334F + footerHeightPx)
            }
            else -> {
                // Landscape example, with a 1920x1080 px screen and the same units: maxHeight 972,
                // width (972 − 150) × 4/3 = 1096, which is below maxWidth 1536, so the result is
                // 1096x972 px.
                val height = if (maxHeight > maxSizePx) maxSizePx else maxHeight
                ((height - footerHeightPx) * 1.3333334F) to height
            }
        }

        val height: Float
        val width: Float

        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // In this branch the width becomes (maxHeight − footer) × 0.75, so the image area
                // keeps the 3:4 ratio while the popup fills the height limit.
                if (tempHeight > maxHeight) {
                    height = maxHeight
                    // Too tall: fit the height and derive the width from the image ratio
                    width = (maxHeight - footerHeightPx) * 0.75F
                } else {
                    height = tempHeight
                    width = tempWidth
                }
            }
            else -> {
                if (tempWidth > maxWidth) {
                    width = maxWidth
                    // Too wide: fit the width and derive the height from the image ratio
                    height = 0.75F * maxWidth + footerHeightPx
                } else {
                    width = tempWidth
                    height = tempHeight
                }
            }
        }

        Logger.d(LOG_TAG, "screen size = (${screenSize.x}, ${screenSize.y})")
        Logger.d(LOG_TAG, "footerHeight = ($footerHeightPx)")
        Logger.d(LOG_TAG, "size = (${width.toInt()}, ${height.toInt()})")

        // The result is in dp, converted back from the pixel values worked out above.
        return ImageNoticeUtil.getDpFromPixel(width, activity) to
                ImageNoticeUtil.getDpFromPixel(height, activity)
    }

    companion object {
        private const val LOG_TAG = "ImageNoticeRollingView"
    }
}
