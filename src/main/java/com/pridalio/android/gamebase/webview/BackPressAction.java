package com.pridalio.android.gamebase.webview;

/**
 * What the back key does in a web view: go back in its history first, or close it at once.
 */
public enum BackPressAction {
    GO_BACK_OR_CLOSE,
    ALWAYS_CLOSE
}
