package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.intent.WebViewIntent;

/**
 * Shows the page of a WebViewIntent full screen and finishes with RESULT_OK when it is closed.
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewIntent intent = new WebViewIntent(getIntent());
        WebView.setWebContentsDebuggingEnabled(intent.isDebugMode());

        GamebasePopupWebView webView = new GamebasePopupWebView(this, intent.getUrl(),
                GamebaseWebViewConfiguration.newBuilder().setNavigationBarVisible(intent.isNavigationBarVisible()).build(),
                null, BackPressAction.GO_BACK_OR_CLOSE, null, null);
        webView.setOnDismissListener(dialog -> {
            setResult(RESULT_OK);
            finish();
        });
        webView.show();
    }
}
