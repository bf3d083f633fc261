/*
 * Source-only annotation whose String constants list the accepted web view type values. Nothing of
 * it remains at runtime.
 */
package com.pridalio.android.gamebase.webviewtype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WebViewType {
    String TYPE_URL = "URL";
    String TYPE_URL_PARAM = "URL_PARAM";
    String TYPE_DEFAULT = "DEFAULT";
    String TYPE_DEFAULT_HTML = "DEFAULT_HTML";
}
