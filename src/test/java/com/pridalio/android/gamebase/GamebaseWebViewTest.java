/*
 * Tests the web view entry points of Gamebase on top of GamebaseViewTestBase: showing and closing
 * a page, custom schemes, opening the browser, the customer center and community pages, the
 * loading overlay of login and logout, and a launching notice whose detail page runs in
 * WebViewActivity. Taps are simulated by calling the web view client's shouldOverrideUrlLoading,
 * clicking views by id, or passing an activity result back by hand. The contact and community
 * tests expect the gateway's launching info to point at /contact and /community on the page
 * server.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Web views, the customer center, the community, the launching notice's page and the loading overlay, through Gamebase. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseWebViewTest extends GamebaseViewTestBase {

    @Test
    @SuppressWarnings("deprecation")
    public void showWebViewHandsCustomSchemesToTheCallbackAndClosesAfterwards() throws Exception {
        final String url = pages.getBaseUrl() + "/contact";
        final List<GamebaseException> closes = new CopyOnWriteArrayList<>();
        final GamebaseCoreTest.Result<String> schemes = new GamebaseCoreTest.Result<>();
        Gamebase.WebView.showWebView(activity, url,
                GamebaseWebViewConfiguration.newBuilder().setNavigationBarVisible(false).build(),
                closes::add, Collections.singletonList("mygame://"), schemes.callback());

        final GamebasePopupWebView view = showingWebView();
        assertEquals(url, loadedUrl(view));
        assertEquals(View.GONE, view.findViewById(R.id.gamebase_webview_navigation_bar).getVisibility());
        final WebView webView = view.getWebView();
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pages.getBaseUrl() + "/community"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://reward?item=1"));

        assertEquals("mygame://reward?item=1", schemes.await()[0]);
        // Handing over a scheme also closes the view, and the close callback then fires once with
        // a null error.
        assertClosed(view);
        waitFor(() -> closes.size() == 1);
        assertNull(closes.get(0));
    }

    @Test
    public void closeWebViewClosesThePageAndOpenWebBrowserStartsTheBrowser() {
        final String url = pages.getBaseUrl() + "/community";
        Gamebase.WebView.showWebView(activity, url);
        final GamebasePopupWebView view = showingWebView();
        // Without a configuration the navigation bar shows.
        assertEquals(View.VISIBLE, view.findViewById(R.id.gamebase_webview_navigation_bar).getVisibility());

        Gamebase.WebView.closeWebView(activity);
        assertClosed(view);

        Gamebase.WebView.openWebBrowser(activity, url);
        // Robolectric records the started intent instead of launching a browser, so its action and
        // data are checked directly.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void showWebViewWithoutUrlFailsWith7001() {
        final List<GamebaseException> errors = new CopyOnWriteArrayList<>();
        Gamebase.WebView.showWebView(activity, null, null, errors::add, null, null);
        // Read without waitFor: the error is expected in the list as soon as showWebView returns.
        assertEquals(7001, errors.get(0).getCode());
    }

    @Test
    public void contactOpensAndAnswersTheCustomerCenterPageOfTheLaunchingInfo() throws Exception {
        final GamebaseCoreTest.Result<String> url = new GamebaseCoreTest.Result<>();
        Gamebase.Contact.requestContactURL(url.callback());
        assertEquals(pages.getBaseUrl() + "/contact", url.await()[0]);

        final List<GamebaseException> closes = new CopyOnWriteArrayList<>();
        Gamebase.Contact.openContact(activity, closes::add);
        final GamebasePopupWebView view = showingWebView();
        assertEquals(pages.getBaseUrl() + "/contact", loadedUrl(view));
        // The view's own close button counts as closing, giving one close callback with no error.
        view.findViewById(R.id.gamebase_webview_close_button).performClick();
        waitFor(() -> closes.size() == 1);
        assertNull(closes.get(0));
    }

    @Test
    public void communityOpensTheCommunityPageOfTheLaunchingInfo() {
        Gamebase.Community.openCommunity(activity, null, null);
        assertEquals(pages.getBaseUrl() + "/community", loadedUrl(showingWebView()));
    }

    @Test
    public void theLoadingOverlayOfLoginAndLogoutIsRemovedWhenTheyEnd() throws Exception {
        final GamebaseCoreTest.Result<AuthToken> login = new GamebaseCoreTest.Result<>();
        Gamebase.login(activity, "guest", login.callback());
        assertNull(login.await()[1]);
        final List<GamebaseException> logouts = new CopyOnWriteArrayList<>();
        Gamebase.logout(activity, logouts::add);
        waitFor(() -> logouts.size() == 1);

        // The activity has no layout of its own, so zero children means that nothing the SDK added
        // during login or logout is left.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aLaunchingNoticeShowsItsDetailPageInTheWebViewActivityAndComesBack() throws Exception {
        final String url = pages.getBaseUrl() + "/community";
        // The gateway's launching info is changed in place, and Gamebase is initialized again with
        // popups enabled so that the notice shows as an alert dialog.
        gateway.getLaunchingInfo().put("notice", new JSONObject().put("title", "Update").put("message", "New").put("url", url));
        final GamebaseCoreTest.Result<LaunchingInfo> initialized = new GamebaseCoreTest.Result<>();
        Gamebase.initialize(activity, new GamebaseCoreTest.LocalConfiguration(gateway.getUrl()).enablePopup(true).build(), initialized.callback());
        initialized.await();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is expected to start the detail page for a result.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        final ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric only records the started intent, so the test builds WebViewActivity from it
        // itself.
        final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, detail.intent).setup().get();
        final GamebasePopupWebView view = showingWebView();
        assertEquals(url, loadedUrl(view));
        view.findViewById(R.id.gamebase_webview_close_button).performClick();
        // Closing the page finishes the activity with RESULT_OK.
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The result is passed back by hand with the recorded request code, after which a new
        // alert dialog with the notice message appears again.
        Gamebase.onActivityResult(detail.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
        assertEquals("New", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
