/*
 * Starts the SDK as a process-wide singleton in two phases. activeApp stores the application
 * context and prepares system info, preferences, lifecycle tracking and language, and initialize
 * must come after it. initialize resets earlier state, sets up the socket with the resolved server
 * URLs, rebuilds the modules, registers them with the status manager and connects. Control then
 * passes through callbacks: registerModules, onServerResolved, handleLaunchingResult and finally
 * initializeModules, which sets up auth, IAP and push. Each result after the activity check
 * reaches the caller through onInitialized, which also reports it. Module fields stay null until
 * the first initialize creates them.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.event.CoreEventListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush
import com.pridalio.android.gamebase.utils.CacheCleaner
import com.pridalio.android.gamebase.utils.StringUtil
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the Gamebase core modules and drives the SDK initialization.
 */
class GamebaseCore {

    /**
     * The getter keeps the Java name getLauncher. The value is set by createModules, and
     * initializeModules and registerModules dereference it with !!, so they depend on that having
     * run.
     */
    @get:JvmName("getLauncher")
    internal var launcher: GamebaseAuthImpl? = null
        private set

    /**
     * A new instance is built on each initialize over the shared socket. It receives the
     * configuration only after auth succeeds in initializeModules.
     */
    var sessionModule: AnalyticsService? = null
        private set

    /**
     * Stays null until createModules runs, which is why HeartbeatControl checks it before each
     * call.
     */
    private var heartbeat: GamebaseHeartbeat? = null

    var contact: GamebaseContact? = null
        private set
    var community: GamebaseCommunity? = null
        private set
    internal var notifier: ImageNoticeController? = null
        private set
    internal var terms: GamebaseTerms? = null
        private set

    /**
     * The hub that every component is registered with in registerModules and that fetches
     * launching info. It also backs launchingStatus and requestLaunchingStatus, which both
     * dereference it without a check.
     */
    private var statusManager: GamebaseParameterErrors? = null

    /**
     * Assigned only in createModules. Reading it before the first initialize gets that far throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webSocket: GamebaseWebSocket
    /**
     * Replaced on each successful pass of initializeModules up to its IAP step. The old instance
     * is released by releaseModules on the next initialize.
     */
    var toastIap: GamebaseToastIap? = null
        private set
    // The purchase calls run on the IAP module.
    internal val requestManager: GamebaseToastIap?
        get() = toastIap
    internal var toastPush: GamebaseToastPush? = null
        private set

    /**
     * Assigned at the start of initializeModules. reportInitialization checks whether this same
     * object is already a core listener.
     */
    var internalReport: GamebaseInternalReport? = null
        private set

    /**
     * A weak reference, so the core does not keep the host activity alive. The activity getter
     * returns null once it is collected.
     */
    private var activityRef: WeakReference<Activity?>? = null
    /**
     * Set as the last step of activeApp. initialize treats null here as "activeApp never
     * completed".
     */
    private var appContext: Context? = null

    /**
     * True only after handleLaunchingResult succeeds. initialize clears it on a repeat call, so it
     * stays false while that call is pending or if it fails.
     */
    private var initialized = false
    /**
     * The set ignores duplicate listeners. Its copy-on-write iteration in notifyListeners works on
     * a snapshot, so listeners may change during a notification.
     */
    private val listeners = CopyOnWriteArraySet<CoreEventListener>()
    internal val eventBus: EventBus = EventBus()
    private val eventObserver: EventObserver = EventObserver()
    private val observerManager: ObserverManager = ObserverManager
    internal val language: GamebaseLanguage
    val lifecycleHandler: LifecycleHandler

    /**
     * Runs once per process because only InstanceHolder creates an instance. The observer
     * therefore stays on the bus across every initialize.
     */
    init {
        eventBus.register(eventObserver)
        language = GamebaseLanguage()
        lifecycleHandler = LifecycleHandler()
    }

