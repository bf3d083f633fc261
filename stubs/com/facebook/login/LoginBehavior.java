/*
 * Stand-in for the Facebook SDK's LoginBehavior: where the login screen opens.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
