package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a call that returns data: the data, or the error (null on success).
 */
public interface GamebaseDataCallback<T> {
    void onCallback(T data, GamebaseException exception);
}
