package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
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
        setTitle(intent.getTitle());

        // The page's links to a protocol of the handler are the handler's, and leave the page open.
        final WebProtocolHandler protocolHandler = intent.getProtocolHandler();
        final GamebasePopupWebView[] shown = new GamebasePopupWebView[1];
        GamebasePopupWebView webView = new GamebasePopupWebView(this, intent.getUrl(),
                GamebaseWebViewConfiguration.newBuilder().setNavigationBarVisible(intent.isNavigationBarVisible())
                        .enableAutoCloseByCustomScheme(protocolHandler == null).build(),
                null, BackPressAction.GO_BACK_OR_CLOSE, protocolHandler == null ? null : protocolHandler.getSchemes(),
                protocolHandler == null ? null : (url, e) -> protocolHandler.handle(this, shown[0].getWebView(), url));
        shown[0] = webView;
        webView.setOnDismissListener(dialog -> {
            setResult(RESULT_OK);
            finish();
        });
        webView.show();
    }
}
