package com.pridalio.android.gamebase.auth.ticket.data

/**
 * Who asks for a ticket, for what, and for how many seconds.
 */
class ShortTermsTicketRequestInfo(val userId: String, val purpose: String, val expiresIn: Int)
