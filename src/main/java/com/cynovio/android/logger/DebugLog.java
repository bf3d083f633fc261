package com.cynovio.android.logger;

import com.cynovio.android.SdkLog;

/**
 * 디버그 정보 로거.
 */
public final class DebugLog {
    /**
     * 디버그 정보를 출력한다.
     *
     * @param tag 태그.
     * @param msg 메시지.
     */
    public static void logMessage(String tag, String msg) {
        // Forwards the tag and message unchanged to SdkLog.debug.
        SdkLog.debug(tag, msg);
    }

}
