package com.pridalio.android.gamebase.toastlogger.data;

import java.util.Map;

/**
 * Gives the fields that each crash log carries.
 */
public interface CrashListener {
    Map<String, Object> getUserFields();
}
