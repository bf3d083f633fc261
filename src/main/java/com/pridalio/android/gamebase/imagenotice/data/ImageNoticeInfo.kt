package com.pridalio.android.gamebase.imagenotice.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The gateway's answer to getImageNotices. A POPUP notice shows each page's path in turn; a
 * ROLLING notice shows one page at address that rolls through pageList.
 */
class ImageNoticeInfo(
    val hasImageNotice: Boolean = false,
    val type: String? = null,
    val footerHeight: Int = 0,
    val address: String? = null,
    val rollingImageNoticeId: Int = -1,
    val nextPopupTimeMillis: Long = 0L,
    val pageList: List<PageInfo> = emptyList(),
) : ValueObject() {

    class PageInfo(
        val imageNoticeId: Long = -1L,
        val clickScheme: String? = null,
        val clickType: String? = null,
        val path: String? = null,
        val imageInfo: ImageInfo = ImageInfo(),
    )

    class ImageInfo(
        val width: Int = 0,
        val height: Int = 0,
    )
}
