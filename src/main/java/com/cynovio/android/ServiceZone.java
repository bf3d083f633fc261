package com.cynovio.android;

import androidx.annotation.Nullable;

/**
 * The service zone of the cynovio servers. The modules name the same three zones in their own
 * words; each word below is one of these three constants.
 */
public enum ServiceZone {
    PRIMARY,
    SECONDARY,
    TERTIARY;

    public static final ServiceZone REAL = PRIMARY;
    public static final ServiceZone DEFAULT = PRIMARY;
    public static final ServiceZone ALTERNATE = SECONDARY;
    public static final ServiceZone FIRST = SECONDARY;
    public static final ServiceZone SECOND = TERTIARY;

    /**
     * Matches a zone word exactly (callers upper-case it); null or an unknown word gives fallback.
     */
    public static ServiceZone toServiceZone(@Nullable String name, ServiceZone fallback) {
        if (name == null) {
            return fallback;
        }
        switch (name) {
            case "PRIMARY":
            case "REAL":
            case "DEFAULT":
                return PRIMARY;
            case "SECONDARY":
            case "ALTERNATE":
            case "FIRST":
                return SECONDARY;
            case "TERTIARY":
            case "SECOND":
                return TERTIARY;
            default:
                return fallback;
        }
    }
}
