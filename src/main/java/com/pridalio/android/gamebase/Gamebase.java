/*
 * Gives the game one static entry point to the SDK: initialization, login and account mapping,
 * event and observer registration, device and launch data, logging, push, purchases, terms and web
 * views. Each method forwards its arguments to a wrapper or singleton such as GamebaseCore,
 * GamebaseCoreAuthStaticWrapper, PurchaseApi or LoggerWrapper, and results come back through the
 * callback given or as the return value. The nested classes group these calls by feature without
 * holding any state of their own, so all shared state lives in the objects they call. Shorter
 * overloads fill the missing arguments with null or a default configuration and pass them to the
 * fuller overload or the wrapper.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import com.cynovio.android.logger.LogLevel;

import java.util.List;
import java.util.Map;

/**
 * Every member is static and stores nothing, so two calls see the same state only because they
 * reach the same singleton or static wrapper.
 */
public final class Gamebase {

    public static boolean isInitialized() {
        // Reads from the same GamebaseCore instance that initialize and onActivityResult use, so
        // the answer reflects what that instance has recorded.
        return GamebaseCore.getInstance().isInitialized();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three values go to GamebaseCore unchanged; nothing here filters by requestCode, so
        // the host Activity's results all reach the core.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void initialize(Activity activity, GamebaseConfiguration configuration,
                                  GamebaseDataCallback<LaunchingInfo> callback) {
        // The launch data arrives later through the callback as LaunchingInfo rather than as a
        // return value.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * Readies the cynovio core and the SDK, as GamebaseInitProvider does with the app's start.
     */
    @Deprecated
    public static void activeApp(Context context) {
        // The cynovio core is set up first and GamebaseCore second, so GamebaseCore.activeApp runs
        // with the core already initialized.
        com.cynovio.android.Sdk.initialize(context);
        GamebaseCore.getInstance().activeApp(context);
    }

    public static boolean isSuccess(GamebaseException exception) {
        // Lets a caller test the exception handed to any callback here without calling
        // GamebaseError directly.
        return GamebaseError.isSuccess(exception);
    }

    public static void setDebugMode(boolean useDebug) {
        GamebaseCoreStaticWrapper.setDebugMode(useDebug);
        // The same flag also goes to com.cynovio.android.Sdk. isDebugMode reads back only the
        // GamebaseCoreStaticWrapper value.
        com.cynovio.android.Sdk.setDebugMode(useDebug);
    }

    @SuppressWarnings("SameParameterValue")
    public static void setDisplayLanguageCode(String displayLanguageCode) {
        // Writes the display language through LanguageStaticWrapper. getDisplayLanguageCode on this
        // class reads from the same place, not from GamebaseConfiguration.
        LanguageStaticWrapper.setDisplayLanguageCode(displayLanguageCode);
    }

    public static String getAccessToken() {
        // These getters read the current login state from GamebaseCoreAuthStaticWrapper, the same
        // wrapper that login, logout, withdraw and the mapping calls go through, so their values
        // follow those calls.
        return GamebaseCoreAuthStaticWrapper.getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseCoreAuthStaticWrapper.getLastLoggedInProvider();
    }

    public static String getUserID() {
        return GamebaseCoreAuthStaticWrapper.getUserID();
    }

    public static void login(Activity activity, String idpName, GamebaseDataCallback<AuthToken> callback) {
        // Same wrapper call as the four-argument overload, with extraData set to null.
        GamebaseCoreAuthStaticWrapper.login(activity, idpName, null, callback);
    }

    public static void login(Activity activity, String idpName, Map<String, Object> extraData,
                             GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.login(activity, idpName, extraData, callback);
    }

    public static void login(Activity activity, Map<String, Object> extraData,
                             GamebaseDataCallback<AuthToken> callback) {
        // Has no idpName and reaches a separate wrapper overload, so the provider must come from
        // somewhere other than an argument here.
        GamebaseCoreAuthStaticWrapper.login(activity, extraData, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> extraData,
                                                    GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, extraData, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // Same as the overload above with extraData set to null.
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }
    
    public static void logout(Activity activity, GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.logout(activity, callback);
    }
    
    public static void withdraw(Activity activity, GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.withdraw(activity, callback);
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        // The transfer-account calls return account details as TransferAccountInfo, except
        // transferAccountWithIdPLogin, which logs in and returns an AuthToken like login.
        GamebaseCoreAuthStaticWrapper.issueTransferAccount(callback);
    }

    public static void renewTransferAccount(
            TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.renewTransferAccount(configuration, callback);
    }

    public static void transferAccountWithIdPLogin(
            String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        // The account ID and password are passed to the wrapper exactly as given.
        GamebaseCoreAuthStaticWrapper.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.queryTransferAccount(callback);
    }

    public static void changeLogin(Activity activity, ForcingMappingTicket forcingMappingTicket,
                                   GamebaseDataCallback<AuthToken> callback) {
        // Takes a ForcingMappingTicket instead of an idpName, so the provider and credentials come
        // from the ticket.
        GamebaseCoreAuthStaticWrapper.changeLogin(activity, forcingMappingTicket, callback);
    }

    @SuppressWarnings("unused")
    public static void addMapping(Activity activity, String idpName, GamebaseDataCallback<AuthToken> callback) {
        // Goes through the four-argument overload with extraData set to null, not straight to the
        // wrapper.
        addMapping(activity, idpName, null, callback);
    }

    @SuppressWarnings("SameParameterValue")
    public static void addMapping(Activity activity, String idpName, Map<String, Object> extraData,
                                  GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMapping(activity, idpName, extraData, callback);
    }

    public static void addMapping(Activity activity, Map<String, Object> extraData,
                                  GamebaseDataCallback<AuthToken> callback) {
        // Has no idpName and uses the wrapper's Map-only overload, like the Map-only login.
        GamebaseCoreAuthStaticWrapper.addMapping(activity, extraData, callback);
    }

    public static void addMappingForcibly(Activity activity, ForcingMappingTicket forcingMappingTicket,
                                          GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, forcingMappingTicket, callback);
    }

    public static void addMappingForcibly(Activity activity,
                                          Map<String, Object> extraData, String mappingAuthorizationCode,
                                          GamebaseDataCallback<AuthToken> callback) {
        // The wrapper receives extraData before mappingAuthorizationCode, the reverse of the
        // five-argument overload below.
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, extraData, mappingAuthorizationCode, callback);
    }

