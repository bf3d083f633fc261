package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a call that returns no data: null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
