package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.utils.StringUtil;

/**
 * Argument checks that throw on a broken precondition.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " is null.");
        }
        return reference;
    }

    public static String checkNotEmpty(String string, String name) {
        if (StringUtil.isEmpty(string)) {
            throw new IllegalArgumentException(name + " is null or empty.");
        }
        return string;
    }

    /**
     * The context is there, and is an Activity when one is required.
     */
    public static void check(Context context, boolean requireActivity) {
        checkNotNull(context, "context");
        if (requireActivity && !(context instanceof Activity)) {
            throw new IllegalArgumentException("context is not an Activity.");
        }
    }
}
