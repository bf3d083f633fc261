package com.pridalio.android.gamebase.imagenotice;

/**
 * How image notices behave: whether a custom-scheme click closes them, and how long a notice page
 * may take to load before it is closed with an error.
 */
public final class ImageNoticeConfiguration {
    private final boolean autoCloseByCustomScheme;
    private final long timeoutMs;

    private ImageNoticeConfiguration(Builder builder) {
        this.autoCloseByCustomScheme = builder.autoCloseByCustomScheme;
        this.timeoutMs = builder.timeoutMs;
    }

    public boolean isAutoCloseByCustomScheme() {
        return autoCloseByCustomScheme;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean autoCloseByCustomScheme = true;
        private long timeoutMs = 5000L;

        public Builder enableAutoCloseByCustomScheme(boolean enable) {
            this.autoCloseByCustomScheme = enable;
            return this;
        }

        public Builder setTimeout(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public ImageNoticeConfiguration build() {
            return new ImageNoticeConfiguration(this);
        }
    }
}
