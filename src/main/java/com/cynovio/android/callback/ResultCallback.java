package com.cynovio.android.callback;

/**
 * Receives the outcome of an asynchronous call: a result (status) and, on success, a value.
 */
public interface ResultCallback<R, T> {
    void onResult(R result, T value);
}
