package com.cynovio.android.crash;

import com.cynovio.android.crash.message.MessageSource;
import com.cynovio.android.logger.LogEvent;
import com.cynovio.android.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends the crash logs of the handlers through the logger, with the interceptors' fields, while
 * its message source runs, and holds the crashing thread until the log's outcome (sent, filtered,
 * failed or saved) comes back, for a few seconds at most. The logger adds the current user.
 */
public class LogSourceHandler implements EventSink {
    private static final long WAIT_SECONDS = 5;

    private final Logger logger;
    private final MessageSource source;
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private final Map<String, CountDownLatch> waiting = new ConcurrentHashMap<>();

    public LogSourceHandler(Logger logger, MessageSource source) {
        this.logger = logger;
        this.source = source;
    }

    public void attach(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void send(ThrowableLogEvent event) {
        if (!source.isEnabled()) {
            return;
        }
        Map<String, Object> fields = new HashMap<>();
        if (event.getUserFields() != null) {
            fields.putAll(event.getUserFields());
        }
        for (Interceptor interceptor : interceptors) {
            Map<String, ?> extra = interceptor.getUserFields();
            if (extra != null) {
                fields.putAll(extra);
            }
        }
        event.setUserFields(fields);

        CountDownLatch outcome = new CountDownLatch(1);
        waiting.put(event.getTransactionId(), outcome);
        logger.submit(event);
        try {
            outcome.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiting.remove(event.getTransactionId());
        }
    }

    /** The outcome of a crash log has come back. */
    public void handleLog(LogEvent event) {
        CountDownLatch outcome = waiting.get(event.getTransactionId());
        if (outcome != null) {
            outcome.countDown();
        }
    }
}
