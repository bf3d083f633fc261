/*
 * Builds launching and launching-status requests from the user provider and GamebaseSystemInfo,
 * sends them through the GamebaseWebSocket singleton, and converts each reply in a static handler.
 * The full launching reply is decrypted with the app id and parsed into LaunchingInfo. The status
 * reply is parsed as LaunchingInfo without decryption and reduced to its LaunchingStatus. Each
 * handler reports at most once, passing either a result with a null error or a null result with a
 * GamebaseException, and skips the report when the callback is null. A provider must be set before
 * either request is made.
 */
package com.pridalio.android.gamebase.launchingcore;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.Preconditions;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.ApiRequest;
import com.pridalio.android.gamebase.launching.request.LaunchingRequest;
import com.pridalio.android.gamebase.launching.request.LaunchingStatusRequest;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.ResponseCallback;
import com.pridalio.android.gamebase.ApiResponse;
import com.pridalio.android.gamebase.socket.WebSocketConnection;
import com.pridalio.android.gamebase.utils.StringUtil;

/**
 * Client for requesting launching and launching status.
 */
public final class LaunchingClient {
    /**
     * Supplies the user id, account number and device id, read anew each time a request is built;
     * it stays null until setUserProvider is called.
     */
    private LaunchingUserProvider userProvider;    

    /**
     * Completes a status request. A transport exception is forwarded as is, a non-success response
     * becomes a GamebaseException, and a successful body yields the status of the parsed
     * LaunchingInfo.
     */
    private static void handleStatusResponse(
            final GamebaseDataCallback<LaunchingStatus> callback,
            final WebSocketConnection socket,
            final ApiResponse response,
            final GamebaseException exception) {
        // Stays null on every failure path, so the callback receives a status only when error is
        // null.
        LaunchingStatus launchingStatus = null;
        GamebaseException error = exception;

        // 오류가 없으면, 런칭 상태 반환.
        if (error == null) {
            // A call without an exception is expected to carry a response, and the check enforces
            // that before isSuccess is read.
            Preconditions.checkNotNull(response, "response");
            if (response.isSuccess()) {
                Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");
                // The status body is parsed directly as LaunchingInfo and only its status part is
                // kept. Unlike the full launching response, it is not decrypted. An empty body gets
                // 8999, as in handleLaunchingResponse.
                final LaunchingInfo info = ValueObject.fromJson(response.getResponseBody(), LaunchingInfo.class);
                if (info == null) {
                    error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient",
                            8999, "Request getLaunchingStatus failed. The responseData is empty!");
                } else {
                    launchingStatus = info.getStatus();
                }
            } else {
                Logger.v("LaunchingClient", "Request getLaunchingStatus failed ("+response.getResponseBody()+")");
                // Converts the failed response into an exception tagged with this class's name and
                // the getLaunchingStatus operation.
                error = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus");
            }
        }

