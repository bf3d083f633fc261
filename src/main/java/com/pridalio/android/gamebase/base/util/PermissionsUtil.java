/*
 * requestPermissions stores one pending callback in a static field and opens
 * GetPermissionsActivity in a new task with the permission list. notifyRequestResult later hands
 * the result to that callback and clears it. Only one request is tracked at a time: a second
 * request before the first answer replaces the stored callback, and the earlier callback receives
 * nothing.
 */
package com.pridalio.android.gamebase.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions, and asks for them through GetPermissionsActivity.
 */
public final class PermissionsUtil {
    public enum RequestResultType {
        SUCCESS, FAIL, DESTROY
    }

    /**
     * The answer of a request: SUCCESS with a null exception when every permission is granted.
     */
    public interface PermissionsCallback {
        void onResult(RequestResultType resultType, Exception exception);
    }

    private static PermissionsCallback pendingCallback;

    private PermissionsUtil() {
    }

    /**
     * True for an empty list. The loop stops at the first permission that is not granted.
     */
    public static boolean checkPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static synchronized void requestPermissions(Context context, List<String> permissions, PermissionsCallback callback) {
        pendingCallback = callback;
        final Intent intent = new Intent(context, GetPermissionsActivity.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void notifyRequestResult(RequestResultType resultType, Exception exception) {
        final PermissionsCallback callback;
        // Taking and clearing the callback under the lock delivers each stored callback at most
        // once, even when two results race. The callback itself runs outside the lock.
        synchronized (PermissionsUtil.class) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (callback != null) {
            callback.onResult(resultType, exception);
        }
    }
}
