package com.pridalio.android.gamebase.launchingcore;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingScheduler;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener;

/**
 * Launching 상태 및 Launching 정보 관리를 위한 Manager
 */
public class LaunchingManager implements LaunchingStatusUpdateListener {
    private final LaunchingScheduler scheduler;
    private final LaunchingClient client = new LaunchingClient();

    private final LaunchingStatusUpdateListener statusListener;
    private final LaunchingInfoUpdateListener infoListener;
    /**
     * Milliseconds a fetched LaunchingInfo stays fresh, compared against differences of
     * System.currentTimeMillis.
     */
    private final long cacheDuration;

    /**
     * Set on every successful info fetch and every successful status fetch. A value of 0 makes the
     * cache count as expired.
     */
    private long lastUpdateTime;
    private LaunchingInfo launchingInfo;

    /**
     * 생성자
     *
     * @param pollInterval 주기적으로 상태를 조회하기 위한 주기.
     * @param cacheDuration 캐시된 런칭 정보가 유지될 시간
     * @param statusListener 상태가 변경되었을 때 통지 받을 때 사용
     * @param infoListener 런칭 정보가 갱신되었을 때 통지 받을 때 사용.
     */
    public LaunchingManager(final long pollInterval,
                            final long cacheDuration,
                            final LaunchingStatusUpdateListener statusListener,
                            final LaunchingInfoUpdateListener infoListener) {
        // The scheduler reports polled status back to this manager through onUpdate.
        scheduler = new LaunchingScheduler(client, pollInterval);
        scheduler.setStatusUpdateListener(this);
        this.cacheDuration = cacheDuration;
        this.statusListener = statusListener;
        this.infoListener = infoListener;
    }

    /**
     * Polling starts once start() has an answer, even when that answer is an error.
     */
    private void notifyLaunchingInfo(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo info, GamebaseException gamebaseException) {
        scheduler.start();

        if (callback != null) {
            callback.onCallback(info, gamebaseException);
        }
    }

    /**
     * Only a successful status is compared with the cache. The caller's callback gets the outcome
     * either way.
     */
    private void handleStatusCallback(GamebaseDataCallback<LaunchingStatus> callback, LaunchingStatus status, GamebaseException exception) {
        if (exception == null) {
            handleStatusChange(status);
        }

        if (callback != null) {
            callback.onCallback(status, exception);
        }
    }

    /**
     * Listeners are notified before the cache changes, so getLaunchingInfo still returns the
     * previous value inside onLaunchingInfoUpdate.
     */
    private void storeLaunchingInfo(LaunchingInfo info) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");

        // Notify to listeners.
        if (infoListener != null) {
            infoListener.onLaunchingInfoUpdate(info);
        }

        // Update cache.
        launchingInfo = info;
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * A status fetched or polled before any info is cached changes nothing; a fetched one still
     * reaches its caller.
     */
    private void handleStatusChange(LaunchingStatus status) {
        if (launchingInfo == null) {
            return;
        }
        Logger.d("LaunchingManager", "onGetLaunchingStatus()");

        int oldStatus = launchingInfo.getStatus().getCode();

        // When status fetched, update just launching time.
        lastUpdateTime = System.currentTimeMillis();

        // An unchanged status code only extends the cache lifetime. For example, a status fetch at
        // time t moves expiry to t + cacheDuration.
        if (oldStatus == status.getCode()) {
            return;
        }

        // If status changed, fetch launching info again.
        updateLaunchingInfo(null);

        // And notify updated status to listeners.
        statusListener.onUpdate(status);
    }

    /**
     * An error leaves the cache and listeners untouched, but the callback still receives it.
     */
    private void onLaunchingInfoUpdated(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo info, GamebaseException gamebaseException) {
        GamebaseException error = gamebaseException;

        if (error == null) {
            storeLaunchingInfo(info);
        }

        if (callback != null) {
            callback.onCallback(info, error);
        }
    }

    /**
     * Answers start() with the cached info even if the status request failed, passing that error
     * along. The status itself was already applied in handleStatusCallback.
     */
    private void notifyCachedInfo(GamebaseDataCallback<LaunchingInfo> callback, LaunchingStatus status, GamebaseException gamebaseException) {
        callback.onCallback(launchingInfo, gamebaseException);
    }

    /**
     * Gets cached launching information.
     *
     * @return Latest launching information successfully fetched from the server.
     */
    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    /**
     * Sends simple launching status request.
     *
     * @param callback A callback to invoke when request is finished. The first argument ({@link LaunchingStatus}) can be null.
     */
    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingManager", "requestGetLaunchingStatus()");

        client.requestLaunchingStatus((status, exception) -> handleStatusCallback(callback, status, exception));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Logger.d("LaunchingManager", "finalize()");
    }

    /**
     * Sets a provider for launching client.
     *
     * @param userProvider An instance of {@link LaunchingUserProvider}.
     */
    public void setUserProvider(final LaunchingUserProvider userProvider) {
        client.setUserProvider(userProvider);
    }

    /**
     * Starts launching manager.
     * <p>
     * If cached information is not expired, only the launching status is requested and the cached
     * information is returned. Otherwise launching information is fetched from the server.
     * </p>
     *
     * @param callback A callback to invoke when launching information became available.
     *                 The first argument ({@link LaunchingInfo}) can be null.
     */
    public void start(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "start()");

        // Every path of start() goes through this wrapper, so the scheduler starts after the first
        // answer.
        GamebaseDataCallback<LaunchingInfo> wrappedCallback = (info, exception) -> notifyLaunchingInfo(callback, info, exception);

        // If cached information exists, use cached information.
        if (!isExpired()) {
            // If the status changed, a refetch starts, but the callback may still receive the info
            // cached before that refetch completes.
            requestLaunchingStatus((status, exception) -> notifyCachedInfo(wrappedCallback, status, exception));
            return;
        }

        updateLaunchingInfo(wrappedCallback);
    }

    /**
     * Checks whether cached launching information is missing or older than the cache duration.
     *
     * @return {@code true} if there is no cached information or it has expired, {@code false} otherwise.
     */
    public boolean isExpired() {
        if (launchingInfo == null) {
            return true;
        }

        // Example: with cacheDuration 60000 and a last update at 1000, the cache expires once the
        // current time exceeds 61000.
        return System.currentTimeMillis() - lastUpdateTime > cacheDuration;
    }

    /**
     * Invalidates cache.
     */
    public void invalidateCache() {
        // launchingInfo is kept, so getLaunchingInfo still returns it. Only isExpired changes.
        lastUpdateTime = 0;
    }

    /**
     * Fetches launching information from the server.
     * <p>
     * This will forcibly send a request to the server. If the request succeeds,
     * {@link LaunchingInfoUpdateListener#onLaunchingInfoUpdate(LaunchingInfo)} will be invoked.
     * </p>
     *
     * @param callback A callback to invoke when request is finished. The first argument ({@link LaunchingInfo}) can be null.
     */
    public void updateLaunchingInfo(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");
        // Each call sends its own request; concurrent calls are not merged.
        client.requestLaunching((info, exception) -> onLaunchingInfoUpdated(callback, info, exception));
    }

    /**
     * Stops launching manager's scheduler.
     */
    public void stop() {
        Logger.d("LaunchingManager", "stop()");
        // Only polling stops. The cache and listeners remain, and start() starts the scheduler
        // again.
        scheduler.stop();
    }

    @Override
    public void onUpdate(final LaunchingStatus status) {
        // Status polled before any info is cached is dropped by handleStatusChange without
        // notifying listeners.
        handleStatusChange(status);
    }
}
