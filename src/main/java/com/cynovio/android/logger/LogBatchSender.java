/*
 * Sends batches of LogData to one endpoint from a single background thread that takes them from a
 * queue of up to 2048 batches, falling back to LogStorage when a send fails. Batches arrive
 * through submit, while heartbeats are empty batches queued when the queue is empty or the network
 * reconnects. An empty batch is never sent; it only drives the storage update and the reload of
 * one stored batch, which is how saved logs are retried. Results go to the Listener as sent,
 * failed or saved lists, and nothing is sent until start is called.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cynovio.android.logger.api.LogRequest;
import com.cynovio.android.logger.api.LogResponse;
import com.cynovio.android.logger.api.LogSender;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.storage.LogStorage;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.network.NetworkStateListener;
import com.cynovio.android.network.NetworkStateUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 대기열에 있는 로그를 전송한다. 대기열이 비어있으면 전송하지 않는다.
 * <p>hearbeat는 대기열이 비어 있을 대 진행한다.</p>
 * <p>외부에서 넘어온 로그등, 로거에서 저장소에서 읽은 로그등 다양한 로그데이터를 읽은 로그데이터를 전송한다.</p>
 */
class LogBatchSender {

    private final Context context;
    private final URL endpoint;
    private final String projectId;
    /**
     * Created lazily under the lock on this, so at most one send thread exists.
     */
    private SendThread senderThread;
    /**
     * submit blocks when this is full, while enqueueHeartbeat and requeueStored use offer and drop
     * the batch instead.
     */
    private final BlockingQueue<LogBatch> pending;
    private Listener listener;

    LogBatchSender(Context context, URL url, String projectId) {
        this.context = context.getApplicationContext();
        this.endpoint = url;
        this.projectId = projectId;
        this.pending = new LinkedBlockingDeque<>(2048);
    }

    private void startThread() {
        synchronized (this) {
            if (senderThread == null) {
                senderThread = new SendThread();
                senderThread.start();
            }
        }
    }

