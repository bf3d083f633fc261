/*
 * Static factories for GamebaseException whose message always begins "Gamebase error (code: N)",
 * optionally followed by a space and extra text, and optionally carrying a cause. isSuccess treats
 * a null exception as success.
 */
package com.pridalio.android.gamebase.base;

/**
 * Builds GamebaseExceptions from an error code.
 */
public final class GamebaseError {
    private GamebaseError() {
    }

    public static boolean isSuccess(GamebaseException exception) {
        return exception == null;
    }

    public static String newErrorMessage(int code) {
        return "Gamebase error (code: " + code + ")";
    }

    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, newErrorMessage(code));
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return newErrorWithAppendMessage(domain, code, message, null);
    }

    /**
     * For code 5 and message "timeout" the message becomes "Gamebase error (code: 5) timeout". A
     * null message appends the text "null", because Java string concatenation prints null that
     * way.
     */
    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message, Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code) + " " + message, cause);
    }

    /**
     * The client code that a server result code is reported under: the server's own code.
     */
    public static int newClientErrorCode(int serverCode, String apiName) {
        return serverCode;
    }
}
