package com.pridalio.android.gamebase.base.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Data handed back as a JSON string.
 */
class GamebaseDataContainer(val data: String?) : ValueObject()
