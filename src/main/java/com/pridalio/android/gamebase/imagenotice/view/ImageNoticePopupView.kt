package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.GamebaseCoroutine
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
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import kotlin.math.roundToInt

/**
 * When nextPopupTimeMs is null, a never-show-today request only closes the popup and stores
 * nothing.
 */
internal class ImageNoticePopupView(
    private val activity: Activity,
    private val sessionIndex: Long,
    private val currentPageInfo: ImageNoticeInfo.PageInfo,
    private val imageFooterHeight: Int,
    private val nextPopupTimeMs: Long?,
    private val onCloseImageNotice: () -> Unit
) : ImageNoticeView {
    companion object {
        private const val TAG = "ImageNoticePopupView"
        private const val MIN_POPUP_WIDTH = 200
        private const val RESIZE_IMAGE_WIDTH = 4.0f
        private const val RESIZE_IMAGE_HEIGHT = 3.0f
        private const val MAX_WIDTH_RATIO = 0.8f
        private const val MAX_HEIGHT_RATIO = 0.9f
    }

    /**
     * Read once per view for its session; both the timeout length and the custom-scheme auto-close
     * flag come from it.
     */
    private val configuration = ImageNoticeManager.getConfiguration(sessionIndex)

    override val type: ImageNoticeType
        get() = ImageNoticeType.POPUP

    private val autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme

    /**
     * Evaluated eagerly during construction, so the activity's display must be available when the
     * view is created.
     */
    private val popupSize = calculatePopupSize(activity, currentPageInfo.imageInfo.width, currentPageInfo.imageInfo.height, imageFooterHeight)

    private val popupWidth by lazy { popupSize.first }

    private val popupHeight by lazy { popupSize.second }

    /**
     * Must stay lazy, because webViewListener and timeoutJob are declared below and would still be
     * null if this ran in declaration order; it is first read in show().
     */
    private val popupConfiguration by lazy { ImageNoticePopup.createPopupConfiguration(popupWidth, popupHeight, webViewListener, timeoutJob) }

    private val webViewConfiguration = ImageNoticePopup.createConfiguration()

    /**
     * The orientation is joined with "&", so the path is expected to already carry a query string.
     */
    private val url by lazy {
        "${currentPageInfo.path}&orientation=${ImageNoticeUtil.orientationText(activity.resources.configuration.orientation)}"
    }

    // 타임아웃이 발생하면 메인 스레드에서 현재 이미지 공지를 닫습니다.
    private val timeoutJob = launchTimeoutJob(configuration.timeoutMs, "com.pridalio.android.gamebase.imagenotice.view.ImageNoticePopupView") {
        // The job starts when the view is constructed, not when it is shown; the close callback in
        // show() is where it gets cancelled.
        closeImageNoticesWithMainDispatcher(it)
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener {

        // A notice id of -1 means nothing is stored, but the popup still closes; returning true
        // keeps the WebView from loading the scheme URL.
        private fun handleNeverShowToday(): Boolean {
            Logger.d(TAG, "imageNoticeId (${currentPageInfo.imageNoticeId} : $nextPopupTimeMs)")
            if (currentPageInfo.imageNoticeId != -1L && nextPopupTimeMs != null) {
                NeverShowTodayUtil.setItem(type, NeverShowTodayItem(currentPageInfo.imageNoticeId, nextPopupTimeMs))
            }
            close()
            return true
        }

        // A null or empty click scheme, or a click type other than the two handled here, does
        // nothing, yet the URL is still reported as handled.
        private fun handleClickScheme(): Boolean {
            currentPageInfo.clickScheme
                ?.takeUnless { it.isEmpty() }
                ?.also {
                    when (currentPageInfo.clickType) {
                        "openUrl" -> {
                            ImageNoticePopup.openClickScheme(activity, it, TAG)
                        }
                        "custom" -> {
                            // The callback closes the current notice with whatever error
                            // handleClick passes back.
                            ImageNoticePopup.handleClick(sessionIndex, it, autoCloseByCustomScheme) { e -> closeImageNotice(e) }
                        }
                    }
                }

            return true
        }

        // Only the three gamebase URLs matched below are consumed; null or any other URL returns
        // false so the WebView loads it itself.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")

            if (url == null) {
                return false
            }

            val uri = CustomUri(url)
            return when (uri) {
                CustomUri("gamebase://dismiss") -> {
                    close()
                    true
                }
                CustomUri("gamebase://imagenotice?action=nevershowtoday") -> handleNeverShowToday()
                CustomUri("gamebase://imagenotice?action=click") -> handleClickScheme()
                else -> false
            }
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
        }

        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
        }

        // setQueryParameter replaces the existing orientation value instead of adding a second
        // one, and the rebuild starts from the original url, not the currently loaded page.
        override fun onOrientationChanged(view: WebView?, orientation: Int) {
            // 바뀐 화면 방향을 orientation 쿼리 파라미터에 반영해 다시 불러옵니다.
            val newUrl = HttpUrl.parse(url)?.newBuilder()?.apply { setQueryParameter("orientation", ImageNoticeUtil.orientationText(orientation)) }?.build()?.url().toString()
            Logger.d(TAG, "onOrientationChanged : loadUrl($newUrl)")
            view?.loadUrl(newUrl)
        }

        // The layouts are only checked for null; the size is recomputed from the current screen
        // metrics, so after a rotation it follows the new width and height.
        override fun recalculateSize(popupLayout: View?, parentLayout: View?): Pair<Int, Int>? {
            if (popupLayout == null || parentLayout == null) {
                Logger.d(TAG, "parentLayout or popupLayout null")
                return null
            }
            return calculatePopupSize(activity, currentPageInfo.imageInfo.width, currentPageInfo.imageInfo.height, imageFooterHeight)
                .also { (width, height) -> Logger.d(TAG, "reCalculatePopupSizeDp() size: ($width, $height)") }
        }
    }

    // 현재 표시 중인 이미지 공지를 닫고, 오류와 함께 종료를 알립니다.
    private fun closeImageNotice(e: GamebaseException?) {
        // Uses the manager's current session index rather than this view's sessionIndex, so it
        // closes whichever notice is current; e may be null.
        ImageNoticeManager.also { manager ->
            val currentIndex = manager.currentSessionIndex.get()
            manager.getImageNoticeView(currentIndex)?.close()
            manager.finishImageNotice(currentIndex, e)
        }
    }

    /**
     * The timeout may fire off the main thread, while closing the WebView is UI work, so the close
     * is moved to Dispatchers.Main.
     */
    private fun closeImageNoticesWithMainDispatcher(e: GamebaseException) {
        GamebaseCoroutine.launch {
            withContext(Dispatchers.Main) {
                closeImageNotice(e)
            }
        }
    }

    /**
     * 이미지 크기를 전달받아, 화면비를 최대한 유지하면서, 일정 크기의 팝업 영역을 구합니다.
     *
     * @param activity 현재 Activity
     * @param width 이미지 크기 (가로)
     * @param height 이미지 크기 (세로)
     * @param imageFooterHeight 이미지 하단 영역 높이 (단위: dp)
     * @return Popup 영역 크기 (단위: dp)
     */
    private fun calculatePopupSize(activity: Activity, width: Int, height: Int, imageFooterHeight: Int): Pair<Int, Int> {
        val minWidth = ImageNoticeUtil.getPixelFromDp(activity, MIN_POPUP_WIDTH)
        val footerHeight = ImageNoticeUtil.getPixelFromDp(activity, imageFooterHeight).roundToInt()

        var imageWidth = width.toFloat()
        var imageHeight = height.toFloat()
        Logger.d(TAG, "imageInfo = ($imageWidth, $imageHeight).")
        Logger.d(TAG, "imageFooterHeight = ($imageFooterHeight).")

        // Zero or negative sizes fall back to a 4:3 ratio, so the divisions below never use a zero
        // image dimension.
        if (width < 1 || height < 1) {
            Logger.w(TAG, "imageInfo = ($imageWidth, $imageHeight).\nResize image to 4:3.")
            imageWidth = RESIZE_IMAGE_WIDTH
            imageHeight = RESIZE_IMAGE_HEIGHT
        }

        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val screenSize = Point(metrics.widthPixels, metrics.heightPixels)

        // Popup이 가질 수 있는 최대 너비, 높이를 구합니다.
        // 너비는 화면의 80%, 높이는 화면의 90%에서 footer 높이를 뺀 값입니다.
        val maxWidth = screenSize.x * MAX_WIDTH_RATIO
        val maxHeight = screenSize.y * MAX_HEIGHT_RATIO
        var popupWidth = minWidth
        var popupHeight = maxHeight - footerHeight
        val scaledByImageHeight = maxWidth * imageHeight
        val scaledByImageWidth = popupHeight * imageWidth

        // Compares maxWidth/imageWidth with popupHeight/imageHeight by cross-multiplying, choosing
        // whichever side limits first. With maxWidth 800, popupHeight 1700 and a 1600x900 image,
        // 720000 <= 2720000, so the height becomes 720000/1600 = 450.
        if (scaledByImageHeight <= scaledByImageWidth) {
            // 너비를 최대로 두고 높이를 이미지 비율에 맞춥니다.
            Logger.d(TAG, "landscape img")
            popupHeight = scaledByImageHeight / imageWidth
            popupWidth = maxWidth
        } else {
            // 높이를 최대로 두고 너비를 이미지 비율에 맞추되, 최소 너비 아래로는 줄이지 않습니다.
            Logger.d(TAG, "portrait img")
            // With a 400x1600 image, 1700*400/1600 = 425, which is kept if minWidth is 400; a
            // 100x1600 image gives 106.25, so the width stays at minWidth and the image ratio is
            // stretched.
            val tempWidth = scaledByImageWidth / imageHeight
            if (tempWidth < minWidth) {
                Logger.d(TAG, "The calculated width($tempWidth) is smaller than limit($minWidth).\nTo ensure a minimum area, the aspect ratio of the image will be different from what you want.")
            } else {
                popupWidth = tempWidth
            }
        }

        // The footer is added back here after being subtracted from the height limit, so the total
        // stays within 90% of the screen height.
        val totalHeight = popupHeight + footerHeight
        Logger.d(TAG, "size = (${popupWidth.toInt()}, ${totalHeight.toInt()}).")
        return Pair(
            ImageNoticeUtil.getDpFromPixel(popupWidth, activity),
            ImageNoticeUtil.getDpFromPixel(totalHeight, activity)
        )
    }

    /**
     * Only closes the WebView; cancelling the timeout is left to the close callback given in
     * show().
     */
    override fun close() {
        WebViewStaticWrapper.closeWebView(activity)
    }

    override fun show() {
        // The view is registered before it is shown, so closeImageNotice can find it through
        // getImageNoticeView.
        ImageNoticeManager.addImageNotice(sessionIndex, this)
        // Reading popupConfiguration here triggers its lazy size values. The close callback
        // cancels the timeout before notifying, so a closed popup is not closed again by the
        // timeout.
        WebViewStaticWrapper.showWebViewWithPopup(
            activity,
            url,
            webViewConfiguration,
            popupConfiguration,
            BackPressAction.ALWAYS_CLOSE,
            {
                timeoutJob.cancel()
                onCloseImageNotice()
            },
            null,
            null
        )
    }
}
