package com.cynovio.android.unity.core;

import android.app.Activity;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.unity3d.player.UnityPlayer;

/**
 * One plug-in action, registered under the address template of getUri().
 */
public abstract class UnityAction {

    private String transactionId;

    protected abstract NativeMessage action(CynoVioUnityRequest request);

    protected abstract CynoVioUnityUri getUri();

    /**
     * The Activity that Unity runs in, or null.
     */
    protected Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * The transaction id of the request that this action ran last.
     */
    public String getTransactionId() {
        return transactionId;
    }

    String execute(CynoVioUnityRequest request) {
        transactionId = request.getTransactionId();
        return action(request).toString();
    }
}
