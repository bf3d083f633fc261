package com.pridalio.android.gamebase.notice

import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.GamebaseSystemInfo

/**
 * Asks the gateway for the image notices to show now.
 */
internal class RequestParams : ApiRequest(
    "launching", "getImageNotices",
    GamebaseSystemInfo.getInstance().serverApiVersion, GamebaseSystemInfo.getInstance().appId, null, 5
)
