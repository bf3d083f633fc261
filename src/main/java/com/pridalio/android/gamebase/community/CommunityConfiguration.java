package com.pridalio.android.gamebase.community;

/**
 * Options of the community page; it has none to set yet.
 */
public final class CommunityConfiguration {
    private CommunityConfiguration() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public CommunityConfiguration build() {
            return new CommunityConfiguration();
        }
    }
}