    /**
     * Singletons are fetched again and the other modules are built new, all sharing the one
     * socket. Terms start from stored preferences, falling back to sequence -1 and null strings
     * when nothing has been saved.
     */
    private fun createModules() {
        statusManager = GamebaseParameterErrors.getInstance()
        webSocket = GamebaseWebSocket.getInstance()
        launcher = GamebaseAuthImpl.getInstance()
        sessionModule = AnalyticsService(webSocket)
        heartbeat = GamebaseHeartbeat(webSocket, observerManager)
        notifier = ImageNoticeController(webSocket)
        contact = GamebaseContact(webSocket)
        community = GamebaseCommunity(webSocket)

        this.terms = GamebaseTerms(
            webSocket,
            PreferencesUtil.getInt("terms_sequence", -1),
            PreferencesUtil.getString("terms_version", null),
            PreferencesUtil.getString("terms_update_payload", null)
        )
    }

    private fun clearListeners() {
        this.listeners.clear()
    }

    private fun resetSdkCaches() {
        CacheCleaner.clear()
    }

    /**
     * Both calls are no-ops before the first initialize, because the status manager and heartbeat
     * are still null then.
     */
    private fun resetHeartbeats() {
        ModuleResumer.clearModules()
        HeartbeatControl.cleanUpHeartbeat()
    }

    /**
     * Steps run in a fixed order: report, auth, analytics configuration, IAP, push, then listener
     * wiring. The first error is returned at once. For example, if push fails, toastIap is already
     * assigned and initialized, but no auth listeners have been added and the report is not a core
     * listener.
     */
    private fun initializeModules(
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo,
    ): GamebaseException? {
        Logger.d(TAG, "initializeModules()")

        val report = GamebaseInternalReport(
            context,
            launchingInfo.tcgbStability,
            configuration.zoneType,
            launchingInfo.appTypeCode,
        )
        // This is set before the auth init. If a later step here fails, the report is not yet a
        // listener, and reportInitialization reports the result through it.
        this.internalReport = report

        // The ban popup is enabled only when both the general popup flag and the ban popup flag
        // are true.
        val authError = launcher!!.initialize(
            appContext!!,
            launchingInfo,
            statusManager!!.isDebugMode(),
            configuration.uiPopupConfiguration.enablePopup &&
                configuration.uiPopupConfiguration.enableBanPopup
        )
        if (ErrorChecker.isError(authError)) {
            return authError
        }
        sessionModule!!.setConfiguration(configuration)

        val iapIdMap = launchingInfo.iapIdMap
        val iapConfig = statusManager!!.getConfig("iap")
        val iapInitConfiguration = GamebaseToastIapConfiguration(
            activity,
            iapConfig,
            iapIdMap,
            configuration.storeCode,
            configuration.zoneType,
            statusManager!!.isDebugMode()
        )
        // also stores the instance before initialize runs, so releaseModules can release it even
        // if its initialize returns an error.
        val iapSdk = GamebaseToastIap(
            activity,
            webSocket,
            iapInitConfiguration
        ).also { toastIap = it }
        val iapError = iapSdk.initialize()
        if (ErrorChecker.isError(iapError)) {
            return iapError
        }

        val pushInitSettings = GamebaseToastPushInitSettings(
            statusManager!!.getConfig("push"),
            configuration.pushType,
            configuration.zoneType,
        )
        val pushSdk = GamebaseToastPush(
            configuration.pushType.uppercase(Locale.ROOT),
            pushInitSettings
        ).also { toastPush = it }
        val pushError = pushSdk.initialize(activity)
        if (ErrorChecker.isError(pushError)) {
            return pushError
        }

        // Auth listeners are added only after every module started. An earlier error return leaves
        // the launcher with no listeners, since releaseModules cleared them.
        launcher!!.addAuthListener(statusManager!!)
        launcher!!.addAuthListener(sessionModule!!)
        launcher!!.addAuthListener(heartbeat!!)
        launcher!!.addAuthListener(terms!!)
        // The lambda captures this initialize's launchingInfo, so token handling uses the policies
        // from that launch.
        launcher!!.addAuthListener(ContactStaticWrapper.AuthTokenCallback { token, provider, thirdIdpCode ->
            onTokenIssued(launchingInfo, token, provider, thirdIdpCode)
        })

        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(iapSdk)
        iapSdk.setSessionModule(sessionModule!!)
        // Making the report a core listener lets reportInitialization skip its fallback report on
        // this path.
        addListener(report)
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(report)
        ReportManager.getInstance().addListener(report)
        launcher!!.addAuthListener(report)
        heartbeat!!.addListener(report)

        iapSdk.setInternalReport(report)
        pushSdk.setInternalReport(report)
        sessionModule!!.setInternalReport(report)
        terms!!.setInternalReport(report)
        statusManager!!.register(report)
        webSocket.addListener(report)
        return null
    }

