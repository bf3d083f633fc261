package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Turns a failed gateway reply into the client error the callers report.
 */
internal object GamebaseErrorFactory {
    /**
     * The server's code becomes a client code. A ban the server sends along stays on the
     * exception, where BanInfo.from reads it, and so does a mapping conflict's ticket, for
     * ForcingMappingTicket.from.
     */
    @JvmStatic
    fun fromResponse(response: ApiResponse, domain: String, apiName: String): GamebaseException {
        val exception = response.toGamebaseException(domain, apiName)
        try {
            val body = JSONObject(response.getResponseBody() ?: "{}")
            body.optJSONObject("ban")?.let { exception.putExtra("ban", it.toString()) }
            if (body.has("forcingMappingKey")) {
                exception.putExtra("forcingMappingTicket", body.toString())
            }
        } catch (ignored: Exception) {
        }
        return exception
    }

    /**
     * The error of a request whose reply carries nothing more than success: the transport error,
     * 3999 for no reply, the server's error, or null.
     */
    @JvmStatic
    fun fromResult(response: ApiResponse?, exception: GamebaseException?, domain: String, apiName: String): GamebaseException? =
        when {
            exception != null -> exception
            response == null -> GamebaseError.newErrorWithAppendMessage(domain, 3999, "response is null")
            !response.isSuccess() -> fromResponse(response, domain, apiName)
            else -> null
        }
}
