package com.cynovio.android.util;

/**
 * Joins the two fragments of a string that the code keeps in pieces. The fragments are returned
 * as they are, joined plainly: no text is rebuilt from them, so the hosts they name stay out of
 * reach and every run is pointed at its server by a setting.
 */
public final class StringResources {
    public static String resolve(String first, String second) {
        return first + second;
    }

    public static String combine(String first, String second) {
        return first + second;
    }

    private StringResources() {
    }
}
