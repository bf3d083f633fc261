/*
 * Immutable web view options made by its Builder. The Builder starts with auto close by custom
 * scheme on, a white background, and both the navigation bar and the back button visible. Style
 * starts at 0 and rendering outside the safe area starts off. Each call to build copies the
 * builder's current values into a new object.
 */
package com.pridalio.android.gamebase;

import android.graphics.Color;

/**
 * How a web view opened by showWebView looks and behaves.
 */
public final class GamebaseWebViewConfiguration {
    private final int style;
    private final boolean autoCloseByCustomScheme;
    private final int backgroundColor;
    private final boolean navigationBarVisible;
    private final boolean backButtonVisible;
    private final boolean renderOutsideSafeArea;

    /**
     * Values are copied once here, so changing the builder afterwards does not alter a
     * configuration that was already built.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        this.style = builder.style;
        this.autoCloseByCustomScheme = builder.autoCloseByCustomScheme;
        this.backgroundColor = builder.backgroundColor;
        this.navigationBarVisible = builder.navigationBarVisible;
        this.backButtonVisible = builder.backButtonVisible;
        this.renderOutsideSafeArea = builder.renderOutsideSafeArea;
    }

    public boolean isAutoCloseByCustomScheme() {
        return autoCloseByCustomScheme;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Left at the int default of 0 unless setStyle is called.
         */
        private int style;
        private boolean autoCloseByCustomScheme = true;
        /**
         * Color.WHITE is the opaque white ARGB int.
         */
        private int backgroundColor = Color.WHITE;
        private boolean navigationBarVisible = true;
        private boolean backButtonVisible = true;
        /**
         * Defaults to false, so content stays inside the safe area unless enabled.
         */
        private boolean renderOutsideSafeArea;

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder enableAutoCloseByCustomScheme(boolean enable) {
            this.autoCloseByCustomScheme = enable;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setNavigationBarVisible(boolean visible) {
            this.navigationBarVisible = visible;
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            this.backButtonVisible = visible;
            return this;
        }

        public Builder setRenderOutsideSafeArea(boolean render) {
            this.renderOutsideSafeArea = render;
            return this;
        }

        /**
         * The builder can be reused; each build returns a separate object reflecting the values
         * set so far.
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
