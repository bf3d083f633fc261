/*
 * Runs the launching flow as one singleton. A LaunchingManager fetches and caches the launching
 * info and polls its status, calling back into this class as its update listener, status listener
 * and user provider. Each new info goes first to the log controller, then to every registered
 * module. fetchLaunchingInfo may also show a notice popup or a status alert, and the user id for
 * launching requests comes from token updates. release empties the module set, while clear keeps
 * the modules and drops the cached info.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launchingcore.LaunchingManager;
import com.pridalio.android.gamebase.launchingcore.LaunchingUserProvider;
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.notice.NoticePopup;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The launching module ("statusManager" of GamebaseCore): fetches and caches the launching info
 * through LaunchingManager, polls its status, hands each new info to the registered modules,
 * shows the launching notice popup, and applies the remote log policy.
 */
public final class GamebaseParameterErrors implements LaunchingInfoUpdateListener,
        LaunchingStatusUpdateListener, LaunchingUserProvider, ContactStaticWrapper.AuthTokenCallback {
    private static final String TAG = "GamebaseLaunching";
    /**
     * These are passed to LaunchingManager as its poll interval, 120 × 1000 = 120 000 ms, and its
     * cache duration, 5 × 60 × 1000 = 300 000 ms.
     */
    private static final long STATUS_POLL_INTERVAL = 120 * 1000L;
    private static final long CACHE_DURATION = 5 * 60 * 1000L;

    private static final GamebaseParameterErrors instance = new GamebaseParameterErrors();

    private final LaunchingManager launchingManager =
            new LaunchingManager(STATUS_POLL_INTERVAL, CACHE_DURATION, this, this);
    /**
     * A copy-on-write set, so a module registered twice is told only once. A registration made
     * during a dispatch does not disturb the loop already running.
     */
    private final Set<LaunchingInfoUpdateListener> observers = new CopyOnWriteArraySet<>();
    private final LaunchingLogController logController = new LaunchingLogController();
    private final NoticePopup noticePopup = new NoticePopup();
    /**
     * Off until setPopupEnabled(true). The flag is read when each fetch completes, not when it
     * starts.
     */
    private boolean popupEnabled;
    private String userId;

    private GamebaseParameterErrors() {
        launchingManager.setUserProvider(this);
    }

    public static GamebaseParameterErrors getInstance() {
        return instance;
    }

    public void register(LaunchingInfoUpdateListener observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    /**
     * The launching info (cached while fresh), then, when popups are on, its notice or else the
     * status of an app that is not in service.
     */
    public void fetchLaunchingInfo(Activity activity, GamebaseDataCallback<LaunchingInfo> callback) {
        launchingManager.start((info, exception) -> {
            // A popup is considered only for a successful fetch with popups on. A notice takes
            // precedence over the status alert, and the alert needs a status code that
            // GamebaseCore.isSuccessHttpCode rejects.
            if (exception == null && popupEnabled && info != null) {
                if (info.getNotice() != null) {
                    // The notice is posted through runOnUiThread. The alert below is shown on
                    // whichever thread delivered the result.
                    activity.runOnUiThread(() -> noticePopup.show(activity, info.getNotice(), null));
                } else if (info.getStatus() != null && !GamebaseCore.isSuccessHttpCode(info.getStatus().getCode())) {
                    SimpleAlertDialog.show(activity, null, info.getStatus().getMessage(),
                            GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), null, false);
                }
            }
            // The game's callback runs whether or not a popup was chosen, and on a failed fetch it
            // gets the exception.
            callback.onCallback(info, exception);
        });
    }

    public void requestStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        launchingManager.requestLaunchingStatus(callback);
    }

    public LaunchingInfo getLaunchingInformations() {
        return launchingManager.getLaunchingInfo();
    }

    /**
     * The status code of the last launching info, 0 before any.
     */
    public int getLaunchingStatus() {
        final LaunchingInfo info = getLaunchingInformations();
        return info == null || info.getStatus() == null ? 0 : info.getStatus().getCode();
    }

    public boolean isSandbox() {
        final LaunchingInfo info = getLaunchingInformations();
        return info != null && info.isSandbox();
    }

    public boolean isDebugMode() {
        return GamebaseCoreStaticWrapper.isDebugMode();
    }

    void setEnableLog(boolean enableLog) {
        // GamebaseCoreStaticWrapper.setDebugMode calls this, so the debug switch reaches the log
        // controller through this singleton.
        logController.setEnableLog(enableLog);
    }

    /**
     * A module's settings in the launching info ("iap", "push"), or null.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getConfig(String name) {
        final LaunchingInfo info = getLaunchingInformations();
        // An absent config, or one that is not a map, gives null. For example, a string stored
        // under "iap" yields null rather than a cast error.
        final Object config = info == null || info.getConfig() == null ? null : info.getConfig().get(name);
        return config instanceof Map ? (Map<String, Object>) config : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        noticePopup.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops polling and forgets the registered modules (before they are created again).
     */
    public void release() {
        launchingManager.stop();
        // With the set emptied, later updates reach no module until the modules register again.
        observers.clear();
    }

    /**
     * Stops polling and lets the next fetch ask the gateway again.
     */
    public void clear() {
        launchingManager.stop();
        // Unlike release, this keeps the registered modules.
        launchingManager.invalidateCache();
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // The log controller sees each info before any module does, so the remote log policy is
        // applied first.
        logController.onLaunchingInfoUpdate(launchingInfo);
        for (LaunchingInfoUpdateListener observer : observers) {
            observer.onLaunchingInfoUpdate(launchingInfo);
        }
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        Logger.i(TAG, "Launching status changed: " + status.getCode() + " " + status.getMessage());
    }

    @Override
    public void onTokenUpdate(AuthToken authToken, String providerName, String thirdIdPCode) {
        // A null token clears the id, so getUserId returns null from then on.
        userId = authToken == null ? null : authToken.getUserId();
    }

    @Override
    public String getDeviceId() {
        return GamebaseSystemInfo.getInstance().getDeviceKey();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public long getAccountNo() {
        return 0L;
    }

    /**
     * The server zones a configuration may name.
     */
    public static final class ZoneTypeValidator {
        private ZoneTypeValidator() {
        }

        public static boolean isValid(String zoneType) {
            if (zoneType == null) {
                return false;
            }
            // Matching ignores case under the root locale, so "REAL" and "Beta" pass, while null,
            // "" and "prod" fail.
            switch (zoneType.toLowerCase(Locale.ROOT)) {
                case "real":
                case "beta":
                case "alpha":
                    return true;
                default:
                    return false;
            }
        }
    }
}
