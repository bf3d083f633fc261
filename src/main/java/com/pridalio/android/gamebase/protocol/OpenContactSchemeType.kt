package com.pridalio.android.gamebase.protocol

/**
 * How gamebase://opencontact opens the customer center: loadurl loads its page in the web view.
 */
@Suppress("EnumEntryName")
enum class OpenContactSchemeType {
    loadurl
}