    /**
     * Listeners are notified on every result, success or failure. The fallback report is needed
     * when the report is not among them: initializeModules did not reach its wiring step, for
     * example after a connection, launching or module error, also on a later initialize.
     */
    private fun reportInitialization(
        context: Context,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        error: GamebaseException?,
    ) {
        // The result carries the configuration, launching info and error together, and each
        // listener gets the same object.
        val gamebaseCoreDataInitializeResult = GamebaseCoreDataInitializeResult(configuration, launchingInfo, error)
        notifyListeners(gamebaseCoreDataInitializeResult)

        val currentReport = this.internalReport
        if (currentReport == null || currentReport !in listeners) {
            val report = internalReportOf(context)
            report.whenReady { internalReport: GamebaseInternalReport? ->
                reportInitResult(
                    gamebaseCoreDataInitializeResult, internalReport!!
                )
            }
        }
    }

    /**
     * Every step is null-guarded because nothing exists before the first initialize. The
     * SystemInfo and ReportManager clears remove all of their listeners, not only the ones this
     * class added.
     */
    private fun releaseModules() {
        if (statusManager != null) {
            statusManager!!.release()
        }
        if (launcher != null) {
            launcher!!.clearAuthListeners()
        }
        if (toastIap != null) {
            toastIap!!.release()
        }

        clearListeners()
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener()
        ReportManager.getInstance().clearListeners()

        if (heartbeat != null) {
            heartbeat!!.clearListeners()
        }

        if (toastPush != null) {
            toastPush!!.release()
        }

        if (sessionModule != null) {
            sessionModule!!.release()
        }

        if (terms != null) {
            terms!!.release()
        }
    }

    /**
     * Sets the display language and the launching-status popup flag, which is on only when both
     * popup flags are true. It then registers every component with the status manager before
     * connecting. That order means the status manager already holds all of them when the connect
     * callback fires.
     */
    private fun registerModules(
        configuration: GamebaseConfiguration,
        callback: GamebaseDataCallback<LaunchingInfo>,
        hostActivity: Activity,
    ) {
        language.setDisplayLanguageCode(configuration.displayLanguageCode)
        statusManager!!.setPopupEnabled(
            configuration.uiPopupConfiguration.enablePopup &&
                configuration.uiPopupConfiguration.enableLaunchingStatusPopup
        )

        statusManager!!.register(webSocket)
        statusManager!!.register(eventBus)
        statusManager!!.register(eventObserver)
        statusManager!!.register(language)
        statusManager!!.register(launcher!!)
        statusManager!!.register(contact)
        statusManager!!.register(community)
        statusManager!!.register(terms!!)
        statusManager!!.register(lifecycleHandler)

        // The report for the app context is added as a socket listener before connect is called,
        // so connection events can reach it.
        webSocket.addListener(internalReportOf(appContext!!))
        webSocket.connect { _, error: GamebaseException? ->
            this@GamebaseCore.onServerResolved(callback, hostActivity, configuration, error)
        }
    }

