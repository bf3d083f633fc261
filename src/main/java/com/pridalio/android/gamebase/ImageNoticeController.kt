package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Build
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.PopupImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.RollingImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.noticepopup.ImageNoticeListener
import com.pridalio.android.gamebase.notice.RequestParams
import com.pridalio.android.gamebase.ApiResponse
import com.pridalio.android.gamebase.ResponseCallback

/**
 * Main controller for displaying image notices in the Gamebase SDK.
 *
 * This class handles the requesting of image notice information from the Gamebase server and displays
 * the appropriate notice type (popup or rolling) based on the server response.
 *
 */
internal class ImageNoticeController(
    private val mWebSocket: GamebaseWebSocket
) {

    /**
     * Holds the manager of the last notice shown; it stays null until a POPUP or ROLLING response
     * arrives, and each later one replaces it.
     */
    private var manager: ImageNoticeListener? = null

    /**
     * Does nothing if no notice has been shown yet; otherwise forwards onError(null) to the
     * current manager.
     */
    fun cancel() {
        manager?.onError(null)
    }

    /**
     * Requests image notice information from the server and displays the notice.
     *
     * This method requests the imageNoticeInfo, and based on the notice type
     * received from the server, displays either a popup or rolling notice image.
     *
     * @param activity           Activity context for displaying the image notice.
     * @param configuration      Configuration parameters for the image notice display.
     * @param closeCallback      A callback that will be invoked when a notice is closed.
     * In case of error, close callback will be called with the corresponding error object.
     * @param eventCallback      An optional callback for any event related to the image notice.
     */
    fun requestImageNoticeInfo(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        closeCallback: GamebaseCallback?,
        eventCallback: GamebaseDataCallback<String?>?
    ) {
        Logger.d(TAG, "requestImageNoticeInfo()")
        // The callback keeps a reference to this controller so it can store the manager it creates
        // in manager.
        requestInfo(ImageNoticeCallback(closeCallback, this, activity, configuration, eventCallback))
    }

    private fun requestInfo(
        callback: GamebaseDataCallback<ImageNoticeInfo?>
    ) {
        Logger.d(TAG, "requestImageNoticeInfoInternal()")
        // The socket argument is ignored; only the response and the error decide the outcome.
        val responseCallback = ResponseCallback { _, apiResponse: ApiResponse?, e: GamebaseException? ->
            handleResponse(callback, apiResponse, e)
        }

        val params = RequestParams()

        mWebSocket.request(params, responseCallback)
    }

    /**
     * Handles the response from requesting image notice information.
     *
     * This method processes the server's response and invokes the callback with the parsed
     * notice information or an error if the request failed.
     *
     * @param callback      The callback to be invoked with the result of the request.
     * @param apiResponse          The response data from the Gamebase server.
     * @param error          The error object, if the request failed.
     */
    private fun handleResponse(
        callback: GamebaseDataCallback<ImageNoticeInfo?>,
        apiResponse: ApiResponse?,
        error: GamebaseException?
    ) {
        // Shadowed so the null-response and failed-status branches can replace a missing error; an
        // error from the request itself is passed on unchanged and result stays null.
        var error = error
        var result: ImageNoticeInfo? = null
        if (error == null) {
            if (apiResponse == null) {
                Logger.w(TAG, "Request getImageNotices failed (response:null)")
                // A response that is missing without any error becomes error 8999, so it is
                // reported as a failure and not as an empty result.
                error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseImageNotice", 8999, "response is null"
                )
            } else if (apiResponse.isSuccess) {
                Logger.v(TAG, "Request getImageNotices successful.")
                result = ValueObject.fromJson(apiResponse.responseBody, ImageNoticeInfo::class.java)
            } else {
                Logger.w(TAG, "Request getImageNotices failed (" + apiResponse.resultCode() + ")")
                error = apiResponse.toGamebaseException(
                    "com.pridalio.android.gamebase.GamebaseImageNotice", "getImageNotices"
                )
            }
        }
        // Called once for every response, success or failure, with whatever result and error were
        // set above.
        callback.onCallback(result, error)
    }

    /**
     * Callback handler for image notice information requests.
     *
     * This inner class handles the processing of the received notice information, determines the
     * notice type, and displays the appropriate notice (popup or rolling) to the user.
     *
     */
    private class ImageNoticeCallback(
        private val closeCallback: GamebaseCallback?,
        private val controller: ImageNoticeController,
        private val activity: Activity,
        private val configuration: ImageNoticeConfiguration?,
        private val eventCallback: GamebaseDataCallback<String?>?
    ) : GamebaseDataCallback<ImageNoticeInfo?> {

        /**
         * Handles the callback from an image notice request.
         *
         * This method processes the received notice information, displays the appropriate notice
         * type based on the server response, and invokes the callbacks with the results.
         *
         * @param imageNoticeInfo  The notice information received from the server.
         * @param e              Any error that occurred during the request or display.
         */
        override fun onCallback(imageNoticeInfo: ImageNoticeInfo?, e: GamebaseException?) {
            // A request failure goes only to closeCallback; no notice is shown, the event callback
            // is not called and manager is not replaced.
            if (ErrorChecker.isError(e)) {
                Logger.w(TAG, "requestImageNoticeInfo failed : $e")
                if (closeCallback != null) {
                    closeCallback.onCallback(e)
                }
                return
            }

            // No info and no error is treated as a normal close with no error.
            if (imageNoticeInfo == null) {
                if (closeCallback != null) {
                    closeCallback.onCallback(null)
                }
                return
            }

            Logger.v(TAG, "imageNoticeInfo : $imageNoticeInfo")

            // Nothing to show is reported the same way as a closed notice, so the caller sees no
            // difference.
            if (!imageNoticeInfo.hasImageNotice) {
                if (closeCallback != null) {
                    closeCallback.onCallback(null)
                }
                return
            }

            // These wrappers log every close and event and let null user callbacks be ignored, so
            // managers can call them without checks.
            val onCloseListener = GamebaseCallback { error: GamebaseException? ->
                notifyClosed(
                    closeCallback,
                    error
                )
            }
            val onEventListener = GamebaseDataCallback { event: String?, error: GamebaseException? ->
                notifyEvent(eventCallback, event, error) }


            when (imageNoticeInfo.type) {
                "POPUP" -> {
                    // Assigned before showNotice so that cancel() reaches this manager while the
                    // notice is being shown.
                    controller.manager = PopupImageNoticeManager()
                    controller.manager?.showNotice(
                        activity,
                        configuration,
                        imageNoticeInfo,
                        onCloseListener,
                        onEventListener
                    )
                }

                "ROLLING" -> {
                    // manager is assigned before the API level check, so on API 19 and lower it is
                    // replaced even though nothing is shown.
                    controller.manager = RollingImageNoticeManager()
                    // On API 19 (KITKAT) and lower no rolling notice is shown; closeCallback
                    // receives error 6902 through the close listener, which also logs it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        onCloseListener.onCallback(
                            GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseImageNotice", 6902
                            )
                        )
                        return
                    }
                    controller.manager?.showNotice(
                        activity,
                        configuration,
                        imageNoticeInfo,
                        onCloseListener,
                        onEventListener
                    )
                }

                else -> {
                    // An unknown type reports error 8003 to closeCallback and leaves manager as it
                    // was from any earlier request.
                    Logger.w(TAG, "type ${imageNoticeInfo.type} is not one of ROLLING or POPUP")
                    if (closeCallback != null) {
                        closeCallback.onCallback(
                            GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseImageNotice", 8003
                            )
                        )
                    }
                }
            }
        }

        /**
         * Logs first so the close is recorded even when there is no callback to receive it.
         */
        private fun notifyClosed(callback: GamebaseCallback?, e: GamebaseException?) {
            Logger.d(TAG, "requestImageNoticeInfo.onClose()")
            callback?.onCallback(e)
        }

        /**
         * The event and its error are forwarded together; a null callback drops them after
         * logging.
         */
        private fun notifyEvent(callback: GamebaseDataCallback<String?>?, data: String?, e: GamebaseException?) {
            Logger.d(TAG, "requestImageNoticeInfo.onEvent($data)")
            callback?.onCallback(data, e)
        }
    }

    companion object {
        /**
         * Shared by the controller and its nested callback, so both log under the same tag.
         */
        private const val TAG = "GamebaseImageNotice"
    }
}
