/*
 * Fixed integer result codes, 0 to 3, shared by all plug-ins; getCode gives the number that a
 * reply carries as its resultCode.
 */
package com.cynovio.android.unity.core;

/**
 * Result codes that every plug-in's replies share.
 */
public enum CommonPluginResultCode {
    SUCCESS(0),
    INVALID_PARAMETER(1),
    UNSUPPORTED_ACTION(2),
    PLUGIN_INTERNAL_ERROR(3);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
