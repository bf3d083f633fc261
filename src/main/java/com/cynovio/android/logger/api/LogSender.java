/*
 * Serves as the process-wide entry point for sending log requests. send hands the request to one
 * worker thread that calls the LoggingClient, then blocks the caller until the result or failure
 * comes back. Requests therefore run one at a time in submission order. A LoggingException from
 * the client is rethrown unchanged, and any other failure is wrapped in RuntimeException.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LogSender {

    private final LoggingClient client;
    private final ExecutorService executor;


    @NonNull
    public static LogSender getInstance() {
        // Holder is initialized on first access, so the client and thread are created lazily and
        // once, with class initialization guaranteeing a single instance across threads.
        return Holder.instance;
    }

    @NonNull
    public LogResponse send(@NonNull final LogRequest request) throws InterruptedException, LoggingException {
        final Future<LogResponse> future = executor.submit(new Callable<LogResponse>() {
            @Override
            public LogResponse call() throws Exception {
                return client.request(request);
            }
        });

        try {
            // An interrupt while waiting throws InterruptedException to the caller; this code does
            // not cancel the submitted task.
            return future.get();

        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();

            if (cause instanceof LoggingException) {
                throw (LoggingException) cause;
            }

            throw new RuntimeException(cause);
        }
    }

    private LogSender() {
        this.client = new LoggingClient.Factory().create();
        this.executor = Executors.newSingleThreadExecutor();
    }


    private static class Holder {
        private static final LogSender instance = new LogSender();
    }
}
