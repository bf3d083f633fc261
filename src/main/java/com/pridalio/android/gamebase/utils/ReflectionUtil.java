package com.pridalio.android.gamebase.utils;

/**
 * Creates classes by name, for modules that are present only in some builds.
 */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
