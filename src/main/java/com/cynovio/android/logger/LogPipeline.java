/*
 * Connects one logger's dispatcher to its batch sender and turns their batch callbacks into one
 * callback per log. log stamps each log with a transaction id, a creation time and the project
 * fields, then queues it with the dispatcher. Batches the dispatcher emits go to the sender, and
 * filtered batches go straight to the listener. The sender's sent, failed and saved results become
 * onSuccess, onError and onDropped for each log. Outcomes that arrive while no listener is set are
 * dropped silently.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.android.logger.api.LoggingEndpoints;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.processor.LogProcessor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Joins the dispatcher (processors, filters) and the sender (collector, storage) of one logger,
 * and reports each log's outcome.
 */
class LogPipeline {
    /**
     * Environment name passed to the endpoint builder when no override URL is set.
     */
    private static final String CLOUD_ENVIRONMENT = "PUBLIC";

    private final String appName;
    private final LogType source;
    private final String appKey;
    private final String appVersion;
    private final LogDispatcher dispatcher = new LogDispatcher();
    private final LogBatchSender sender;
    /**
     * May stay null; every callback path checks it first, so outcomes reported before setListener
     * are lost.
     */
    private Listener listener;

    interface Listener {
        void onSuccess(LogData logData);

        void onError(LogData logData, Exception e);

        void onFiltered(LogData logData, LogFilter filter);

        /** The log could not be sent now and was saved to be sent later. */
        void onDropped(LogData logData);
    }

    LogPipeline(Context context, String appName, ServiceZone zone, LogType source, String appKey,
                String appVersion) throws MalformedURLException {
        this.appName = appName;
        this.source = source;
        this.appKey = appKey;
        this.appVersion = appVersion;
        // When LoggerUrlOverride holds a URL, the address comes from buildUrlFromString, which
        // reads that override, and the zone is not used; otherwise it is built from the cloud
        // environment, zone and source. A bad address throws MalformedURLException out of the
        // constructor, so no pipeline is made.
        URL url = LoggerUrlOverride.getOverrideUrl() != null
                ? LoggingEndpoints.buildUrlFromString(null, source)
                : LoggingEndpoints.buildUrl(CLOUD_ENVIRONMENT, zone, source);
        this.sender = new LogBatchSender(context, url, appKey);

        dispatcher.setListener(new LogDispatcher.Listener() {
            @Override
            public void onBatch(List<LogData> processed) {
                try {
                    sender.submit(processed);
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the interrupt flag is set again so the calling
                    // thread can still see it; this batch then gets no outcome callback here.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onFilteredBatch(List<LogData> filtered, LogFilter filter) {
                // The field is read once, so every log of the batch goes to the same listener even
                // if setListener runs meanwhile.
                Listener listener = LogPipeline.this.listener;
                for (LogData logData : filtered) {
                    if (listener != null) {
                        listener.onFiltered(logData, filter);
                    }
                }
            }
        });
        sender.setListener(new LogBatchSender.Listener() {
            @Override
            public void onSent(List<LogData> bulk) {
                Listener listener = LogPipeline.this.listener;
                for (LogData logData : bulk) {
                    if (listener != null) {
                        listener.onSuccess(logData);
                    }
                }
            }

            @Override
            public void onFailed(List<LogData> bulk, Exception error) {
                // Unlike the other callbacks, each log goes through notifyError, which rereads the
                // listener field for every log.
                for (LogData logData : bulk) {
                    notifyError(logData, error);
                }
            }

            @Override
            public void onSaved(List<LogData> bulk) {
                Listener listener = LogPipeline.this.listener;
                for (LogData logData : bulk) {
                    if (listener != null) {
                        listener.onDropped(logData);
                    }
                }
            }
        });
    }

    private void notifyError(LogData logData, Exception error) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onError(logData, error);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void addProcessor(LogProcessor processor) {
        dispatcher.addProcessor(processor);
    }

    void addFilter(LogFilter filter) {
        dispatcher.addFilter(filter);
    }

    /** Starts dispatching and sending; logs saved earlier are sent again right away. */
    void start() {
        dispatcher.start();
        sender.start();
        sender.enqueueHeartbeat();
    }

    /** Logs wait in the queue until start; a full queue fails the log. */
    void log(LogData logData) {
        // The same defaults LogEvent applies, repeated for LogData handed in directly rather than
        // built through an event.
        if (logData.getTransactionId() == null) {
            logData.setTransactionId(java.util.UUID.randomUUID().toString());
        }
        if (logData.getCreateTime() == 0) {
            logData.put(FieldNames.CREATE_TIME, System.currentTimeMillis());
        }
        // These four keys overwrite any same-named keys the caller put in the log.
        logData.put("projectName", appKey);
        logData.put("projectVersion", appVersion);
        logData.put("appName", appName);
        logData.put("logSource", source.getValue());
        // A false return means the log was not queued; it is reported as an error at once instead
        // of disappearing without a callback.
        if (!dispatcher.enqueue(logData)) {
            notifyError(logData, new IllegalStateException("The log queue is full."));
        }
    }
}