    public static void addMappingForcibly(Activity activity,
                                          String idpName, String mappingAuthorizationCode,
                                          GamebaseDataCallback<AuthToken> callback) {
        // Forwards with extraData null. A call with only idpName and code resolves here and not to
        // the extraData-first overload above, because the types differ.
        addMappingForcibly(activity, idpName, mappingAuthorizationCode, null, callback);
    }

    public static void addMappingForcibly(Activity activity,
                                          String idpName, String mappingAuthorizationCode,
                                          Map<String, Object> extraData,
                                          GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, idpName, mappingAuthorizationCode, extraData, callback);
    }

    public static void removeMapping(Activity activity, String idpName, GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.removeMapping(activity, idpName, callback);
    }

    public static List<String> getAuthMappingList() {
        // Returns what the auth wrapper holds for the current user; what the list holds on an
        // empty or logged-out state is decided there.
        return GamebaseCoreAuthStaticWrapper.getAuthMappingList();
    }

    public static AuthProviderProfile getAuthProviderProfile(String idpName) {
        // The per-provider getters all take the same idpName used by login and addMapping to pick
        // which provider's data to return.
        return GamebaseCoreAuthStaticWrapper.getAuthProviderProfile(idpName);
    }

    public static String getAuthProviderAccessToken(String idpName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderAccessToken(idpName);
    }

    public static String getAuthProviderUserID(String idpName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderUserID(idpName);
    }

    public static BanInfo getBanInfo() {
        return GamebaseCoreAuthStaticWrapper.getBanInfo();
    }

    public static void addEventHandler(GamebaseEventHandler eventHandler) {
        // Event handlers are kept by GamebaseEventHandlerManager, observers by
        // ObserverManager.INSTANCE and server push events by ReportManager. The three sets are
        // separate, so removing from one leaves the others as they were.
        GamebaseEventHandlerManager.addEventHandler(eventHandler);
    }

    public static void removeEventHandler(GamebaseEventHandler eventHandler) {
        GamebaseEventHandlerManager.removeEventHandler(eventHandler);
    }

    public static void removeAllEventHandler() {
        GamebaseEventHandlerManager.removeAllEventHandler();
    }

    public static void addObserver(Observer observer) {
        ObserverManager.INSTANCE.addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        ObserverManager.INSTANCE.removeObserver(observer);
    }

    public static void removeAllObserver() {
        ObserverManager.INSTANCE.removeAllObservers();
    }

    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        // Server push events go to the ReportManager singleton rather than to an event or observer
        // manager.
        ReportManager.getInstance().addServerPushEvent(serverPushEvent);
    }

    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        ReportManager.getInstance().removeServerPushEvent(serverPushEvent);
    }

    public static void removeAllServerPushEvent() {
        ReportManager.getInstance().removeAllServerPushEvent();
    }

    public static String getSDKVersion() {
        // The system-info getters read from the GamebaseSystemInfo singleton, which
        // Purchase.getStoreCode and setStoreCode also use.
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCountryCodeOfUSIM() {
        // The USIM, general and device country codes are three separate lookups on
        // GamebaseSystemInfo and may return different values for the same device.
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    public static String getDisplayLanguageCode() {
        // Returns whatever setDisplayLanguageCode last stored through LanguageStaticWrapper.
        return LanguageStaticWrapper.getDisplayLanguageCode();
    }

    public static boolean isSandbox() {
        // Reads from the same GamebaseParameterErrors instance that Launching uses for its status
        // and information.
        return GamebaseParameterErrors.getInstance().isSandbox();
    }

    public static boolean isDebugMode() {
        return GamebaseCoreStaticWrapper.isDebugMode();
    }

    /**
     * Forwards game-user and level-up data to AnalyticsStaticWrapper and returns nothing to the
     * caller.
     */
    public static final class Analytics {

        public static void setGameUserData(GameUserData gameUserData) {
            AnalyticsStaticWrapper.setGameUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            AnalyticsStaticWrapper.traceLevelUp(levelUpData);
        }

    }

    public static final class Community {

        /**
         * The configuration and callback go to CommunityStaticWrapper unchanged.
         */
        public static void openCommunity(Activity activity, CommunityConfiguration configuration,
                                         GamebaseCallback callback) {
            CommunityStaticWrapper.openCommunity(activity, configuration, callback);
        }

    }

    public static final class Contact {

        public static void openContact(Activity activity, GamebaseCallback callback) {
            // A null configuration is passed through to openContact.
            ContactStaticWrapper.openContact(activity, null, callback);
        }

        public static void openContact(Activity activity, ContactConfiguration configuration,
                                       GamebaseCallback callback) {
            ContactStaticWrapper.openContact(activity, configuration, callback);
        }

        public static void requestContactURL(GamebaseDataCallback<String> callback) {
            // Passes a null configuration, like the one-argument openContact. The URL comes back
            // through the callback as a String.
            ContactStaticWrapper.requestContactUrl(null, callback);
        }

        public static void requestContactURL(ContactConfiguration configuration,
                                             GamebaseDataCallback<String> callback) {
            ContactStaticWrapper.requestContactUrl(configuration, callback);
        }

    }

    public static final class ImageNotice {

        public static void showImageNotices(Activity activity, GamebaseCallback extraCallback) {
            // Passes null for both the configuration and judgeCallback, so only extraCallback
            // hears the result.
            showImageNotices(activity, null, extraCallback, null);
        }

        public static void showImageNotices(Activity activity, ImageNoticeConfiguration configuration,
                                            GamebaseCallback extraCallback, GamebaseDataCallback<String> judgeCallback) {
            ImageNoticeStaticWrapper.showImageNotices(activity, configuration, extraCallback, judgeCallback);
        }

        public static void closeImageNotices(Activity activity) {
            ImageNoticeStaticWrapper.closeImageNotices(activity);
        }

    }

    public static final class Launching {
        /**
         * Gets launching status.
         *
         * @return LaunchingStatus
         */

        public static int getLaunchingStatus() {
            // The status is a plain int taken from GamebaseParameterErrors, the same object behind
            // isSandbox.
            return GamebaseParameterErrors.getInstance().getLaunchingStatus();
        }

        /**
         * Gets launching information.
         *
         * @return Launching Information
         * @see LaunchingInfo
         */
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseParameterErrors.getInstance().getLaunchingInformations();
        }

    }

    /**
     * Sends log lines to LoggerWrapper at the level named by each method. Overloads taking varargs
     * format first, and those taking a Map pass the text and extra fields as they are.
     */
    public static final class Logger {

        @Deprecated
        public static void initialize(Context context, GamebaseCallback callback) {
            LoggerWrapper.initialize(context, callback);
        }

        public static void initialize(Context context, com.pridalio.android.gamebase.toastlogger.LoggerConfiguration configuration) {
            // Takes the fuller LoggerConfiguration from the toastlogger package in place of the
            // callback that the deprecated overload uses.
            LoggerWrapper.initialize(context, configuration);
        }

        public static void setLoggerListener(LoggerListener listener) {
            LoggerWrapper.setLoggerListener(listener);
        }

        public static void setUserField(String key, Object value) {
            LoggerWrapper.setUserField(key, value);
        }

        public static void debug(String format, Object... args) {
            // String.format runs here before LoggerWrapper is called, so a bad pattern throws in
            // the caller. For example, debug("%d items", "x") throws
            // IllegalFormatConversionException and nothing is logged.
            LoggerWrapper.log(LogLevel.DEBUG, String.format(format, args));
        }

        public static void info(String format, Object... args) {
            LoggerWrapper.log(LogLevel.INFO, String.format(format, args));
        }

        public static void warn(String format, Object... args) {
            LoggerWrapper.log(LogLevel.WARN, String.format(format, args));
        }

        public static void error(String format, Object... args) {
            LoggerWrapper.log(LogLevel.ERROR, String.format(format, args));
        }

        public static void fatal(String format, Object... args) {
            LoggerWrapper.log(LogLevel.FATAL, String.format(format, args));
        }

        public static void report(String string, Throwable exception, Map<String, String> extraData) {
            // Passes the Throwable and extraData through; the two-argument report below sends null
            // as extraData.
            LoggerWrapper.report(string, exception, extraData);
        }

        @SuppressWarnings("NullableProblems")
        public static void debug(String string, Map<String, String> extraData) {
            // A call with a String and a Map resolves to this overload and not to the varargs one,
            // because Java tries non-varargs overloads first. The Map is therefore sent as extra
            // fields and not used as a format argument.
            LoggerWrapper.log(LogLevel.DEBUG, string, extraData);
        }

        @SuppressWarnings("NullableProblems")
        public static void info(String string, Map<String, String> extraData) {
            LoggerWrapper.log(LogLevel.INFO, string, extraData);
        }

        @SuppressWarnings("NullableProblems")
        public static void warn(String string, Map<String, String> extraData) {
            LoggerWrapper.log(LogLevel.WARN, string, extraData);
        }

        @SuppressWarnings("NullableProblems")
        public static void error(String string, Map<String, String> extraData) {
            LoggerWrapper.log(LogLevel.ERROR, string, extraData);
        }

        @SuppressWarnings("NullableProblems")
        public static void fatal(String string, Map<String, String> extraData) {
            LoggerWrapper.log(LogLevel.FATAL, string, extraData);
        }

        public static void report(String string, Throwable exception) {
            LoggerWrapper.report(string, exception, null);
        }

        public static void debug(String format) {
            // A single-String call picks this overload over the varargs one, so the text is never
            // formatted. For example, debug("100%") logs the text as written, while formatting it
            // would throw UnknownFormatConversionException.
            LoggerWrapper.log(LogLevel.DEBUG, format);
        }

        public static void info(String format) {
            LoggerWrapper.log(LogLevel.INFO, format);
        }

        public static void warn(String format) {
            LoggerWrapper.log(LogLevel.WARN, format);
        }

        public static void error(String format) {
            LoggerWrapper.log(LogLevel.ERROR, format);
        }

        public static void fatal(String format) {
            LoggerWrapper.log(LogLevel.FATAL, format);
        }
    }

    public static final class Network {

        public static boolean isConnected() {
            // The network answers come from the DeviceInfoCollector singleton and are read when
            // called, with no callback.
            return DeviceInfoCollector.getInstance().isNetworkConnected();
        }

        public static int getType() {
            return DeviceInfoCollector.getInstance().getNetworkType();
        }

        public static String getTypeName() {
            return DeviceInfoCollector.getInstance().getNetworkTypeName();
        }

    }

    public static final class Push {

        public static void registerPush(Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
            // Same wrapper path as the four-argument overload, but without notification options.
            PushStaticWrapper.registerPush(activity, pushConfiguration, callback);
        }

        public static void registerPush(Activity activity, PushConfiguration pushConfiguration,
                                        GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
            PushStaticWrapper.registerPush(activity, pushConfiguration, notificationOptions, callback);
        }

        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
            PushStaticWrapper.queryPush(activity, callback);
        }

        public static void queryNotificationAllowed(Context context, GamebaseDataCallback<Boolean> callback) {
            // Takes a Context instead of an Activity, so it can be called outside a screen, and
            // the answer arrives through the callback as a Boolean.
            PushStaticWrapper.queryNotificationAllowed(context, callback);
        }

        public static void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            PushStaticWrapper.queryTokenInfo(activity, callback);
        }

        public static GamebaseNotificationOptions getNotificationOptions(final Context context) {
            // Unlike the other Push calls this returns at once instead of through a callback.
            return PushStaticWrapper.getNotificationOptions(context);
        }

    }

    public static final class Util {

        public static void showToast(Context context, String message, int length) {
            // The length value goes to SimpleToast unchanged; which values it accepts is decided
            // there.
            SimpleToast.showToast(context, message, length);
        }

        public static void showAlert(Context context, String title, String message) {
            // Shows the dialog with a null click listener and the same false flag as the overload
            // below.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(Context context, String title, String message,
                                     DialogInterface.OnClickListener onClickListener) {
            SimpleAlertDialog.show(context, title, message, onClickListener, false);
        }

        /**
         * Check permissions
         *
         * @param context     context
         * @param permissions permissions to check.
         * @return true granted, false denied.
         */
        public static boolean checkPermissions(Context context, List<String> permissions) {
            // PermissionsUtil does the check; this method adds no handling of its own for an empty
            // or null list.
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        public static void requestPermissions(Context context, List<String> permissions,
                                              PermissionsUtil.PermissionsCallback permissionsUtilCallback) {
            // The outcome arrives through PermissionsUtil.PermissionsCallback, not through a
            // Gamebase callback.
            PermissionsUtil.requestPermissions(context, permissions, permissionsUtilCallback);
        }

    }

    public static final class Purchase {

        @Deprecated
        public static String getStoreCode() {
            // Reads the store code from GamebaseSystemInfo, which is separate from the storeCode
            // stored in GamebaseConfiguration.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        @Deprecated
        public static void setStoreCode(String storeCode) {
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        public static void requestItemListAtIAPConsole(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            PurchaseApi.requestItemListAtIAPConsole(activity, callback);
        }

        public static void requestItemListPurchasable(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            PurchaseApi.requestItemListPurchasable(activity, callback);
        }

        public static void requestPurchase(Activity activity, String productId, GamebaseDataCallback<PurchasableReceipt> callback) {
            PurchaseApi.requestPurchase(activity, productId, callback);
        }

        public static void requestPurchase(Activity activity, long itemSeq, GamebaseDataCallback<PurchasableReceipt> callback) {
            // Identifies the item by a numeric sequence instead of a product ID string; both go to
            // PurchaseApi.requestPurchase.
            PurchaseApi.requestPurchase(activity, itemSeq, callback);
        }

        public static void requestPurchase(Activity activity, String productId, String payload, GamebaseDataCallback<PurchasableReceipt> callback) {
            // The payload string goes to PurchaseApi along with the product ID.
            PurchaseApi.requestPurchase(activity, productId, payload, callback);
        }

        @Deprecated
        public static void requestItemListOfNotConsumed(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Builds a PurchasableConfiguration with all builder defaults and calls the overload
            // that takes a configuration.
            requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), callback);
        }

        public static void requestItemListOfNotConsumed(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            PurchaseApi.requestItemListOfNotConsumed(activity, purchasableConfiguration, callback);
        }

        @Deprecated
        public static void requestRetryTransaction(Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            PurchaseApi.requestRetryTransaction(activity, callback);
        }

        @Deprecated
        public static void requestActivatedPurchases(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Unlike the default used for requestItemListOfNotConsumed, this default sets
            // setAllStores(true) before calling the overload that takes a configuration.
            requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().setAllStores(true).build(), callback);
        }

        public static void requestActivatedPurchases(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            PurchaseApi.requestActivatedPurchases(activity, purchasableConfiguration, callback);
        }

        public static void requestSubscriptionsStatus(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
            PurchaseApi.requestSubscriptionsStatus(activity, purchasableConfiguration, callback);
        }

    }

    public static final class TemporaryWithdrawal {

        public static void requestWithdrawal(Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            // Only the callback reaches the wrapper, and the withdrawal details come back as
            // TemporaryWithdrawalInfo.
            GamebaseCoreAuthStaticWrapper.requestTemporaryWithdrawal(callback);
        }

        public static void cancelWithdrawal(Activity activity, GamebaseCallback callback) {
            GamebaseCoreAuthStaticWrapper.cancelTemporaryWithdrawal(callback);
        }

        public static void withdrawImmediately(Activity activity, GamebaseCallback callback) {
            // Goes through Gamebase.withdraw, so it behaves exactly like a regular withdraw call.
            Gamebase.withdraw(activity, callback);
        }

    }

    public static final class Terms {

        public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            // The terms calls all go to GamebaseTermsStatic; showTermsView returns its result in a
            // GamebaseDataContainer.
            GamebaseTermsStatic.queryTerms(activity, callback);
        }

        public static void showTermsView(Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback) {
            // Passes a null configuration to the three-argument overload.
            showTermsView(activity, null, callback);
        }

        public static void showTermsView(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
            GamebaseTermsStatic.showTerms(activity, configuration, callback);
        }

        public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
            GamebaseTermsStatic.updateTerms(activity, configuration, callback);
        }

        public static boolean isShowingTermsView() {
            // Returns at once whether GamebaseTermsStatic reports a terms view currently showing.
            return GamebaseTermsStatic.isShowingTermsView();
        }

    }

    public static final class WebView {

        public static void showWebView(Activity activity, String url) {
            // Calls the full overload with a null configuration, callback, control list and custom
            // control callback.
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration) {
            // Calls the full overload with the callback, control list and custom control callback
            // set to null.
            showWebView(activity, url, configuration, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback callback, List<String> controls, GamebaseDataCallback<String> customControlCallback) {
            WebViewStaticWrapper.showWebView(activity, url, configuration, callback, controls, customControlCallback);
        }

        public static void closeWebView(Activity activity) {
            WebViewStaticWrapper.closeWebView(activity);
        }

        public static void openWebBrowser(Activity activity, String url) {
            // Takes the URL to WebViewStaticWrapper.openWebBrowser rather than to the in-app web
            // view path.
            WebViewStaticWrapper.openWebBrowser(activity, url);
        }

    }

}
