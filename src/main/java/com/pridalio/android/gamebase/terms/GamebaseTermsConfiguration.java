package com.pridalio.android.gamebase.terms;

/**
 * forceShow shows the terms view even when the user has already agreed to the current terms.
 */
public final class GamebaseTermsConfiguration {
    private final boolean forceShow;

    private GamebaseTermsConfiguration(Builder builder) {
        this.forceShow = builder.forceShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean forceShow;

        public Builder setForceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public GamebaseTermsConfiguration build() {
            return new GamebaseTermsConfiguration(this);
        }
    }
}
