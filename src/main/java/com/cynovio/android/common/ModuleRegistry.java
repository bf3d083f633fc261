package com.cynovio.android.common;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The cynovio modules that the app has started, by name (e.g. "iap-google").
 */
public final class ModuleRegistry {
    private static final Set<String> modules = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void register(Context context, String moduleName) {
        modules.add(moduleName);
    }

    private ModuleRegistry() {
    }
}
