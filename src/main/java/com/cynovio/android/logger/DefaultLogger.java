/*
 * Accepts log calls at five levels, merges each event's fields with global fields and the current
 * user id, and hands the resulting LogData to a LogPipeline configured with a metadata processor
 * and a listener. initialize runs a background thread that loads settings, registers six filters,
 * starts the pipeline and, when enabled, starts network monitoring whose results are logged into
 * the same pipeline. Pipeline outcomes are converted back into LogEvents and relayed to the
 * listener set through setEventListener.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.Sdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.app.CarrierUtils;
import com.cynovio.android.device.DeviceUtils;
import com.cynovio.android.logger.filter.CrashLogFilter;
import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;
import com.cynovio.android.logger.filter.NormalLogFilter;
import com.cynovio.android.logger.filter.SessionLogFilter;
import com.cynovio.android.logger.processor.LogProcessor;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.network.NetworkStateUtils;
import com.cynovio.android.networkinsights.NetworkInsightsMonitor;
import com.cynovio.android.telephony.CountryDetector;
import com.cynovio.android.util.LocaleHelper;
import com.cynovio.android.util.StringUtils;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 로그를 원격 서버로 전송하는 로거.
 */
class DefaultLogger implements Logger {

    /**
     * The same source type is passed to the pipeline in the constructor and to
     * settings.loadSettings in initialize.
     */
    private static final LogType defaultSource = LogType.DEFAULT;
    private final Context context;
    private final String appKey;
    private final ServiceZone region;
    private final LoggerSettings settings;
    private final LogPipeline pipeline;
    private final Map<String, Object> globalFields;
    /**
     * Stays null until setEventListener is called; each PipelineListener callback checks for null,
     * so pipeline outcomes are dropped while no listener is set.
     */
    private Logger.Listener eventListener;
    //네트워크 이벤트 리스너.
    private NetworkInsightsMonitor.Listener networkListener = new NetworkInsightsMonitor.Listener() {
        @Override
        public void onResult(NetworkInsightsMonitor.Result event) {
            // Only results with status -1 are skipped; any other status is logged at ERROR level
            // with type NETWORKINSIGHTS.
            if (event.getStatusCode() != -1) {
                LogData logData = new LogData();
                String url = event.getUrl();
                int status = event.getStatusCode();
                long latency = event.getLatency();

                logData.setLogType("NETWORKINSIGHTS");
                logData.setLogLevel(LogLevel.ERROR);
                // For example, status 500 and latency 120 give "NETWORKINSIGHTS [<url>, 500,
                // 120ms]".
                logData.setLogMessage("NETWORKINSIGHTS [" + url + ", " + status + ", " + latency + "ms]");
                // Settings are read here; this listener is only handed to a monitor after settings
                // have loaded in initialize.
                logData.put("NIVersion", settings.getApiVersion());
                logData.put("Url", event.getUrl());
                logData.put("Latency", event.getLatency());
                logData.put("Status", event.getStatusCode());
                logData.put("StatusMessage", event.getStatusMessage());
                String userId = Sdk.getUserId();
                if (userId != null) {
                    logData.put("UserID", userId);
                }

                // This goes straight to the pipeline rather than through submit, so global fields
                // are not merged, no key escaping happens and no "_userFields" entry is added.
                pipeline.log(logData);
            }
        }
    };
    //NI 이벤트 모니터
    private NetworkInsightsMonitor networkMonitor;

    DefaultLogger(Context context, LoggerConfiguration config) throws MalformedURLException {
        String appName = context.getPackageName();
        ServiceZone zone = config.getServiceZone();
        String appKey = config.getAppKey();

        // An empty or missing app version is replaced by "0.0.0" before the pipeline is built.
        String appVersion = CarrierUtils.getAppVersion(context);
        if (StringUtils.isEmpty(appVersion)) {
            appVersion = "0.0.0";
        }

        this.context = context;
        this.appKey = appKey;
        this.region = zone;
        this.pipeline = new LogPipeline(context, appName, this.region, defaultSource, this.appKey, appVersion);
        // The listener and metadata processor are attached here; filters are only added later,
        // once settings load on the initialize thread.
        this.pipeline.setListener(new PipelineListener());
        this.pipeline.addProcessor(new MetadataProcessor());
        this.settings = config.getSettings();
        this.globalFields = new HashMap<>();
    }

