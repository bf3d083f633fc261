package com.pridalio.android.gamebase;

/**
 * The SDK's debug mode: it turns the SDK's debug log on or off (through the launching log policy).
 */
public final class GamebaseCoreStaticWrapper {
    private static volatile boolean debugMode = false;

    private GamebaseCoreStaticWrapper() {
    }

    public static void setDebugMode(boolean useDebug) {
        debugMode = useDebug;
        GamebaseParameterErrors.getInstance().setEnableLog(useDebug);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
