/*
 * String helpers that each accept null; null and "" both count as empty.
 */
package com.pridalio.android.gamebase.utils;

import java.util.List;
import java.util.Locale;

/**
 * String helpers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNullOrEmpty(String string) {
        return isEmpty(string);
    }

    public static String listToString(List<String> list) {
        // A null list gives the text "null"; ["a", "b"] gives "[a, b]".
        return list == null ? "null" : "[" + String.join(", ", list) + "]";
    }

    public static String upperCaseFirstCharacter(String string) {
        if (isEmpty(string)) {
            return string;
        }
        // Locale.ROOT keeps the upper-casing the same on every device locale; "hello" gives
        // "Hello".
        return string.substring(0, 1).toUpperCase(Locale.ROOT) + string.substring(1);
    }
}
