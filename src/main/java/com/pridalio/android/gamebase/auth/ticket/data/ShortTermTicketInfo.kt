package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A one-time ticket the gateway issues for the given purpose.
 */
class ShortTermTicketInfo(val ticket: String? = null) : ValueObject() {
    companion object {
        @JvmStatic
        fun fromJson(json: String?): ShortTermTicketInfo? = try {
            ValueObject.fromJson(json, ShortTermTicketInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
