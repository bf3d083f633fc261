package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The current terms: their sequence and version, and each content with whether the user agreed
 * to it.
 */
class GamebaseQueryTermsResult(
    val termsSeq: Int = -1,
    val termsVersion: String? = null,
    val termsCountryType: String? = null,
    val contents: List<GamebaseTermsContentDetail> = emptyList(),
) : ValueObject()

class GamebaseTermsContentDetail(
    val termsContentSeq: Int = -1,
    val name: String? = null,
    val required: Boolean = false,
    val agreed: Boolean = false,
    val detailPageUrl: String? = null,
)
