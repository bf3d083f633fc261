package com.cynovio.android.iap;

import androidx.annotation.VisibleForTesting;

import com.cynovio.android.callback.ResultCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private final ExecutorService executor;

    /**
     * The single-thread executor runs tasks one at a time, in submission order.
     */
    public TaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    @VisibleForTesting
    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * 실행기 스레드에서 작업을 실행합니다.
     *
     * @param task    스레드에서 처리할 Task
     * @param listener 작업 완료 결과를 전달할 콜백 리스너(Listener)
     * @param <T>      작업 데이터 유형
     */
    public <T> void execute(ResultTask<T> task, ResultCallback<IapResult, T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is invoked on the executor thread, not on the main thread.
                task.deliverResult(listener);
            }
        });
    }

    /**
     * 실행 중 또는 대기 중인 작업을 중지합니다.
     *
     * @return 실행을 기다리던 작업들의 Runnable 객체 목록
     * @see ExecutorService#shutdownNow()
     */
    public List<Runnable> shutdown() {
        // shutdownNow interrupts the running task. Queued tasks are returned without running, so
        // their listeners are never called.
        return executor.shutdownNow();
    }

}