    private fun onServerResolved(
        callback: GamebaseDataCallback<LaunchingInfo>,
        activity: Activity,
        configuration: GamebaseConfiguration,
        error: GamebaseException?,
    ) {
        // A connection error ends the flow here, and launching info is never fetched.
        if (error != null) {
            callback.onCallback(null, error)
            return
        }
        statusManager!!.fetchLaunchingInfo(
            activity,
            GamebaseDataCallback<LaunchingInfo> { info, exception ->
                this@GamebaseCore.handleLaunchingResult(callback, activity, configuration, info, exception)
            }
        )
    }

    /**
     * The caller's callback runs before the report. When appContext is null, as on the early error
     * in initialize, the activity's application context is used for reporting instead.
     */
    private fun onInitialized(
        callback: GamebaseDataCallback<LaunchingInfo>?,
        context: Activity,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        error: GamebaseException?,
    ) {
        if (callback != null) {
            callback.onCallback(launchingInfo, error)
        }
        val appContext = this.context
        reportInitialization(appContext ?: context.applicationContext, configuration, launchingInfo, error)
    }

    private fun handleLaunchingResult(
        callback: GamebaseDataCallback<LaunchingInfo>,
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        error: GamebaseException?,
    ) {
        // On a launching error, any info that came back is still passed through, but modules are
        // not initialized and initialized stays false.
        if (error != null) {
            callback.onCallback(launchingInfo, error)
            return
        }

        // When there is no error, launchingInfo is assumed to be non-null.
        val moduleInitError = initializeModules(activity, configuration, launchingInfo!!)
        if (ErrorChecker.isError(moduleInitError)) {
            callback.onCallback(null, moduleInitError)
            return
        }

        initialized = true
        callback.onCallback(launchingInfo, null)
    }

    /**
     * The generic type only lets any non-null value pass. Each listener receives it through
     * onEvent.
     */
    private fun <T: Any> notifyListeners(data: T) {
        for (listener in this.listeners) {
            listener.onEvent(data)
        }
    }

    private fun addListener(listener: CoreEventListener) {
        this.listeners.add(listener)
    }

    val activity: Activity?
        get() = if (this.activityRef != null) this.activityRef!!.get() else null

    /**
     * This needs a prior initialize, because statusManager is null until createModules runs.
     */
    val launchingStatus: LaunchingStatus
        get(){
            return getInstance().statusManager!!.launchingInformations.status
        }

    fun isInitialized(): Boolean {
        return initialized
    }

    // A server URL set in the configuration replaces the default list.
    internal fun resolveServerUrls(configuration: GamebaseConfiguration, defaults: List<String>): List<String> {
        val override = ArrayList<String>()
        val serverUrl = configuration.serverUrl
        val urls = if (!StringUtil.isEmpty(serverUrl)) {
            override.add(serverUrl!!)
            override
        } else {
            defaults
        }
        return urls
    }

    /**
     * Only InstanceHolder calls this, so getInstance always returns the one shared object.
     */
    private constructor()

    private class InstanceHolder {
        companion object {
            val instance: GamebaseCore = GamebaseCore()
        }
    }

