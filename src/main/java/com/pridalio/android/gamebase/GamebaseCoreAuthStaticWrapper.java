/*
 * Handles the SDK's authentication requests (login, logout, account mapping, withdrawal, transfer
 * accounts and account lookups) as static methods that validate arguments, cache the Activity on
 * the GamebaseCore singleton and confirm initialization before calling the launcher returned by
 * getLauncher(). The login and mapping entry points then request the launching status, and a
 * handler turns a lookup error or a rejected HTTP code into a failure, or else calls the matching
 * launcher operation. Except for removeMapping and the internal login path, results return through
 * notify helpers that invoke the user's callback first and then record the outcome on the internal
 * report object when GamebaseCore has one. Except in logoutWithoutActivityCheck, entry points that
 * take an Activity reject null arguments before setActivity and check initialization after it. The
 * synchronous getters return null before initialization instead of failing.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.AuthProviderCredential;
import com.pridalio.android.gamebase.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static auth entry points: validate arguments, check initialization and launching status,
 * then delegate to the auth implementation and report the results.
 */
public final class GamebaseCoreAuthStaticWrapper {

    // ==================== login & logout ====================

    @GamebaseCore.NeedActivityCache // Activity 가 필요
    @GamebaseCore.NotInitialized
    public static void login(Activity activity, String providerName, Map<String, Object> extraParams, GamebaseDataCallback<AuthToken> callback) {
        // A null Activity ends the call here with the argument error sent only to the callback.
        // The launching-status and initialization failures that come later in login are also
        // reported, but this one never reaches the internal report.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "login() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "login() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        // The Activity is cached before the initialization check, so even a call that then fails
        // as not initialized leaves this Activity as the current one held by GamebaseCore.
        GamebaseCore.getInstance().setActivity(activity);

        // The map starts from stored values and then takes the caller's extraParams on top, so a
        // caller key replaces a stored key of the same name. Example: stored provider_name=guest
        // plus extraParams {provider_name=custom} yields provider_name=custom, while the stored
        // extra_params entry stays unless the caller supplies that key too.
        Map<String, Object> params = buildLoginParams();
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        // Initialization is checked only after the params are merged, so this failure report
        // carries the same merged map that the launching-status failures in handleLoginStatus
        // carry.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "login() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            // The report is skipped when GamebaseCore has no report object; the callback above has
            // already run either way.
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportLogin(providerName, params, errInitNotCalled);
            }
            return;
        }

        final Map<String, Object> finalParams = params;
        // The lambda runs when the launching status arrives. handleLoginStatus receives both the
        // merged map and the caller's original extraParams because the two are used for different
        // purposes there.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleLoginStatus(callback, providerName, finalParams, activity, extraParams, launchingStatus, e));

    }

    @GamebaseCore.NeedActivityCache // Activity 필요
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void logoutWithParams(Activity activity, Map<String, Object> logoutParams, GamebaseCallback callback) {
        // The report object is read from GamebaseCore once, at call time, and the same reference
        // is passed through every later logout step, including the result report.
        logoutInternal(activity, logoutParams, GamebaseCore.getInstance().getInternalReport(), callback);
    }

    @GamebaseCore.NeedActivityCache // Activity 필요
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void logout(Activity activity, GamebaseCallback callback) {
        // Same path as logoutWithParams, except that logoutInfo is null, so the launcher and every
        // logout report receive null for it.
        logoutInternal(activity, null, GamebaseCore.getInstance().getInternalReport(), callback);
    }

    // ==================== account mapping ====================

    @GamebaseCore.NeedActivityCache // Activity 가 필요
    @GamebaseCore.NotInitialized // 초기화된 상태가 아니면 Error Callback 호출 후 아무 처리를 하지 않는다.
    @GamebaseCore.NotLoggedIn
    public static void addMapping(Activity activity, String providerName, Map<String, Object> extraParams, final GamebaseDataCallback<AuthToken> callback) {
        // Unlike login, this null-Activity failure is also reported, with providerName and
        // extraParams as the caller gave them.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportAddMapping(providerName, extraParams, err);
            }
            return;
        }

        // providerName is required here. extraParams may be null and is passed unchanged to
        // addMappingWithLogin and to every report of this operation.
        if (providerName == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : providerName is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : providerName is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportAddMapping(providerName, extraParams, err);
            }
            return;
        }

        // Reached only with a non-null Activity and provider name, and the Activity is cached
        // before initialization is confirmed.
        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportAddMapping(providerName, extraParams, errInitNotCalled);
            }
            return;
        }

        // providerName reaches addMappingWithLogin in the caller's own case. The login path, by
        // contrast, lowercases it with Locale.ROOT before calling the launcher.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleAddMappingStatus(callback, providerName, extraParams, activity, launchingStatus, e));

    }

    @GamebaseCore.NeedActivityCache // Activity 필요
    @GamebaseCore.NotInitialized // 초기화 된 상태가 아니면 Error Callback 호출 후 아무 처리를 하지 않는다.
    @GamebaseCore.NotLoggedIn
    public static void removeMapping(Activity activity, final String providerName, final GamebaseCallback callback) {
        // This class reports no removeMapping outcome. None of its failure paths call the internal
        // report, and on success the launcher gets the caller's callback directly.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "removeMapping() : activity is null");
            if (callback != null) {
                callback.onCallback(err);
            }
            return;
        }

        // providerName is not checked before this point, so it reaches the launcher as given once
        // the launching status succeeds.
        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(errInitNotCalled);
            }
            return;
        }

        // notifyRemoveMappingStatus performs the launching-status checks itself and then hands the
        // caller's callback straight to the launcher's removeMapping.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                notifyRemoveMappingStatus(callback, activity, providerName, launchingStatus, e));
    }

    @GamebaseCore.NeedActivityCache // Activity 가 필요
    @GamebaseCore.NotInitialized // 초기화된 상태가 아니면 Error Callback 호출 후 아무 처리를 하지 않는다.
    @GamebaseCore.NotLoggedIn
    public static void addMapping(Activity activity, final Map<String, Object> credentialInfo, final GamebaseDataCallback<AuthToken> callback) {
        // The two argument failures report a new empty HashMap instead of credentialInfo. Only
        // failures from the initialization check onward report the caller's credential map itself.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCredentialMapping(new HashMap<String, Object>(), err);
            }
            return;
        }

        // credentialInfo must be non-null. Its contents are not inspected here; the map is wrapped
        // into an AuthProviderCredential only after the launching status succeeds.
        if (credentialInfo == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : credentialInfo is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : credentialInfo is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCredentialMapping(new HashMap<String, Object>(), err);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCredentialMapping(credentialInfo, errInitNotCalled);
            }
            return;
        }

        // From here, handleCredentialMappingStatus reports every failure and the final result with
        // the same credentialInfo map the caller passed.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleCredentialMappingStatus(callback, credentialInfo, activity, launchingStatus, e));

    }

    // ==================== add mapping forcibly ====================

    @GamebaseCore.NeedActivityCache // Activity 필요
    @GamebaseCore.NotInitialized // 초기화된 상태가 아니면 Error Callback 호출 후 아무 처리를 하지 않는다.
    @GamebaseCore.NotLoggedIn
    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey, Map<String, Object> extraParams, final GamebaseDataCallback<AuthToken> callback) {
        // The three argument checks below only call back. Failures of this operation are reported
        // from the initialization check onward.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        // Checks run in the order activity, providerName, forcingMappingKey, so only the first
        // missing value is named. Example: a valid Activity with both providerName and
        // forcingMappingKey null produces the providerName message.
        if (providerName == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : providerName is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : providerName is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        if (forcingMappingKey == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingKey is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : forcingMappingKey is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                // The report call takes the key before the provider name.
                // handleForcingMappingWithKeyStatus passes them to the launcher in the reverse
                // order, provider name first.
                GamebaseCore.getInstance().getInternalReport().reportForcingMappingWithKey(forcingMappingKey, providerName, extraParams, errInitNotCalled);
            }
            return;
        }

        // On success the launcher's addMappingForciblyWithIdPLogin receives providerName,
        // forcingMappingKey and extraParams exactly as passed in, with no case change.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleForcingMappingWithKeyStatus(callback, forcingMappingKey, providerName, extraParams, activity, launchingStatus, e));

    }

    @GamebaseCore.NeedActivityCache // Activity 가 필요
    @GamebaseCore.NotInitialized // 초기화된 상태가 아니면 Error callback 을 호출 후 아무처리를 하지 않는다.
    @GamebaseCore.NotLoggedIn
    public static void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // This overload passes the ticket through unmodified and reads none of its fields.
        // changeLogin, by contrast, builds a login map from the ticket's idPCode and accessToken.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        // A null ticket fails before setActivity, so a call rejected here leaves the previously
        // cached Activity in place.
        if (ticket == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingTicket is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : forcingMappingTicket is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForcingMapping(ticket, errInitNotCalled);
            }
            return;
        }

        // handleForcingMappingStatus gives the same ticket to addMappingForciblyWithTicket and to
        // every report, so failures and the final result are recorded against one ticket object.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleForcingMappingStatus(callback, ticket, activity, launchingStatus, e));

    }

    // ==================== account property ====================

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static String getAccessToken() {
        // Before initialization the getter returns null after a warning. After initialization the
        // value comes from the launcher as is, so whether it can be null depends on the launcher.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }
        return GamebaseCore.getInstance().getLauncher().getAccessToken();
    }

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static String getUserID() {
        // Same guard as getAccessToken. The user ID is returned exactly as the launcher holds it.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }
        return GamebaseCore.getInstance().getLauncher().getUserId();
    }

    @GamebaseCore.NotInitialized
    static String getLastLoggedInProvider() {
        // Unlike most getters here, this one lacks the NotLoggedIn annotation, but its code path
        // is the same: null before initialization, otherwise the launcher's value.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }
        return GamebaseCore.getInstance().getLauncher().getLastLoggedInProvider();
    }

    @GamebaseCore.NotInitialized
    static BanInfo getBanInfo() {
        // Returns the launcher's ban information once initialized. No login or argument checks are
        // made in this class.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }
        return GamebaseCore.getInstance().getLauncher().getBanInfo();
    }

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static List<String> getAuthMappingList() {
        // The list comes from the launcher's mapping-key list without copying or filtering here.
        // Null from this class means only that Gamebase is not initialized.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance().getLauncher().getAuthMappingInfoKeyList();
    }

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static String getAuthProviderAccessToken(String authMappingKey) {
        // Initialization is checked before the key, so a call made before initialization returns
        // null with a warning even when the key is valid.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        if (authMappingKey == null || authMappingKey.isEmpty()) {
            return null;
        }

        // The key is lowercased with Locale.ROOT, so "Google" and "GOOGLE" both become "google"
        // whatever the device locale. Null or empty keys return null without a lookup.
        return GamebaseCore.getInstance().getLauncher().getIdpAccessToken(authMappingKey.toLowerCase(Locale.ROOT));
    }

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static String getAuthProviderUserID(String authMappingKey) {
        // Same initialization guard as the other provider lookups. A null result can come from
        // here or from the launcher.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // Only null is rejected here. An empty key still reaches the launcher, unlike in
        // getAuthProviderAccessToken and getAuthProviderProfile.
        if (authMappingKey == null) {
            return null;
        }
        // An empty key passes the null check and is lowercased to an empty string, which is then
        // looked up like any other key.
        return GamebaseCore.getInstance().getLauncher().getIdpUserId(authMappingKey.toLowerCase(Locale.ROOT));
    }

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static AuthProviderProfile getAuthProviderProfile(String providerName) {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // Same guard as getAuthProviderAccessToken: null or empty names return null before any
        // lookup. Example: "Guest" is looked up as "guest" whatever the device locale.
        if (providerName == null || providerName.isEmpty()) {
            return null;
        }
        return GamebaseCore.getInstance().getLauncher().getAuthProviderProfile(providerName.toLowerCase(Locale.ROOT));
    }

    // ==================== account temporary withdrawal ====================

    @GamebaseCore.NotInitialized @GamebaseCore.NotLoggedIn
    public static void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        // No Activity is needed. Initialization is the only precondition checked, and both this
        // early failure and the launcher's later result go to reportTemporaryWithdrawal.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportTemporaryWithdrawal(errInitNotCalled);
            }
            return;
        }

        // The launcher's TemporaryWithdrawalInfo goes to the callback, but only the error is
        // passed to the report.
        GamebaseCore.getInstance().getLauncher().requestTemporaryWithdrawal((temporaryWithdrawalInfo, err) ->
                notifyTemporaryWithdrawalResult(callback, temporaryWithdrawalInfo, err));
    }

    @GamebaseCore.NotInitialized @GamebaseCore.NotLoggedIn
    public static void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
        // Mirrors requestTemporaryWithdrawal with an error-only callback and
        // reportCancelTemporaryWithdrawal as the report.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCancelTemporaryWithdrawal(errInitNotCalled);
            }
            return;
        }

        // The launcher's error, which is null on success, is forwarded to both the callback and
        // the report by notifyCancelTemporaryWithdrawalResult.
        GamebaseCore.getInstance().getLauncher().cancelTemporaryWithdrawal((err) ->
                notifyCancelTemporaryWithdrawalResult(callback, err));

    }

    @GamebaseCore.NeedActivityCache // Activity 가 필요
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void withdraw(Activity activity, GamebaseCallback callback) {
        // Even the null-activity failure is reported here, unlike removeMapping and the forcible
        // mapping entry points.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "withdraw() : activity is null");
            if (callback != null) {
                callback.onCallback(err);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportWithdraw(err);
            }
            return;
        }

        // As in login, caching precedes the initialization check, so a not-initialized withdraw
        // still replaces the cached Activity.
        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportWithdraw(errInitNotCalled);
            }
            return;
        }

        // The activity is both cached above and passed to withdraw.
        GamebaseCore.getInstance().getLauncher().withdraw(activity, err ->
                notifyWithdrawResult(callback, err));
    }

    // ==================== transfer account ====================

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        // This early failure reports a null TransferAccountInfo with the error, the same shape in
        // which notifyTransferAccountInfo later reports the launcher's result.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportQueryTransferAccount(null, errInitNotCalled);
            }
            return;
        }

        // Querying needs no Activity and no launching-status check; the result goes straight from
        // the launcher to notifyTransferAccountInfo.
        GamebaseCore.getInstance().getLauncher().queryTransferAccount((transferAccountInfo, err) ->
                notifyTransferAccountInfo(callback, transferAccountInfo, err));

    }

    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        // Same structure as queryTransferAccount, with reportIssueTransferAccount used for both
        // the early failure and the launcher's result.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportIssueTransferAccount(null, errInitNotCalled);
            }
            return;
        }

        GamebaseCore.getInstance().getLauncher().issueTransferAccount((transferAccountInfo, err) ->
                notifyIssueTransferAccountResult(callback, transferAccountInfo, err));
    }

    @GamebaseCore.NotInitialized
    static void renewTransferAccount(final TransferAccountRenewConfiguration config, final GamebaseDataCallback<TransferAccountInfo> callback) {
        // Initialization is checked before config. Example: a call before initialization with a
        // null config yields the not-initialized error, and the report receives that null config.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportRenewTransferAccount(config, null, errInitNotCalled);
            }
            return;
        }

        // config is required because it goes to the launcher and is included in every report of
        // this operation, including this failure report.
        if (config == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null");
            final GamebaseException invalidParameter = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3,
                    "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null");
            if (callback != null) {
                callback.onCallback(null, invalidParameter);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportRenewTransferAccount(config, null, invalidParameter);
            }
            return;
        }

        // The same config object is captured for the result report, so the report pairs the
        // renewed account info with the configuration that produced it.
        GamebaseCore.getInstance().getLauncher().renewTransferAccount(config, (transferAccountInfo, err) ->
                notifyRenewTransferAccountResult(callback, config, transferAccountInfo, err));
    }

    @GamebaseCore.NotInitialized
    static void transferAccountWithIdPLogin(String accountId, String accountPassword, final GamebaseDataCallback<AuthToken> callback) {
        // On every path the report receives accountId together with the token or null, but never
        // accountPassword.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportTransferAccountLogin(accountId, null, errInitNotCalled);
            }
            return;
        }

        // accountId and accountPassword go to the launcher without null checks. Only
        // initialization is verified here.
        GamebaseCore.getInstance().getLauncher().transferAccount(accountId, accountPassword, (authToken, e) ->
                notifyTransferAccountLoginResult(callback, accountId, authToken, e));
    }

    // ==================== internal helpers ====================

    @GamebaseCore.NeedActivityCache // Activity  필요
    @GamebaseCore.NotInitialized // 초기화된 상태가 아니면 error callback 을 호출 후 아무 처리를 하지 않는다.
    private static void internalLogin(Activity activity, Map<String, Object> loginInfo, GamebaseDataCallback<AuthToken> callback) {
        // Shared by login(activity, map, callback) and changeLogin. It invokes the callback on every path but
        // never reports; each caller passes a wrapping callback that reports.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "internalLogin() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        // The Activity is cached before the initialization check, matching the public login paths.
        GamebaseCore.getInstance().setActivity(activity);
        // The credential is built from the raw map before initialization is known and is used only
        // if the launching status later succeeds.
        final AuthProviderCredential loginCredential = new AuthProviderCredential(loginInfo);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            return;
        }

        // handleInternalLoginStatus receives the caller's callback, which for both public callers
        // is the reporting wrapper, not the user's callback itself.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleInternalLoginStatus(callback, activity, loginCredential, launchingStatus, e));

    }

    /**
     * Builds a new map on each call from stored state. Keys whose source value is null are left
     * out rather than stored as null. Example: with a last provider and a sub code but no third
     * IdP code or saved extras, the result holds only provider_name and sub_code.
     */
    private static Map<String, Object> buildLoginParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        String lastLoggedInProviderName = Gamebase.getLastLoggedInProvider();
        if (lastLoggedInProviderName != null) {
            params.put("provider_name", lastLoggedInProviderName);
        }

        // getLauncher may return null at this point, so the third IdP code is read only when a
        // launcher exists and is otherwise left out.
        GamebaseAuthImpl auth = GamebaseCore.getInstance().getLauncher();
        if (auth != null) {
            final String thirdIdPCode = auth.getLastThirdIdPCode();
            if (thirdIdPCode != null) {
                params.put("thirdIdPCode", thirdIdPCode);
            }
        }
        {
            String gamebaseSubCode = null;
            // A failure while reading preferences is caught here and leaves sub_code out of the
            // map. It does not end the login or the report that uses this map.
            try {
                gamebaseSubCode = PreferencesUtil.getString("gamebase_sub_code", null);
            } catch (Exception e) {
                // Do Nothing
            }
            if (gamebaseSubCode != null) {
                params.put("sub_code", gamebaseSubCode);
            }
        }
        {
            Map<String, Object> extraParams = null;
            try {
                // The stored map is nested under the extra_params key rather than merged at top
                // level, so its entries never overwrite provider_name, thirdIdPCode or sub_code.
                extraParams = PreferencesUtil.getMap("authExtraParams");
            } catch (Exception e) {
                // Do Nothing
            }
            if (extraParams != null) {
                params.put("extra_params", extraParams);
            }
        }
        return params;
    }

    public static void login(Activity activity, Map<String, Object> loginParams, final GamebaseDataCallback<AuthToken> callback) {
        // The wrapping lambda does the reporting, because internalLogin never reports. Every
        // result reaches reportInternalLogin through notifyInternalLoginResult, argument and
        // initialization failures included.
        internalLogin(activity, loginParams, (authToken, e) ->
                notifyInternalLoginResult(callback, loginParams, authToken, e));
    }

    @GamebaseCore.NeedActivityCache // Activity  필요
    @GamebaseCore.NotInitialized
    public static void changeLogin(Activity activity, ForcingMappingTicket forcingMappingTicket, GamebaseDataCallback<AuthToken> callback) {
        // A null ticket is reported before the callback runs, the reverse of the notify helpers'
        // order. The report gets a new empty map because no login config exists yet.
        if (forcingMappingTicket == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "changeLogin() : 'forcingMappingTicket' is null");
            final GamebaseException invalidParameter = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3,
                    "changeLogin() : 'forcingMappingTicket' is null");

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportChangeLogin(new HashMap<String, Object>(), forcingMappingTicket, invalidParameter);
            }

            if (callback != null) {
                callback.onCallback(null, invalidParameter);
            }

            return;
        }

        // The ticket's idPCode and accessToken are mapped onto the login keys, and
        // ignore_already_logged_in is added. internalLogin wraps this map into an
        // AuthProviderCredential.
        final Map<String, Object> config = new HashMap<String, Object>();
        config.put("provider_name", forcingMappingTicket.idPCode);
        config.put("gamebase_access_token", forcingMappingTicket.accessToken);
        // ignore_already_logged_in is stored as a Boolean in the same map that internalLogin wraps
        // into an AuthProviderCredential, so it travels to the launcher with the provider name and
        // token.
        config.put("ignore_already_logged_in", true);
        // Every outcome of internalLogin arrives through this lambda, including its null-activity
        // and not-initialized failures. reportChangeLogin therefore records all of them with the
        // built config.
        internalLogin(activity, config, (authToken, e) -> {
            notifyChangeLoginResult(callback, config, forcingMappingTicket, authToken, e);
        });

    }

    // ==================== logout ====================

    static void logoutInternal(Activity activity, Map<String, Object> logoutInfo, GamebaseInternalReport internalReport, GamebaseCallback callback) {
        // The report object comes from the caller, not GamebaseCore. A null internalReport
        // silences every path. The activity is validated and cached here, and
        // logoutWithoutActivityCheck does the rest.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "logout() : activity is null");
            if (callback != null) {
                callback.onCallback(err);
            }
            if (internalReport != null) {
                internalReport.reportLogout(err, logoutInfo);
            }
            return;
        }

        // Once the Activity is validated and cached, the same instance is passed down and finally
        // given to the launcher's logout.
        GamebaseCore.getInstance().setActivity(activity);
        logoutWithoutActivityCheck(activity, logoutInfo, internalReport, callback);

    }

    public static void logoutWithoutActivityCheck(Activity activity, Map<String, Object> logoutInfo, GamebaseInternalReport internalReport, GamebaseCallback callback) {
        // This public method does not check the Activity, so whatever the caller passes, null
        // included, reaches the launcher's logout. Initialization is the only precondition
        // enforced.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(errInitNotCalled);
            }
            if (internalReport != null) {
                internalReport.reportLogout(errInitNotCalled, logoutInfo);
            }
            return;
        }

        // The result report reuses the internalReport and logoutInfo given to this method, so
        // success and failure are recorded with the caller's map and report object.
        GamebaseCore.getInstance().getLauncher().logout(activity, logoutInfo, err ->
                notifyLogoutResult(callback, internalReport, logoutInfo, err)
        );
    }

    @GamebaseCore.NeedActivityCache // Activity 가 필요
    @GamebaseCore.NotInitialized // 초기화된 상태가 아니면 Error Callback 호출 후 아무 처리를 하지 않는다.
    @GamebaseCore.NotLoggedIn
    public static void addMappingForcibly(Activity activity, Map<String, Object> credentialInfo, String password, GamebaseDataCallback<AuthToken> callback) {
        // The three argument checks run before caching and none of them is reported. Failures from
        // the initialization check onward are reported with the password and the credential map.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        if (credentialInfo == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : credentialInfo is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : credentialInfo is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        // password is required. It goes both to the launcher's addMappingForcibly and to every
        // reportForciblyAddMapping call of this operation.
        if (password == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingKey is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : forcingMappingKey is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForciblyAddMapping(password, credentialInfo, errInitNotCalled);
            }
            return;
        }

        // credentialInfo stays a raw map until handleForciblyAddMappingStatus succeeds, and only
        // then is it wrapped into an AuthProviderCredential.
        GamebaseCore.getInstance().requestLaunchingStatus((launchingStatus, e) ->
                handleForciblyAddMappingStatus(callback, password, credentialInfo, activity, launchingStatus, e));
    }

    // ==================== helper methods ====================

    private static void notifyRemoveMappingStatus(final GamebaseCallback callback, Activity activity, final String providerName, LaunchingStatus launchingStatus, GamebaseException err) {
        // launchingStatus is dereferenced only after err is known to be null, so a failed lookup
        // returns here without touching it.
        if (err != null) {
            if (callback != null) {
                callback.onCallback(err);
            }
            return;
        }

        // A rejected HTTP code becomes error 3701, whose cause carries the server's code and
        // message. Example: if isSuccessHttpCode rejects 503, the callback gets 3701 wrapping a
        // "Launching" exception with code 503 and the server message.
        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));
            if (callback != null) {
                callback.onCallback(errLaunchingServer);
            }
            return;
        }

        // The caller's callback goes directly to the launcher, so the removeMapping result reaches
        // the user with nothing added by this class.
        GamebaseCore.getInstance().getLauncher().removeMapping(activity, providerName, callback);
    }

    /**
     * The report object is the one passed in, not read from GamebaseCore again, so a logout is
     * reported to the object that existed when it started.
     */
    private static void notifyLogoutResult(GamebaseCallback callback, GamebaseInternalReport internalReport, Map<String, Object> logoutInfo, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(err);
        }

        if (internalReport != null) {
            internalReport.reportLogout(err, logoutInfo);
        }
    }

    /**
     * Callback first, report second. The report records only the error, not the withdrawal info.
     */
    private static void notifyTemporaryWithdrawalResult(GamebaseDataCallback<TemporaryWithdrawalInfo> callback, TemporaryWithdrawalInfo temporaryWithdrawalInfo, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(temporaryWithdrawalInfo, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportTemporaryWithdrawal(err);
        }
    }

    private static void notifyCancelTemporaryWithdrawalResult(GamebaseCallback callback, GamebaseException error) {
        if (callback != null) {
            callback.onCallback(error);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportCancelTemporaryWithdrawal(error);
        }
    }

    /**
     * Used only by withdraw. The error, null on success, is the only data passed to the callback
     * and the report.
     */
    private static void notifyWithdrawResult(GamebaseCallback callback, GamebaseException err) {
        if (callback != null) callback.onCallback(err);

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportWithdraw(err);
        }
    }

    /**
     * Pairs the queried account info with the error in both the callback and
     * reportQueryTransferAccount.
     */
    private static void notifyTransferAccountInfo(GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountInfo transferAccountInfo, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(transferAccountInfo, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportQueryTransferAccount(transferAccountInfo, err);
        }
    }

    private static void notifyIssueTransferAccountResult(GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountInfo transferAccountInfo, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(transferAccountInfo, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportIssueTransferAccount(transferAccountInfo, err);
        }
    }

    /**
     * config is the one captured by renewTransferAccount, so the report links the request's
     * configuration to the launcher's response.
     */
    private static void notifyRenewTransferAccountResult(final GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountRenewConfiguration config, TransferAccountInfo transferAccountInfo, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(transferAccountInfo, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportRenewTransferAccount(config, transferAccountInfo, err);
        }
    }

    /**
     * accountId is carried from the original call so the report can name the account even when
     * authToken is null after a failure.
     */
    private static void notifyTransferAccountLoginResult(GamebaseDataCallback<AuthToken> callback, String accountId, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportTransferAccountLogin(accountId, authToken, err);
        }
    }

    /**
     * params are rebuilt after the callback has run, so they reflect stored values at completion
     * time, such as any change to the last logged-in provider during the login, rather than the
     * map merged when login began.
     */
    private static void notifyLoginResult(GamebaseDataCallback<AuthToken> callback, String idpCode, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        Map<String, Object> params = buildLoginParams();
        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportLogin(idpCode, params, err);
        }
    }

    /**
     * Reports the caller's raw credential map, not the AuthProviderCredential built from it in
     * handleCredentialMappingStatus.
     */
    private static void notifyCredentialMappingResult(GamebaseDataCallback<AuthToken> callback, Map<String, Object> credentialInfo, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportCredentialMapping(credentialInfo, err);
        }
    }

    /**
     * ticketParams is the credentialInfo map from addMappingForcibly, reported alongside the
     * password given for that call.
     */
    private static void notifyForciblyAddMappingResult(GamebaseDataCallback<AuthToken> callback, String password, Map<String, Object> ticketParams, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportForciblyAddMapping(password, ticketParams, err);
        }
    }

    private static void notifyForcingMappingTokenResult(GamebaseDataCallback<AuthToken> callback, ForcingMappingTicket ticket, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportForcingMapping(ticket, err);
        }
    }

    /**
     * Report argument order is key, provider, extras, matching the not-initialized and
     * launching-status reports of the same operation.
     */
    private static void notifyForcingMappingWithKeyResult(GamebaseDataCallback<AuthToken> callback, String forcingMappingKey, String providerName, Map<String, Object> extraParams, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportForcingMappingWithKey(forcingMappingKey, providerName, extraParams, err);
        }
    }

    /**
     * Reports the login map the caller passed in, not the AuthProviderCredential that
     * internalLogin built from it, and reports every outcome, including those of internalLogin's
     * own early checks.
     */
    private static void notifyInternalLoginResult(GamebaseDataCallback<AuthToken> callback, Map<String, Object> loginInfo, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportInternalLogin(loginInfo, err);
        }
    }

    // Forwards the internal login result without reporting.
    private static void deliverInternalLoginResult(GamebaseDataCallback<AuthToken> callback, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }
    }

    /**
     * loginInfo here is the config map built by changeLogin, so each report carries provider_name,
     * gamebase_access_token and ignore_already_logged_in next to the original ticket.
     */
    private static void notifyChangeLoginResult(GamebaseDataCallback<AuthToken> callback, Map<String, Object> loginInfo, ForcingMappingTicket forcingMappingTicket, AuthToken authToken, GamebaseException err) {
        if (callback != null) {
            callback.onCallback(authToken, err);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportChangeLogin(loginInfo, forcingMappingTicket, err);
        }
    }

    /**
     * Whether to report is fixed by needReport, computed when loginForLastLoggedInProvider began.
     * No report is made when there was then no report object or no stored provider name.
     */
    private static void notifyLastProviderLoginResult(GamebaseDataCallback<AuthToken> callback, boolean needReport, String lastLoggedInProviderName, Map<String, Object> params, AuthToken authToken, GamebaseException error) {
        if (callback != null) {
            callback.onCallback(authToken, error);
        }

        if (needReport) {
            GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(lastLoggedInProviderName, params, error);
        }
    }

    /**
     * providerName and extraParams are the caller's values, the same ones the launcher received,
     * so the success and failure reports match the request.
     */
    private static void notifyAddMappingResult(final GamebaseDataCallback<AuthToken> callback, String providerName, Map<String, Object> extraParams, AuthToken authToken, GamebaseException e) {
        if (callback != null) {
            callback.onCallback(authToken, e);
        }

        if (GamebaseCore.getInstance().getInternalReport() != null) {
            GamebaseCore.getInstance().getInternalReport().reportAddMapping(providerName, extraParams, e);
        }
    }

    /**
     * error is tested first. launchingStatus is read only when the status lookup returned no
     * error.
     */
    private static void handleLoginStatus(GamebaseDataCallback<AuthToken> callback, String providerName, Map<String, Object> params, Activity activity, Map<String, Object> extraParams, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportLogin(providerName, params, error);
            }
            return;
        }

        // Same 3701 wrapping as the other handlers. The failure is reported with the merged params
        // built in login, not with the caller's extraParams alone.
        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));
            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportLogin(providerName, params, errLaunchingServer);
            }
            return;
        }

        // The launcher receives the caller's extraParams as given, not the merged params, which
        // serve only the failure reports above. The login outcome is reported through
        // notifyLoginResult, which rebuilds params from stored values, so the success and
        // login-failure reports leave out the caller's extras.
        GamebaseCore.getInstance().getLauncher().loginWithExtraParams(
                activity, providerName.toLowerCase(Locale.ROOT), extraParams, (authToken, e) ->
                        notifyLoginResult(callback, providerName, authToken, e)
        );
    }

    /**
     * Each failure is reported with the caller's providerName and extraParams, the same values the
     * launcher receives on the success path.
     */
    private static void handleAddMappingStatus(GamebaseDataCallback<AuthToken> callback, String providerName, Map<String, Object> extraParams, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportAddMapping(providerName, extraParams, error);
            }
            return;
        }

        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));

            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportAddMapping(providerName, extraParams, errLaunchingServer);
            }
            return;
        }

        // Unlike login, the mapping goes through addMappingWithLogin with the caller's provider
        // name as given and no merged stored parameters.
        GamebaseCore.getInstance().getLauncher().addMappingWithLogin(activity, providerName, extraParams,
                (authToken, e) -> notifyAddMappingResult(callback, providerName, extraParams, authToken, e));
    }

    /**
     * No path here reports. The callback handed in by internalLogin is the caller's wrapper, and
     * that wrapper reports.
     */
    private static void handleInternalLoginStatus(GamebaseDataCallback<AuthToken> callback, Activity activity, AuthProviderCredential loginCredential, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        // The same 3701 wrapping as elsewhere, passed only to the wrapper callback, which then
        // reports it.
        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));

            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            return;
        }

        // The launcher receives the credential built in internalLogin before the launching-status
        // request, and its result goes back to the wrapper callback through
        // deliverInternalLoginResult.
        GamebaseCore.getInstance().getLauncher().login(activity, loginCredential, (authToken, e) ->
                deliverInternalLoginResult(callback, authToken, e)
        );
    }

    private static void handleCredentialMappingStatus(GamebaseDataCallback<AuthToken> callback, Map<String, Object> credentialInfo, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCredentialMapping(credentialInfo, error);
            }
            return;
        }

        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));

            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCredentialMapping(credentialInfo, errLaunchingServer);
            }
            return;
        }

        // The credential object is built only on this success path. Every report of the operation
        // uses the raw credentialInfo map instead.
        final AuthProviderCredential authCredential = new AuthProviderCredential(credentialInfo);
        GamebaseCore.getInstance().getLauncher().addMappingWithCredential(activity, authCredential, (authToken, e) ->
                notifyCredentialMappingResult(callback, credentialInfo, authToken, e));
    }

    /**
     * Same shape as handleCredentialMappingStatus, with the password added to every report and to
     * the launcher call.
     */
    private static void handleForciblyAddMappingStatus(GamebaseDataCallback<AuthToken> callback, String password, Map<String, Object> ticketParams, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForciblyAddMapping(password, ticketParams, error);
            }
            return;
        }

        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));

            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForciblyAddMapping(password, ticketParams, errLaunchingServer);
            }
            return;
        }

        // The map is wrapped into a credential only here, after the launching status succeeds. The
        // raw map is kept for the result report.
        final AuthProviderCredential authCredential = new AuthProviderCredential(ticketParams);
        GamebaseCore.getInstance().getLauncher().addMappingForcibly(activity, authCredential,
                password, (authToken, e) -> notifyForciblyAddMappingResult(callback, password, ticketParams, authToken, e));
    }

    /**
     * Both failure branches report the same ticket object that the caller passed to
     * addMappingForcibly.
     */
    private static void handleForcingMappingStatus(GamebaseDataCallback<AuthToken> callback, ForcingMappingTicket ticket, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForcingMapping(ticket, error);
            }
            return;
        }

        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));

            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForcingMapping(ticket, errLaunchingServer);
            }
            return;
        }

        // On success the ticket goes unchanged to addMappingForciblyWithTicket, and the result is
        // reported against it by notifyForcingMappingTokenResult.
        GamebaseCore.getInstance().getLauncher().addMappingForciblyWithTicket(
                activity, ticket, (authToken, e) ->
                        notifyForcingMappingTokenResult(callback, ticket, authToken, e)
        );
    }

    private static void handleForcingMappingWithKeyStatus(GamebaseDataCallback<AuthToken> callback, String forcingMappingKey, String providerName, Map<String, Object> extraParams, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
        if (error != null) {
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForcingMappingWithKey(forcingMappingKey, providerName, extraParams, error);
            }
            return;
        }

        // A rejected launching status is reported with the key, provider and extras in the same
        // order as the initialization failure.
        if (!GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));

            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportForcingMappingWithKey(forcingMappingKey, providerName, extraParams, errLaunchingServer);
            }
            return;
        }

        GamebaseCore.getInstance().getLauncher().addMappingForciblyWithIdPLogin(activity, providerName, forcingMappingKey, extraParams, (authToken, e) ->
                notifyForcingMappingWithKeyResult(callback, forcingMappingKey, providerName, extraParams, authToken, e));
    }

    @GamebaseCore.NeedActivityCache // Activity 필요
    @GamebaseCore.NotInitialized
    public static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> mappingProperties, GamebaseDataCallback<AuthToken> callback) {
        // A null Activity only calls back. needReport is not computed until after this check, so
        // this failure is never reported.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : activity is null");
            GamebaseException err = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "loginForLastLoggedInProvider() : activity is null");
            if (callback != null) {
                callback.onCallback(null, err);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        // Reporting needs both a report object and a non-empty stored provider name. Example: with
        // a report object but no stored provider, needReport is false and no outcome of this call
        // is reported.
        final boolean needReport = (GamebaseCore.getInstance().getInternalReport() != null && !StringUtil.isEmpty(Gamebase.getLastLoggedInProvider()));
        // The provider name and the params are captured before the login starts, so every report
        // of this call carries the values from before the login, not after it.
        final String lastLoggedInProviderName = Gamebase.getLastLoggedInProvider();
        final Map<String, Object> params = buildLoginParams();

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException errInitNotCalled = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (callback != null) {
                callback.onCallback(null, errInitNotCalled);
            }
            if (needReport) {
                GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(lastLoggedInProviderName, params, errInitNotCalled);
            }
            return;
        }

        // The status is read synchronously, so this path does not wait for a launching-status
        // request as the other login paths do.
        final LaunchingStatus launchingStatus = GamebaseCore.getInstance().getLaunchingStatus();
        // Only a present status with a rejected code blocks the login. When the status is null,
        // the check is skipped and loginWithStoredToken runs.
        if (launchingStatus != null && !GamebaseCore.isSuccessHttpCode(launchingStatus.getCode())) {
            final GamebaseException errLaunchingServer = GamebaseError.newError("Launching",
                    3701,
                    new GamebaseException("Launching",
                            launchingStatus.getCode(),
                            launchingStatus.getMessage()));
            if (callback != null) {
                callback.onCallback(null, errLaunchingServer);
            }
            if (needReport) {
                GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(lastLoggedInProviderName, params, errLaunchingServer);
            }
            return;
        }

        // mappingProperties goes to the launcher unchanged and is not part of the report, which
        // uses the stored-value params captured above.
        GamebaseCore.getInstance().getLauncher().loginWithStoredToken(activity, mappingProperties, (authToken, error) ->
                notifyLastProviderLoginResult(callback, needReport, lastLoggedInProviderName, params, authToken, error));
    }
}