        // A null callback is allowed; the response is then consumed without any report.
        if (callback != null) {
            callback.onCallback(launchingStatus, error);
        }
    }

    /**
     * Completes a launching request through a chain of checks, each of which returns early with a
     * null LaunchingInfo. The checks cover a transport exception, a non-success response, an empty
     * raw body (8999), empty decrypted text (8999), a null parse result (4) and a
     * NullPointerException while parsing (4). Only a reply that passes every check reaches the
     * callback as a result.
     */
    private static void handleLaunchingResponse(
            final GamebaseDataCallback<LaunchingInfo> callback,
            final String appId,
            final WebSocketConnection socket,
            final ApiResponse response,
            final GamebaseException exception) {
        // A transport-level exception is passed to the callback unchanged, before the response is
        // looked at.
        if (exception != null) {
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        Preconditions.checkNotNull(response, "response");

        if (!response.isSuccess()) {
            Logger.w("LaunchingClient", "Request getLaunching failed (" + response.getResponseBody() + ")");
            final GamebaseException error = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching");
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        final String responseData = response.getResponseBody();

        // Both empty-body cases use 8999, so only the message tells an empty raw body from an
        // empty decryption.
        if (StringUtil.isNullOrEmpty(responseData)) {
            Logger.w("LaunchingClient", "Request getLaunching failed. The raw responseData is empty!");
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.launching.LaunchingClient",
                    8999,
                    "Request getLaunching failed. The raw responseData is empty!");
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        Logger.v("LaunchingClient", "Launching response data : " + responseData);

        // The key is the app id captured when the request was built, so the reply is decrypted for
        // the same app that was requested.
        final String decryptedLaunchingString = EncryptUtilKt.decrypt(responseData, appId);

        if (StringUtil.isNullOrEmpty(decryptedLaunchingString)) {
            Logger.w("LaunchingClient", "Request getLaunching failed. The decrypted launching data is empty!");
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.launching.LaunchingClient",
                    8999,
                    "Request getLaunching failed. The decrypted launching data is empty!");
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        Logger.v("LaunchingClient", "Decrypted Launching JSON : " + decryptedLaunchingString);

        LaunchingInfo launchingInfo = null;
        // Only a NullPointerException during parsing is mapped to code 4; any other exception
        // thrown by fromJson is not caught here.
        try {
            launchingInfo = ValueObject.fromJson(decryptedLaunchingString, LaunchingInfo.class);
            if (launchingInfo == null) {
                Logger.w("LaunchingClient", "Request getLaunching failed. The launchingInfo VO is null!");
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.launching.LaunchingClient",
                        4,
                        "Request getLaunching failed. The launchingInfo VO is null!");
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }
        } catch (NullPointerException nullPointerException) {
            Logger.w("LaunchingClient", "Request getLaunching failed (" + nullPointerException.getMessage() + ")");
            final GamebaseException error = GamebaseError.newError(
                    "com.pridalio.android.gamebase.launching.LaunchingClient",
                    4,
                    nullPointerException);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        Logger.d("LaunchingClient", "Request getLaunching successful.");
        if (callback != null) {
            callback.onCallback(launchingInfo, null);
        }
    }

    /**
     * Sends request to retrieve launching.
     *
     * @param callback A callback to invoke when request is finished. The first argument ({@link LaunchingInfo}) can be null.
     *
     */
    public void requestLaunching(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");
        final ResponseCallback apiresponseCallback;
        final LaunchingRequest request;
        final String userId;
        final long playerId;
        final String gamebaseVersion;
        // The app id is read once and used both in the request and, through the lambda below, as
        // the decryption key.
        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        // The user id and account number fall back to null and 0 when no provider is set. The
        // device id, however, is read from the provider directly, so a provider must still be set
        // before this method runs.
        userId = userProvider != null ? userProvider.getUserId() : null;
        playerId = userProvider != null ? userProvider.getAccountNo() : 0L;
        gamebaseVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        request = new LaunchingRequest(userId, playerId, gamebaseVersion, appId, userProvider.getDeviceId());

        // The callback and appId are captured here, and the handler runs when GamebaseWebSocket
        // invokes this response callback.
        apiresponseCallback = (socket, response, exception) -> handleLaunchingResponse(callback, appId, socket, response, exception);

        // The result reaches the caller only through callback, never as a return value.
        GamebaseWebSocket.getInstance().request(request, apiresponseCallback);
    }

    /**
     * Replaces the provider for later requests. Ids are read when a request is built, so requests
     * already built keep their old values.
     */
    public void setUserProvider(LaunchingUserProvider  userProvider) {
        this.userProvider = userProvider;
    }

    /**
     * Sends simple launching status request.
     *
     * @param callback A callback to invoke when request is finished. The first argument ({@link LaunchingStatus}) can be null.
     */
    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");
        final ResponseCallback apiresponseCallback;
        final LaunchingStatusRequest request;

        // Unlike the launching callback, this one captures no app id, because the status reply is
        // not decrypted.
        apiresponseCallback = (socket, response, exception) -> handleStatusResponse(callback, socket, response, exception);

        final String userId = userProvider != null ? userProvider.getUserId() : null;
        final long playerId = userProvider != null ? userProvider.getAccountNo() : 0L;
        final String gamebaseVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        final String appId = GamebaseSystemInfo.getInstance().getAppId();
        // As in requestLaunching, the device id is read from the provider without a null check, so
        // a provider must be set first.
        request = new LaunchingStatusRequest(userId, playerId, gamebaseVersion, appId, userProvider.getDeviceId());
        GamebaseWebSocket.getInstance().request(request, apiresponseCallback);
    }
}