    /**
     * Shared by the five level methods; builds a LogEvent and routes it through submit, so global
     * fields, user id and key escaping apply to every level.
     */
    private void logInternal(String category, LogLevel logLevel, String message, Map<String, Object> fields) {
        LogEvent.Builder builder = LogEvent.newBuilder();
        builder.setLogType(category);
        builder.setLogLevel(logLevel);
        builder.setMessage(message);
        builder.setUserFields(fields);
        submit(builder.build());
    }

    /**
     * Reverses the packing done in submit, returning only log type, level, message, transaction id
     * and user fields; other entries such as UserID or processor metadata are not carried into the
     * event.
     */
    private static LogEvent toLogEvent(LogData logData) {
        Map<String, Object> data = new HashMap<String, Object>(logData);
        Map<String, Object> userFields = null;
        if (data.containsKey("_userFields")) {
            Object userFieldsMap = data.remove("_userFields");
            if (userFieldsMap instanceof Map) {
                // If "_userFields" is missing or not a Map, the event's user fields stay null.
                userFields = new HashMap<String, Object>((Map<String, Object>) userFieldsMap);
            }
        }
        LogEvent.Builder builder = LogEvent.newBuilder();
        builder.setLogType(logData.getLogType());
        builder.setLogLevel(logData.getLogLevel());
        builder.setMessage(logData.getLogMessage());
        builder.setTransactionId(logData.getTransactionId());
        builder.setUserFields(userFields);
        return builder.build();
    }

    @Override
    public void logInfo(String category, String message, Map<String, Object> fields) {
        logInternal(category, LogLevel.INFO, message, fields);
    }

    @Override
    public void logDebug(String category, String message, Map<String, Object> fields) {
        logInternal(category, LogLevel.DEBUG, message, fields);
    }

    @Override
    public void setEventListener(Logger.Listener listener) {
        this.eventListener = listener;
    }

    @Override
    public void submit(LogEvent event) {
        // A null event is ignored without any callback.
        if (event == null) {
            return;
        }
        LogData logData = new LogData(event.getData());

        // The current user id overwrites any "UserID" already present in the event data.
        String userId = Sdk.getUserId();
        if (userId != null) {
            logData.put("UserID", userId);
        }
        //로거 파이프라인에 보내기.
        Map<String, Object> fields = new HashMap<String, Object>(globalFields);
        if (event.getUserFields() != null) {
            fields.putAll(event.getUserFields());
        }

        // escape keys
        Map<String, Object> escapedFields = new HashMap<String, Object>();
        String logType = logData.getLogType();
        // Escaping can map two keys to one, e.g. "my key" and "my_key" both become "my_key", and
        // the one iterated last wins; "body" becomes "reserved_body" for any log type.
        for (String key : fields.keySet()) {
            String escapedKey = FieldNames.escapeFieldName(key, logType);
            escapedFields.put(escapedKey, fields.get(key));
        }
        // User fields are nested under one "_userFields" entry instead of being merged into the
        // top level of the log data.
        logData.put("_userFields", escapedFields);
        pipeline.log(logData);
    }

    @Override
    public void setGlobalField(String field, Object value) {
        // Null field names are ignored, while a null value is stored; global fields apply to every
        // later submit call.
        if (field != null) {
            globalFields.put(field, value);
        }
    }

    @Override
    public void logWarn(String category, String message, Map<String, Object> fields) {
        logInternal(category, LogLevel.WARN, message, fields);
    }

    @Override
    public void logVerbose(String category, String message, Map<String, Object> fields) {
        logInternal(category, LogLevel.VERBOSE, message, fields);
    }

    @Override
    public void logFatal(String category, String message, Map<String, Object> fields) {
        logInternal(category, LogLevel.FATAL, message, fields);
    }

