package com.cynovio.android.crash;

import java.util.Map;

/**
 * Supplies fields that a crash log carries, read when the crash happens.
 */
public interface Interceptor {
    Map<String, ?> getUserFields();
}