    private void notifySaved(List<LogData> batch) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onSaved(batch);
        }
    }

    private void notifyFailed(List<LogData> batch, Exception exception) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onFailed(batch, exception);
        }
    }

    /**
     * Storage errors are printed and treated as nothing stored, returning null.
     */
    private LogBatch loadFromStorage() throws InterruptedException {
        try {
            return LogStorage.getInstance().load(context, projectId);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the just-processed batch to LogStorage.update; storage errors are printed and
     * otherwise ignored.
     */
    private void saveToStorage(LogBatch batch) throws InterruptedException {
        try {
            LogStorage.getInstance().update(context, projectId, batch);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    private void notifySent(List<LogData> batch) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onSent(batch);
        }
    }

    /**
     * 로그 타입이 CRASH이고, SymMethod가 breakpad인지 확인.
     *
     * @param logData 확인할 로그 데이터.
     * @return breakpad crash이면 true.
     */
    private static boolean isBreakpadCrash(LogData logData) {
        // The type must be exactly "CRASH" (case-sensitive) and SymMethod must equal the string
        // "breakpad".
        String logType = logData.getLogType();
        Object symMethod = logData.get("SymMethod");

        return logType != null && symMethod != null
                && (logType.equals("CRASH") && symMethod.equals("breakpad"));
    }

    /**
     * 헤어비트를 보낸다. 대기열이 차 있으면 보내지 않는다.
     */
    void enqueueHeartbeat() {
        // Skipped while any batch is queued, so heartbeats do not pile up behind real batches.
        if (!pending.isEmpty()) {
            return;
        }

        LogBatch heartbeat = new LogBatch();
        pending.offer(heartbeat);
    }

    /**
     * 리스너를 설정한다.
     *
     * @param listener 설정할 리스너.
     */
    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 외부에서 전송 큐에 데이터를 삽입한다.
     *
     * @param logData 삽입할 로그 데이터.
     * @throws InterruptedException 대기 중 인터럽트가 발생할 경우.
     */
    void submit(List<LogData> logData) throws InterruptedException {
        // Blocks while the queue holds 2048 batches; an interrupt during the wait is propagated.
        this.pending.put(new LogBatch(logData));
    }

    /**
     * 데이터를 전송시작한다.
     * <ul>
     * <li>쓰레드 시작 후, 큐롤부터 데이터를 받아서 로그를 전송한다.</li>
     * <li>네트워크 리스너 등록.</li>
     * </ul>
     */
    void start() {
        // Starts the send thread before the network listener can add heartbeats.
        startThread();
        registerNetworkListener();
    }

    /**
     * breakpad crash 가 있는지 확인한다.
     * @param logData 확인할 로그 배치 데이터.
     * @return breakpad crash가 있으면 true.
     */
    private static boolean containsBreakpadCrash(LogBatch logData) {
        for (LogData entry : logData) {
            if (isBreakpadCrash(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * OS부터 네트워크 오프라인/온라인 이벤트를 받는 리스너 등록.
     */
    private void registerNetworkListener() {
        synchronized (this) {
            final NetworkStateListener networkListener = new NetworkStateListener() {
                @Override
                public void onChanged(NetworkInfo networkInfo) {

                    // Only connected events queue a heartbeat; disconnects and a null NetworkInfo
                    // are ignored.
                    boolean connected = networkInfo != null && networkInfo.isConnected();
                    if (connected) {
                        enqueueHeartbeat();
                    }
                }
            };

            NetworkStateUtils.registerListener(context, networkListener);
        }
    }

    private void saveAndNotify(LogBatch logEntries) throws InterruptedException {
        // Empty batches such as heartbeats are never saved, so they produce no onSaved call.
        if (logEntries.isEmpty()) {
            return;
        }
        try {
            LogStorage.getInstance().save(context, projectId, logEntries);
            notifySaved(logEntries);
        } catch (LogStorageException e) {
            notifyFailed(logEntries, e);
        }
    }

    private LogResponse send(LogBatch logEntries) throws LoggingException, InterruptedException {
        // The send time is stamped right before each attempt, so a stored batch sent again gets a
        // new time.
        logEntries.setSendTime(System.currentTimeMillis());
        LogRequest.Builder builder = LogRequest.builder(endpoint);
        builder.addData(logEntries);
        LogRequest request = builder.build();
        return LogSender.getInstance().send(request);
    }

    /**
     * Moves every batch still queued into storage instead of sending it, so one failed send sends
     * the whole backlog to storage.
     */
    private void flushPending() throws InterruptedException {
        while (!pending.isEmpty()) {
            LogBatch logEntries = pending.poll();
            if (logEntries != null) {
                saveAndNotify(logEntries);
            }
        }
    }

    private void requeueStored() throws InterruptedException {
        // Only one stored batch is queued per call, and it is dropped if the queue is full.
        LogBatch logEntries = loadFromStorage();
        if (logEntries != null) {
            pending.offer(logEntries);
        }
    }

    /**
     * 전송 큐에서 로그를 꺼내 전송하고, 결과에 따라 저장소에 보관하거나 콜백을 호출한다.
     */
    private class SendThread extends Thread {
        private final Object lock = new Object();

        /**
         * A successful response is matched to entries by transactionID; results without an id or
         * with an unknown id are ignored, entries with no result reach no callback, and a null
         * result list means no callback at all. Failed results are reported one entry at a time,
         * then onSent gets all successful entries together, possibly an empty list.
         */
        private void handleResponse(LogResponse response, LogBatch entries) {
            if (response.isSuccessful()) {
                Map<String, LogData> entryMap = new HashMap<String, LogData>();
                for (LogData entry : entries) {
                    // Entries sharing a transaction id keep only the later one in this map.
                    entryMap.put(entry.getTransactionId(), entry);
                }

                List<LoggingResult> results = response.getResultList();
                if (results == null) {
                    return;
                }

                List<LogData> loggerEntries = new ArrayList<>();
                for (LoggingResult result : results) {
                    String transactionId = result.getExtra("transactionID");
                    if (TextUtils.isEmpty(transactionId)) {
                        continue;
                    }
                    LogData entry = entryMap.get(transactionId);
                    if (entry == null) {
                        continue;
                    }
                    if (result.isSuccess()) {
                        loggerEntries.add(entry);
                    } else {
                        LoggingException exception = new LoggingException(result.getCode(), result.getMessage());
                        notifyFailed(Collections.singletonList(entry), exception);
                    }
                }
                notifySent(loggerEntries);
            } else {
                final LoggingException exception = new LoggingException(response.getResultCode(), response.getResultMessage());
                notifyFailed(entries, exception);
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    boolean enqueueBreakpad = false;
                    boolean enqueuePending = false;

                    // Blocks until a batch or heartbeat is queued.
                    LogBatch logEntries = pending.take();
                    LoggingException errorResponse = null;
                    LogResponse logResponse = null;
                    try {
                        if (!logEntries.isEmpty()) {
                            logResponse = send(logEntries);
                        }
                    } catch (LoggingException exception) {
                        errorResponse = exception;
                        // Codes 1 to 3 save the batch; code 4 saves it unless it holds a breakpad
                        // crash; any other code sets neither flag, so the whole batch is reported
                        // through onFailed without saving. Example: three entries with one
                        // breakpad CRASH under code 4 give two saved entries and one onFailed
                        // entry.
                        int errorCode = errorResponse.getResult().getCode();
                        //오류 코드 1, 2, 3과 breakpad crash가 없는 4는 저장소에 보관하고, breakpad crash가 있는 4는 분리한다.
                        if (errorCode == 1 || errorCode == 2 || errorCode == 3) {
                            enqueuePending = true;
                        } else if (errorCode == 4) {
                            if (containsBreakpadCrash(logEntries)) {
                                enqueueBreakpad = true;
                            } else {
                                enqueuePending = true;
                            }
                        }
                    }

                    //저장소에 저장한다.
                    if (enqueuePending) {
                        // This path ends without reloading storage, so the loop next blocks on
                        // take until a new batch arrives.
                        saveAndNotify(logEntries);
                        flushPending();
                    } else {
                        // The whole batch, breakpad entries included, is passed to storage update
                        // before any splitting.
                        saveToStorage(logEntries);

                        if (enqueueBreakpad) {
                            LogBatch batch = new LogBatch();
                            LogBatch breakpad = new LogBatch();
                            for (LogData entry : logEntries) {
                                if (isBreakpadCrash(entry)) {
                                    breakpad.add(entry);
                                } else {
                                    batch.add(entry);
                                }
                            }
                            saveAndNotify(batch);
                            flushPending();

                            if (!breakpad.isEmpty()) {
                                notifyFailed(breakpad, errorResponse);
                            }
                        } else {
                            if (logResponse != null) {
                                handleResponse(logResponse, logEntries);
                            }

                            if (errorResponse != null) {
                                notifyFailed(logEntries, errorResponse);
                            }

                            // After a send that was not saved, one stored batch is queued again,
                            // so storage drains one batch per loop while sends succeed.
                            requeueStored();
                            // Nothing calls notify on this lock, so the wait acts as an
                            // interruptible 10 ms pause between batches.
                            synchronized (lock) {
                                lock.wait(10);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // The thread ends on interrupt, and senderThread stays set, so startThread
                    // will not create a replacement.
                    break;
                }
            }
        }
    }

    /**
     * 로그 전송 콜백.
     */
    interface Listener {
        /**
         * May receive an empty list when no result in a response succeeded.
         */
        void onSent(List<LogData> bulk);

        /**
         * Receives a whole batch, a single entry or only the breakpad entries of a batch,
         * depending on the failure.
         */
        void onFailed(List<LogData> bulk, Exception error);

        /**
         * Only called for non-empty batches that storage saved without error.
         */
        void onSaved(List<LogData> bulk);
    }
}
