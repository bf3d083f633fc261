/*
 * Keeps the web view's options as intent extras under fixed keys, so the sender's setters and the
 * started activity's getters agree; the copy constructor wraps an intent that was already received
 * so it can be read.
 */
package com.pridalio.android.gamebase.intent;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * Starts the SDK's web view activity with a page and how to show it.
 */
public class WebViewIntent extends Intent {
    /**
     * The keys are prefixed with the package name, which keeps them apart from other extras on the
     * same intent.
     */
    private static final String EXTRA_URL = "com.pridalio.android.gamebase.webview.url";
    private static final String EXTRA_NAVIGATION_BAR_VISIBLE = "com.pridalio.android.gamebase.webview.navigationBarVisible";
    private static final String EXTRA_DEBUG_MODE = "com.pridalio.android.gamebase.webview.debugMode";
    private static final String EXTRA_TITLE = "com.pridalio.android.gamebase.webview.title";
    private static final String EXTRA_PROTOCOL_HANDLER = "com.pridalio.android.gamebase.webview.protocolHandler";

    public WebViewIntent(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    public WebViewIntent(Intent intent) {
        super(intent);
    }

    public void setUrl(String url) {
        putExtra(EXTRA_URL, url);
    }

    /**
     * Null when setUrl was never called.
     */
    public String getUrl() {
        return getStringExtra(EXTRA_URL);
    }

    public void setNavigationBarVisible(boolean visible) {
        putExtra(EXTRA_NAVIGATION_BAR_VISIBLE, visible);
    }

    public boolean isNavigationBarVisible() {
        // A missing extra means the bar is visible; debug mode, by contrast, defaults to off.
        return getBooleanExtra(EXTRA_NAVIGATION_BAR_VISIBLE, true);
    }

    public void setDebugMode(boolean debugMode) {
        putExtra(EXTRA_DEBUG_MODE, debugMode);
    }

    public boolean isDebugMode() {
        return getBooleanExtra(EXTRA_DEBUG_MODE, false);
    }

    /**
     * This only puts an extra; it does not change the title of any activity.
     */
    public void setTitle(String title) {
        putExtra(EXTRA_TITLE, title);
    }

    public String getTitle() {
        return getStringExtra(EXTRA_TITLE);
    }

    /**
     * The page's gamebase:// links go to this handler.
     */
    public void setProtocolHandler(WebProtocolHandler handler) {
        // Only register's result goes into the intent, not the handler itself; getProtocolHandler
        // passes that string extra to find, or null when none was set.
        putExtra(EXTRA_PROTOCOL_HANDLER, WebProtocolHandler.register(handler));
    }

    public WebProtocolHandler getProtocolHandler() {
        return WebProtocolHandler.find(getStringExtra(EXTRA_PROTOCOL_HANDLER));
    }
}
