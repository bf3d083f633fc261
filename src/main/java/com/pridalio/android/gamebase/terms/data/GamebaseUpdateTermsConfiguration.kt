package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The agreement that updateTerms sends: the terms it answers and the answer to each content.
 */
class GamebaseUpdateTermsConfiguration(
    val termsSeq: Int,
    val termsVersion: String?,
    val contents: List<GamebaseTermsContent>,
) : ValueObject()
