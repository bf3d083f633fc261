/*
 * Base for tests of the SDK's web views. Before each test it starts the init provider, a page
 * server and a gateway carrying view handlers tied to those pages, opens an activity and
 * initializes Gamebase against the gateway, asserting no error. After each test it removes
 * observers, turns SettingsStaticWrapper back on and stops both servers. Its helpers work by
 * idling the Robolectric main looper, so callbacks posted by the SDK run on the test thread.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.server.GamebasePageServer;
import com.pridalio.server.GatewayServer;
import com.pridalio.server.ViewGatewayHandlers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the gateway and page stand-ins, initializes Gamebase against them, and reads and follows
 * the links of the pages that the SDK's web views show.
 */
public abstract class GamebaseViewTestBase {
    protected GatewayServer gateway;
    protected GamebasePageServer pages;
    protected ViewGatewayHandlers views;
    protected Activity activity;

    @Before
    public void startGamebase() throws Exception {
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        pages = new GamebasePageServer(0).start();
        gateway = new GatewayServer();
        // Handlers are installed before the gateway starts; views is kept so tests can read what
        // the gateway recorded, such as termsAgreements.
        views = new ViewGatewayHandlers(pages).install(gateway);
        gateway.startAndWait();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GamebaseCoreTest.Result<LaunchingInfo> result = new GamebaseCoreTest.Result<>();
        Gamebase.initialize(activity, new GamebaseCoreTest.LocalConfiguration(gateway.getUrl()).build(), result.callback());
        assertNull(result.await()[1]);
    }

    @After
    public void stopServers() throws Exception {
        Gamebase.removeAllObserver();
        // Restores the switch in case a test left it off.
        SettingsStaticWrapper.setEnabled(true);
        gateway.stop();
        pages.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked before each round, so a condition that never holds fails with "timed out"
            // after the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets work on other threads, such as server responses, progress
                // between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after the condition holds runs whatever the final step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK web view that is showing, once it shows. */
    protected static GamebasePopupWebView showingWebView() {
        // The latest dialog may be an earlier one or one not yet showing, so both checks are
        // required.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GamebasePopupWebView && ShadowDialog.getLatestDialog().isShowing());
        return (GamebasePopupWebView) ShadowDialog.getLatestDialog();
    }

    protected static String loadedUrl(GamebasePopupWebView view) {
        return shadowOf(view.getWebView()).getLastLoadedUrl();
    }

    /** Follows the first link of the loaded page whose address starts with prefix, as a tap would. */
    protected static boolean followLink(GamebasePopupWebView view, String prefix) throws Exception {
        final String html;
        try (InputStream in = new URL(loadedUrl(view)).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final Matcher matcher = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        assertTrue(prefix + " not in " + html, matcher.find());
        final WebView webView = view.getWebView();
        @SuppressWarnings("deprecation")
        final boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, matcher.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    protected static void assertClosed(Dialog dialog) {
        waitFor(() -> !dialog.isShowing());
    }
}
