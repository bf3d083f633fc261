package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Web views, the customer center, the community and the loading overlay, through Gamebase. */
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
        assertClosed(view);
        waitFor(() -> closes.size() == 1);
        assertNull(closes.get(0));
    }

    @Test
    public void closeWebViewClosesThePageAndOpenWebBrowserStartsTheBrowser() {
        final String url = pages.getBaseUrl() + "/community";
        Gamebase.WebView.showWebView(activity, url);
        final GamebasePopupWebView view = showingWebView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.gamebase_webview_navigation_bar).getVisibility());

        Gamebase.WebView.closeWebView(activity);
        assertClosed(view);

        Gamebase.WebView.openWebBrowser(activity, url);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void showWebViewWithoutUrlFailsWith7001() {
        final List<GamebaseException> errors = new CopyOnWriteArrayList<>();
        Gamebase.WebView.showWebView(activity, null, null, errors::add, null, null);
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

        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
