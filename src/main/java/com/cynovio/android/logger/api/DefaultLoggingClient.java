/*
 * Sends a LogRequest as an HTTP POST through LoggingHttpClient and turns the reply into a
 * LogResponse or a LoggingException. request wraps the request in a LoggingHttpRequest, logs both
 * sides through ApiDebugLog, accepts status 200 to 299 and parses the body. Any other status and
 * each transport or parse failure maps to its own LoggingException code.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.http.LoggingHttpClient;

import java.util.Locale;

import org.json.JSONException;

class DefaultLoggingClient implements LoggingClient {

    @NonNull
    private LoggingHttpResponse fetchResponse(@NonNull LoggingHttpRequest request)
            throws LoggingHttpClient.ConnectionException, LoggingHttpClient.TransmissionException, LoggingHttpClient.ResponseException {
        return LoggingHttpClient.execute(request, LoggingHttpResponse.class);
    }

    private static boolean isSuccessStatus(@NonNull HttpResponse response) {
        final int code = response.getCode();
        // The upper bound is exclusive: 299 passes, while 300 and any redirect code fail.
        return (code >= 200) && (code < 300);
    }

    @NonNull
    @Override
    public LogResponse request(@NonNull LogRequest request) throws LoggingException {
        try {
            final LoggingHttpRequest httpRequest = new LoggingHttpRequest(request);

            ApiDebugLog.log("LoggingClient", "Logging request: " + httpRequest);

            final LoggingHttpResponse httpResponse = fetchResponse(httpRequest);

            ApiDebugLog.log("LoggingClient", "Logging response: " + httpResponse);

            if (isSuccessStatus(httpResponse)) {
                return httpResponse.parse();
            }

            // Status 503 with message Service Unavailable gives "Service Unavailable (503)" under
            // code 1.
            final String message = String.format(Locale.getDefault(), "%s (%d)",
                    httpResponse.getMessage(), httpResponse.getCode());

            throw new LoggingException(1, message);
        } catch (JSONException e) {
            // Codes: 9 for a body that fails JSON parsing, 2 for connection, 3 for transmission
            // and 4 for response failures, each keeping the original as cause.
            throw new LoggingException(9, e.getMessage(), e);
        } catch (LoggingHttpClient.ConnectionException e) {
            throw new LoggingException(2, e.getMessage(), e);
        } catch (LoggingHttpClient.TransmissionException e) {
            throw new LoggingException(3, e.getMessage(), e);
        } catch (LoggingHttpClient.ResponseException e) {
            throw new LoggingException(4, e.getMessage(), e);
        }
    }
}
