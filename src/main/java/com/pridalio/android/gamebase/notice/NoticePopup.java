/*
 * Shows a launching notice as an alert dialog. When the notice carries a url, a second button
 * opens that page in a web view activity started for result. The activity, notice and listener are
 * kept between calls so that onActivityResult, which the host activity must forward here, can show
 * the same dialog again when the page returns. Pressing close clears that state and fires the
 * close listener once.
 */
package com.pridalio.android.gamebase.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.intent.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;
import com.pridalio.android.gamebase.webview.WebViewActivity;

public final class NoticePopup {
    /**
     * Tags the web view launch. onActivityResult ignores any other code, so this value must not
     * clash with request codes the host activity uses elsewhere.
     */
    private static final int REQUEST_CODE = 38294;

    public interface OnClosedListener {
        void onClosed();
    }

    private Activity activity;
    private LaunchingNoticeInfo noticeInfo;
    private OnClosedListener closeListener;

    public NoticePopup() {
    }

    /**
     * Held state is cleared before the listener runs. The listener is nulled afterwards, so a
     * repeated close never calls it twice.
     */
    private void onClosed() {
        Logger.d("NoticePopup", "onClosed");

        activity = null;
        noticeInfo = null;

        if (closeListener != null) {
            closeListener.onClosed();
            closeListener = null;
        }
    }

    private void onCloseClicked(DialogInterface dialog, int which) {
        onClosed();
    }

    /**
     * A result with this request code means the detail page was closed. If the state was already
     * cleared, the popup closes instead of reappearing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Logger.d("NoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            if (activity == null || noticeInfo == null) {
                Logger.w("NoticePopup", "mActivity == null || mNoticeInfo == null");
                onClosed();
                return;
            }

            // Shows the notice again after the detail page is closed.
            show(activity, noticeInfo, closeListener);
        }
    }

    /**
     * The arguments are stored first because the detail button leaves them in place for the later
     * onActivityResult to reuse. Only the close button ends the popup.
     */
    public void show(final Activity activity, final LaunchingNoticeInfo noticeInfo, NoticePopup.OnClosedListener closeListener) {
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.closeListener = closeListener;

        final DialogInterface.OnClickListener closeClickListener = (DialogInterface.OnClickListener) (dialog, which) -> this.onCloseClicked(dialog, which);
        final String url = noticeInfo.getUrl();
        // With a non-empty url the dialog gets a detail button plus a close button. With a null or
        // empty url it shows only the close button.
        if (!TextUtils.isEmpty(url)) {
            String labelClose = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button");

            DialogInterface.OnClickListener listener = (dialog, which) ->
            {
                // The web view is opened without a navigation bar and with debug mode following
                // Gamebase. It is started for result so that closing the page comes back through
                // onActivityResult and shows the notice again.
                WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
                intent.setUrl(url);
                intent.setNavigationBarVisible(false);
                intent.setDebugMode(Gamebase.isDebugMode());
                activity.startActivityForResult(intent, NoticePopup.REQUEST_CODE);
            };

            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), labelClose, listener, GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), closeClickListener, false);
        } else {
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), closeClickListener, false);
        }
    }
}
