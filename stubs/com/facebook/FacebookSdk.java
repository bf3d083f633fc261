/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core): keeps the app id and client token
 * the adapter sets; there is no Facebook server to talk to here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean debugEnabled;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "17.0.0";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("A Facebook app id must be set before sdkInitialize.");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