    /**
     * Initialize internal settings.
     */
    void initialize() {
        // Loading settings, building filters and starting the pipeline run on a new thread, so
        // initialize returns at once; each call adds another full set of filters.
        new Thread(new Runnable() {
            @Override
            public void run() {
                settings.loadSettings(context, defaultSource, region, appKey);

                //필터를 설정.
                NormalLogFilter normalLogFilter = new NormalLogFilter(!settings.isNormalLogEnabled());
                CrashLogFilter crashLogFilter = new CrashLogFilter(!settings.isCrashLogEnabled());
                SessionLogFilter sessionLogFilter = new SessionLogFilter(!settings.isSessionLogEnabled());
                LogLevelFilter logLevelFilter = new LogLevelFilter(settings.isLogLevelFilterEnabled());
                LogTypeFilter logTypeFilter = new LogTypeFilter(settings.isLogTypeFilterEnabled());
                DuplicateLogFilter duplicateLogFilter = new DuplicateLogFilter(settings.isDuplicateLogFilterEnabled());

                //로거 필터 설정.
                logLevelFilter.setLevel(settings.getLogLevel());
                logTypeFilter.setTypes(settings.getLogTypes());
                // The setting is converted from seconds to milliseconds, e.g. 60 becomes 60000.
                duplicateLogFilter.setExpireMillis(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));

                //로거 파이프라인에 필터 등록
                pipeline.addFilter(normalLogFilter);
                pipeline.addFilter(crashLogFilter);
                pipeline.addFilter(sessionLogFilter);
                pipeline.addFilter(logLevelFilter);
                pipeline.addFilter(logTypeFilter);
                pipeline.addFilter(duplicateLogFilter);

                pipeline.start();

                // The monitor is only created when enabled in settings; its results reach the
                // pipeline through networkListener.
                if (settings.isNetworkInsightsEnabled()) {
                    //네트워크 모니터링 시작.
                    networkMonitor = new NetworkInsightsMonitor(context, networkListener);
                    List<String> urls = settings.getNetworkInsightsUrls();

                    //네트워크 모니터링 시작.
                    networkMonitor.start(urls);
                }
            }
        }).start();
    }

    /**
     * Converts each pipeline outcome with toLogEvent and passes this logger as the source.
     */
    private class PipelineListener implements LogPipeline.Listener {

        @Override
        public void onSuccess(LogData logData) {
            if (eventListener != null) {
                eventListener.onSuccess(DefaultLogger.this, toLogEvent(logData));
            }
        }

        @Override
        public void onError(LogData logData, Exception e) {
            if (eventListener != null) {
                eventListener.onError(DefaultLogger.this, toLogEvent(logData), e);
            }
        }

        @Override
        public void onFiltered(LogData logData, LogFilter filter) {
            if (eventListener != null) {
                eventListener.onFiltered(DefaultLogger.this, toLogEvent(logData), filter);
            }
        }

        @Override
        public void onDropped(LogData logData) {
            if (eventListener != null) {
                eventListener.onDropped(DefaultLogger.this, toLogEvent(logData));
            }
        }
    }

    /**
     * 로거를 전송하기 위한 기본 필드를 추가하는 역할을 수행.
     */
    private class MetadataProcessor implements LogProcessor {

        /**
         * Builds a new map on each call: DeviceID, Platform, launchedID and SdkVersion for every
         * log, plus device model, carrier, country and network type only for the six listed types,
         * matched case-insensitively.
         */
        @Override
        public Map<String, Object> process(LogData logData) {
            // For an OS name "X" and version "13" the platform is "X 13".
            String platform = DeviceUtils.getOsName() + " " + DeviceUtils.getOsVersion();
            String type = logData.getLogType();
            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put("DeviceID", Sdk.getDeviceId(context));
            metadata.put("Platform", platform);
            metadata.put("launchedID", Sdk.getLaunchedId());
            metadata.put("SdkVersion", Sdk.getVersion());
            boolean detailedLog = "SESSION".equalsIgnoreCase(type)
                    || "NETWORKINSIGHTS".equalsIgnoreCase(type)
                    || "CRASH".equalsIgnoreCase(type)
                    || "HANDLED".equalsIgnoreCase(type)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(type)
                    || "CRASH_FROM_UNITY".equalsIgnoreCase(type);
            if (detailedLog) {
                String carrier = CountryDetector.getCarrierName(context);
                String country = CountryDetector.getCountryCode(context);
                //국가 코드가 없으면 대체 국가 코드 사용.
                if (TextUtils.isEmpty(country)) {
                    country = LocaleHelper.getCountryCode();
                }
                String connectionType = null;
                // Only mobile and Wi-Fi get names; any other type leaves connectionType null,
                // which is reported as "unknown".
                switch (NetworkStateUtils.getNetworkType(context)) {
                    case android.net.ConnectivityManager.TYPE_MOBILE:
                        connectionType = "Cellular";
                        break;
                    case android.net.ConnectivityManager.TYPE_WIFI:
                        connectionType = "Wi-Fi";
                }
                metadata.put("DeviceModel", DeviceUtils.getDeviceModel());
                metadata.put("Carrier", TextUtils.isEmpty(carrier) ? "unknown" : carrier);
                // Empty values become "unknown"; a country such as "kr" is sent upper-cased as
                // "KR".
                metadata.put("CountryCode", TextUtils.isEmpty(country) ? "unknown" : country.toUpperCase());
                metadata.put("NetworkType", TextUtils.isEmpty(connectionType) ? "unknown" : connectionType);
            }
            return metadata;
        }
    }
}
