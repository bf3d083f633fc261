/*
 * Holds the payload key under which requests store user metadata.
 */
package com.pridalio.android.gamebase

internal object MetaDataKeys {

    internal const val USER_META_DATA_KEY = "userMetaData"
}
