/*
 * Contract for sending one LogRequest and getting back its parsed LogResponse or a
 * LoggingException; Factory.create returns a new DefaultLoggingClient on every call.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

interface LoggingClient {

    @NonNull
    LogResponse request(@NonNull LogRequest request) throws LoggingException;


    class Factory {
        @NonNull
        public LoggingClient create() {
            return new DefaultLoggingClient();
        }
    }
}