    /**
     * The result is forwarded to each component that exists. Before the first initialize, only
     * lifecycleHandler receives it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (launcher != null) {
            launcher!!.onActivityResult(requestCode, resultCode, data)
        }
        if (statusManager != null) {
            statusManager!!.onActivityResult(requestCode, resultCode, data)
        }
        if (lifecycleHandler != null) {
            lifecycleHandler.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A null activity is ignored, so the previously cached activity stays in place.
     */
    @JvmName("setActivity")
    internal fun setActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        this.activityRef = WeakReference<Activity?>(activity)
    }

    fun initialize(
        activity: Activity,
        configuration: GamebaseConfiguration,
        callback: GamebaseDataCallback<LaunchingInfo>,
    ) {
        Preconditions.checkNotNull(activity, "activity")
        setActivity(activity)
        // These resets run before the activeApp check, so they happen even when that check then
        // fails.
        resetHeartbeats()
        resetSdkCaches()

        val injectedCallback =
            GamebaseDataCallback<LaunchingInfo> { info, error ->
                this@GamebaseCore.onInitialized(callback, activity, configuration, info, error)
            }

        // appContext is set only at the end of activeApp, so this catches a missing call and an
        // activeApp that did not finish. The error is passed to the callback with code 32 instead
        // of being thrown.
        if (this.appContext == null) {
            val errorMessage =
                "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize()."
            Logger.e(TAG, errorMessage)
            val error = GamebaseError.newErrorWithAppendMessage(
                TAG,
                32,
                errorMessage,
                IllegalStateException(errorMessage)
            )
            injectedCallback.onCallback(null, error)
            return
        }

        // The zone type is saved before connecting, so it is stored even if initialization fails
        // later.
        PreferencesUtil.putString("init_last_user_zone_type", configuration.zoneType)

        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.")
            initialized = false
        }

        Logger.d(TAG, "Gamebase SDK Version: ${Gamebase.getSDKVersion()}")
        Logger.d(TAG, "NHN Cloud SDK Version: ${com.cynovio.android.Sdk.getVersion()}")

        GamebaseSystemInfo.getInstance().setConfiguration(configuration)
        AppLifecycleTracker.addListener(
            ReportManager.getInstance().launchingInfoListener)

        val defaultUrls = GamebaseSystemInfo.getInstance().serverUrlList
        val urls = resolveServerUrls(configuration, defaultUrls)
        // A socket setup error returns before releaseModules, so modules from the previous
        // initialize are kept as they were.
        val connectionError = GamebaseWebSocket.getInstance().init(appContext!!, urls)
        if (connectionError != null) {
            injectedCallback.onCallback(null, connectionError)
            return
        }

        // Old modules are released before new ones are created, so listeners from an earlier
        // initialize do not carry over to the new instances.
        releaseModules()
        createModules()

        val initTask = Runnable {
            registerModules(configuration, injectedCallback, activity)
        }

        // registerModules runs only once the language component is ready. triggerRunnable runs it
        // directly on whatever thread that callback uses.
        language.waitForInitialization { triggerRunnable(initTask) }
    }

    /**
     * Only the first call does any work, and later calls just log and return. The application
     * context must be an Application, because it is cast to one for lifecycle tracking.
     */
    fun activeApp(context: Context) {
        Logger.d(TAG, "Gamebase.activeApp()")
        Preconditions.checkNotNull(context, "newContext")
        val hostContext = context.applicationContext
        Preconditions.checkNotNull(hostContext, "applicationContext")

        if (this.appContext != null) {
            Logger.v(TAG, "activeApp() is already called before.")
            return
        }

        Preconditions.check(hostContext, false)

        GamebaseSystemInfo.getInstance().initialize(hostContext, language)

        PreferencesUtil.initialize(hostContext)

        AppLifecycleTracker.startTracking(hostContext as Application)
        DeviceInfoCollector.getInstance().initialize(hostContext)
        lifecycleHandler.initialize(hostContext)

        language.initialize(hostContext)
        // Set only after every setup step returns, so a failure partway leaves it null and
        // initialize will report error 32.
        this.appContext = hostContext
    }

    /**
     * Needs a prior initialize, because statusManager is dereferenced without a check.
     */
    fun requestLaunchingStatus(callback: GamebaseDataCallback<LaunchingStatus>) {
        getInstance().statusManager!!.requestStatus(callback)
    }

    /**
     * Carries a default message as its only member. Nothing in this class reads it.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    internal annotation class NotInitialized(
        val notInitializedErrorMessage: String = "Gamebase is not initialized. Please initialize Gamebase first.",
    )

    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    internal annotation class NeedActivityCache(
        val needActivityCacheErrorMessage: String = "You need to cache activity if it is not null.",
    )

    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    internal annotation class NotLoggedIn(
        val notLoggedInErrorMessage: String = "You did not logged in Gamebase. Please login to Gamebase first.",
    )

    val context: Context?
        get() = appContext
    internal val communityModule: GamebaseCommunity?
        get() = community
    internal val contactModule: GamebaseContact?
        get() = contact

    /**
     * Reports a code, the user data and an optional error.
     */
    interface UserDataCallback : EventCallback {
        fun onUserData(code: Int?, userData: GameUserData?, e: GamebaseException?)
    }

    interface LevelUpCallback : EventCallback {
        fun onLevelUp(code: Int?, levelUpData: LevelUpData?, e: GamebaseException?)
    }

    /**
     * Every purchase field is nullable, so a failure can be delivered with only the error set.
     */
    interface PurchaseCallback : EventCallback {
        fun onPurchase(
            productId: String?,
            transactionId: String?,
            price: Long?,
            currencyCode: String?,
            payload: String?,
            receipt: PurchasableReceipt?,
            currency: Int?,
            error: GamebaseException?,
        )
    }

    interface ValueCallback : EventCallback {
        fun onValue(value: String?)
    }

    /**
     * Both calls do nothing until the first initialize has created the heartbeat.
     */
    object HeartbeatControl {
        /**
         * Calls made on the singleton, so Java callers can use them statically.
         */
        @JvmStatic
        fun stopHeartbeat() {
            if (getInstance().heartbeat != null) {
                getInstance().heartbeat!!.stop()
            }
        }

        @JvmStatic
        fun cleanUpHeartbeat() {
            if (getInstance().heartbeat != null) {
                getInstance().heartbeat!!.cleanUp()
            }
        }
    }

    interface ResultCallback : EventCallback {
        fun onResult(code: Int?, message: String?, error: GamebaseException?)
    }

    /**
     * Called from resetHeartbeats at the start of each initialize.
     */
    object ModuleResumer {
        internal fun clearModules() {
            clearStatusManager()
        }

        /**
         * Before the first initialize, statusManager is null and there is nothing to clear.
         */
        private fun clearStatusManager() {
            val manager = getInstance().statusManager
            if (manager != null) {
                manager.clear()
            }
        }
    }

    interface EventCallback

    companion object {
        private val TAG: String = "GamebaseCore"

        @JvmStatic
        fun getInstance(): GamebaseCore {
            return InstanceHolder.instance
        }

        /**
         * Adds the result to the report given, which reportInitialization obtains once the report
         * is ready.
         */
        private fun reportInitResult(result: GamebaseCoreDataInitializeResult, report: GamebaseInternalReport) {
            report.addResult(result)
        }

        private fun triggerRunnable(runnable: Runnable) {
            runnable.run()
        }

        /**
         * The user id is set on every token, and it is null when the token is null. Optional
         * policies are copied, but they are sent only when the indicator's isUseFlag is true. If
         * the indicator is null, only the user id is set.
         */
        private fun onTokenIssued(launchingInfo: LaunchingInfo, token: AuthToken?, provider: String?, thirdIdPCode: String?) {
            com.cynovio.android.Sdk.setUserId(token?.userId)
            val policies: MutableList<String> = ArrayList<String>()
            val launchingInnerCommonIndicator = launchingInfo.tcgbInnerCommonIndicator
            if (launchingInnerCommonIndicator != null) {
                policies.addAll(launchingInnerCommonIndicator.optionalPolicies)
                if (launchingInnerCommonIndicator.isUseFlag) {
                    com.cynovio.android.Sdk.setOptionalPolicies(policies)
                }
            }
        }

        /**
         * Accepts 200 through 299. For example, 204 gives true, while 199 and 300 give false.
         */
        @JvmStatic
        fun isSuccessHttpCode(statusCode: Int): Boolean {
            return statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE
        }
    }
}
