/*
 * Holds the options that turn the web view into a popup. The values are set on the nested Builder,
 * whose setters return the builder for chaining, and build copies them into final fields.
 * GamebasePopupWebView reads them through the getters: size, dim colour and touch-outside closing
 * when the dialog is created, and the listener, progress and HTTP-error flags and the timeout job
 * during page events.
 */
package com.pridalio.android.gamebase.webview;

import kotlinx.coroutines.Job;

/**
 * Turns a web view into a popup of a given size over a dimmed background.
 */
public final class WebViewPopupConfiguration {
    /**
     * Width and height are in dp; the web view converts them to pixels when it sets the window
     * layout.
     */
    private final int widthDp;
    private final int heightDp;
    /**
     * The web view uses only the alpha channel of this colour, as the dim amount behind the popup.
     */
    private final int dimmedBackgroundColor;
    /**
     * May be null. In that case the web view makes no listener calls and never resizes the popup
     * on rotation.
     */
    private final GamebasePopupWebView.WebViewListener webViewListener;
    /**
     * Applies only to HTTP errors on the main frame, which dismiss the popup.
     */
    private final boolean closeOnHttpError;
    private final boolean closeOnTouchOutside;
    /**
     * Without any configuration the web view shows progress anyway. A popup shows progress only
     * when this flag is true.
     */
    private final boolean showProgressOnLoading;
    /**
     * May be null. The web view cancels it from onPageFinished.
     */
    private final Job customTimeoutJob;

    private WebViewPopupConfiguration(Builder builder) {
        this.widthDp = builder.widthDp;
        this.heightDp = builder.heightDp;
        this.dimmedBackgroundColor = builder.dimmedBackgroundColor;
        this.webViewListener = builder.webViewListener;
        this.closeOnHttpError = builder.closeOnHttpError;
        this.closeOnTouchOutside = builder.closeOnTouchOutside;
        this.showProgressOnLoading = builder.showProgressOnLoading;
        this.customTimeoutJob = builder.customTimeoutJob;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public int getDimmedBackgroundColor() {
        return dimmedBackgroundColor;
    }

    public GamebasePopupWebView.WebViewListener getWebViewListener() {
        return webViewListener;
    }

    public boolean isCloseOnHttpError() {
        return closeOnHttpError;
    }

    public boolean isCloseOnTouchOutside() {
        return closeOnTouchOutside;
    }

    public boolean isShowProgressOnLoading() {
        return showProgressOnLoading;
    }

    /**
     * Cancelled once the page has loaded, so that the job only times out a page that never loads.
     */
    public Job getCustomTimeoutJob() {
        return customTimeoutJob;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The fields start at Java defaults: sizes 0, colour 0, listener and job null, all flags
     * false. Colour 0 has alpha 0, so the popup gets a dim amount of 0 unless a colour is set.
     */
    public static final class Builder {
        private int calcRule;
        private int widthDp;
        private int heightDp;
        private int dimmedBackgroundColor;
        private GamebasePopupWebView.WebViewListener webViewListener;
        private boolean closeOnHttpError;
        private boolean closeOnTouchOutside;
        private boolean showProgressOnLoading;
        private Job customTimeoutJob;

        public Builder setCalcRule(int calcRule) {
            this.calcRule = calcRule;
            return this;
        }

        public Builder setWidthDp(int widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public Builder setHeightDp(int heightDp) {
            this.heightDp = heightDp;
            return this;
        }

        public Builder setDimmedBackgroundColor(int color) {
            this.dimmedBackgroundColor = color;
            return this;
        }

        public Builder setWebViewListener(GamebasePopupWebView.WebViewListener listener) {
            this.webViewListener = listener;
            return this;
        }

        public Builder setCloseOnHttpError(boolean close) {
            this.closeOnHttpError = close;
            return this;
        }

        public Builder setCloseOnTouchOutside(boolean close) {
            this.closeOnTouchOutside = close;
            return this;
        }

        public Builder setShowProgressOnLoading(boolean show) {
            this.showProgressOnLoading = show;
            return this;
        }

        public Builder setCustomTimeoutJob(Job job) {
            this.customTimeoutJob = job;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several configurations.
         */
        public WebViewPopupConfiguration build() {
            return new WebViewPopupConfiguration(this);
        }
    }
}
