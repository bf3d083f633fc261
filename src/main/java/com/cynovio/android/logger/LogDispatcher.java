package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.processor.LogProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 로그를 필터링하고 로그를 전송 콜백을 호출한다.
 * <p>각 로그 필터와, 로그 데이터 전송과 관련된 이벤트를 리스너로 받을 수 있다.</p>
 */
class LogDispatcher {
    private DispatchThread dispatchThread;
    /**
     * Bounded at 2048 logs. enqueue uses offer, so a full queue rejects the log and returns false
     * instead of blocking the caller.
     */
    private final BlockingQueue<LogData> queue = new LinkedBlockingDeque<>(2048);
    private Listener listener;
    /**
     * Copy-on-write lists let filters and processors be added from other threads while the
     * dispatch thread iterates them.
     */
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private final List<LogProcessor> processors = new CopyOnWriteArrayList<>();

    private void notifyLogs(List<LogData> logs) {
        // The listener is read once into a local, so a concurrent setListener cannot null it
        // between the check and the call.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onBatch(logs);
        }
    }

    private void notifyFiltered(List<LogData> logs, LogFilter filter) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onFilteredBatch(logs, filter);
        }
    }

    private void startThread() {
        // Synchronized so that repeated start calls create at most one dispatch thread.
        synchronized (this) {
            if (dispatchThread == null) {
                dispatchThread = new DispatchThread();
                dispatchThread.start();
            }
        }
    }

    void start() {
        startThread();
    }

    /**
     * 필터를 추가한다.
     *
     * @param filter 추가할 필터.
     */
    void addFilter(LogFilter filter) {
        filters.add(filter);
    }

    /**
     * 외부에서 리스너를 설정한다.
     *
     * @param listener 리스너.
     */
    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 로거 프로세서를 추가한다.
     *
     * @param processor 추가할 프로세서.
     */
    void addProcessor(LogProcessor processor) {
        processors.add(processor);
    }

    /**
     * 로그를 디스패치 대기열로 넣는다.
     *
     * @param logData 넣을 로그 데이터.
     * @return 넣었으면 true.
     */
    boolean enqueue(LogData logData) {
        return queue.offer(logData);
    }

    /**
     * 디스패치 이벤트를 수신하는 리스너.
     */
    interface Listener {
        /**
         * 로그가 여러개 전송될 때 호출.
         *
         * @param processed 수집된 로그 데이터.
         */
        void onBatch(List<LogData> processed);

        /**
         * 필터링되었을떄 실행됨.
         *
         * @param filtered 필터링된 로그 데이터.
         * @param filter   적용된 필터.
         */
        void onFilteredBatch(List<LogData> filtered, LogFilter filter);
    }

    private class DispatchThread extends Thread {

        /**
         * Blocks until at least one log arrives, then keeps taking until the queue is empty. A
         * batch is never empty and holds everything queued at that moment.
         */
        private List<LogData> drain() throws InterruptedException {
            List<LogData> ret = new ArrayList<>();
            do {
                LogData logData = queue.take();
                ret.add(logData);
            } while (!queue.isEmpty());

            return ret;
        }

        @Override
        public void run() {
            // An interrupt alone does not end the loop while logs remain queued.
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    List<LogData> batch = drain();

                    //load processor
                    for (LogProcessor processor : processors) {
                        for (LogData logData : batch) {
                            // Each processor gets a copy, and its result is merged into the
                            // original entry. Processors run in registration order, so later ones
                            // see fields added by earlier ones.
                            Map<String, Object> ret = processor.process(new LogData(logData));
                            logData.putAll(ret);
                        }
                    }

                    // This is a working copy, so filters remove from it while batch itself is left
                    // unchanged.
                    List<LogData> remaining = new ArrayList<>(batch);

                    //apply filter
                    for (LogFilter filter : filters) {
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        List<LogData> filtered = new ArrayList<>();
                        for (LogData logData : remaining) {
                            //제거해야 할 로그 수집
                            if (1 == filter.filter(new LogData(logData))) {
                                filtered.add(logData);
                            }
                        }

                        //로그 필터링.
                        if (filtered.size() > 0) {
                            // Dropped logs never reach later filters, so each log is reported only
                            // against the first filter that drops it.
                            remaining.removeAll(filtered);
                            notifyFiltered(filtered, filter);
                        }
                    }

                    if (remaining.size() > 0) {
                        notifyLogs(remaining);
                    }
                    // The 10 ms pause lets more logs accumulate, which makes the next batch
                    // larger.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the loop condition can see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
