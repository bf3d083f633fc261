/*
 * Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
 */
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
