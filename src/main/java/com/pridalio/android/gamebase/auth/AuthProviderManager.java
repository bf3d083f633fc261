/*
 * Keeps one configuration per IdP named in the launching idpInfo, keyed by the lower-cased name.
 * initialize also tries to load an adapter for each IdP through reflection and keeps only the
 * adapters whose initialization left no exception. login needs both the configuration and the
 * adapter. logout and withdraw report success at once when no adapter is found.
 * onLaunchingInfoUpdate rebuilds only the configurations, so the adapter set changes only when
 * initialize runs again. The guest token is a UUID stored in the preferences.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.AuthProviderConfiguration;
import com.pridalio.android.gamebase.AuthProviderCredential;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one configuration per IdP of the launching idpInfo and one adapter per IdP whose module
 * is present: auth.&lt;name&gt;.AuthProviderFactory.create(), looked up by class name, so a
 * missing module only leaves that IdP without an adapter.
 */
public class AuthProviderManager {
    private static final String TAG = "AuthProviderManager";
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager";
    private static final String GUEST_UUID_KEY = "guest_uuid";

    public interface LoginListener {
        void onResult(AuthProviderCredential credential, GamebaseException exception);
    }

    public interface LogoutListener {
        void onResult(GamebaseException exception);
    }

    /**
     * Keyed by lower-cased IdP names, as setConfigurations stores them.
     */
    private final Map<String, AuthProviderConfiguration> configurations = new HashMap<>();
    /**
     * Insertion-ordered, so onActivityResult reaches adapters in the order initialize added them.
     */
    private final Map<String, AuthProvider> providers = new LinkedHashMap<>();
    private Context applicationContext;
    private boolean debugMode;

    /**
     * An adapter that fails to initialize is logged and left out; the others still work.
     */
    public GamebaseException initialize(Context context, Map<String, Object> idpInfo,
                                        Map<String, Object> forceRemoteSettings, boolean debugMode) {
        this.applicationContext = context.getApplicationContext();
        // Must be set before setConfigurations, which passes debugMode into every configuration.
        this.debugMode = debugMode;
        setConfigurations(idpInfo);
        // Cleared before rebuilding, so an IdP missing from the new idpInfo loses its adapter.
        providers.clear();
        for (Map.Entry<String, AuthProviderConfiguration> entry : configurations.entrySet()) {
            AuthProvider provider = createProvider(entry.getKey());
            if (provider == null) {
                continue;
            }
            provider.initialize(applicationContext, entry.getValue());
            // Adapters report a failed initialization through getLastException rather than by
            // throwing.
            if (provider.getLastException() != null) {
                Logger.w(TAG, entry.getKey() + " is not available: " + provider.getLastException());
                continue;
            }
            providers.put(entry.getKey(), provider);
        }
        Logger.d(TAG, "providers: " + providers.keySet());
        // Failures are only logged; the method returns null whatever happens to the adapters.
        return null;
    }

    @SuppressWarnings("unchecked")
    private void setConfigurations(Map<String, Object> idpInfo) {
        configurations.clear();
        if (idpInfo == null) {
            return;
        }
        // Wraps idpInfo as launching.app.idP, so a path such as
        // "launching.app.idP.appleid.serviceId" resolves against each configuration just as it
        // would against the full launching info.
        Map<String, Object> app = new HashMap<>();
        app.put("idP", idpInfo);
        Map<String, Object> launching = new HashMap<>();
        launching.put("app", app);
        Map<String, Object> launchingInfo = new HashMap<>();
        launchingInfo.put("launching", launching);
        for (Map.Entry<String, Object> entry : idpInfo.entrySet()) {
            // Names are lower-cased, so "Google" becomes "google"; if two keys differ only in
            // case, the last one iterated wins.
            String name = entry.getKey().toLowerCase(Locale.ROOT);
            // A value that is not a map gives the configuration null settings.
            Map<String, Object> settings = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : null;
            configurations.put(name, new AuthProviderConfiguration(name, settings, launchingInfo, debugMode));
        }
    }

    private static AuthProvider createProvider(String providerName) {
        try {
            // For "google" this loads
            // com.pridalio.android.gamebase.auth.google.AuthProviderFactory and calls its static
            // create with a null receiver; a missing class or method yields null.
            Class<?> factory = Class.forName("com.pridalio.android.gamebase.auth." + providerName + ".AuthProviderFactory");
            return (AuthProvider) factory.getMethod("create").invoke(null);
        } catch (ReflectiveOperationException e) {
            Logger.d(TAG, "No module for " + providerName);
            return null;
        }
    }

    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        // The lookup is case-insensitive, because the keys are lower-case.
        return providerName == null ? null : configurations.get(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * A token login needs only the gateway, so every configured IdP supports it.
     */
    public boolean isSupportedLoginForLastLoggedIn(String providerName) {
        return getAuthProviderConfiguration(providerName) != null;
    }

    /**
     * Runs the IdP's own sign-in. The listener gets the credential, the IdP's error, or 3001 when
     * the user canceled.
     */
    public void login(Activity activity, String providerName, Map<String, Object> extraParams, LoginListener listener) {
        AuthProviderConfiguration configuration = getAuthProviderConfiguration(providerName);
        AuthProvider provider = providerName == null ? null : providers.get(providerName);
        // A missing configuration or a missing adapter both give error 3202, with the name
        // appended.
        if (configuration == null || provider == null) {
            listener.onResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            return;
        }
        provider.authorize(activity, configuration, new AuthProvider.AuthFlowCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                listener.onResult(credential, null);
            }

            @Override
            public void onError(GamebaseException exception) {
                listener.onResult(null, exception);
            }

            @Override
            public void onIntentRequired(Intent intent) {
                // A null intent counts as a user cancel (3001); otherwise the adapter's screen is
                // started, and its result comes back through onActivityResult below.
                if (intent == null) {
                    listener.onResult(null, GamebaseError.newError(DOMAIN, 3001));
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Signs out of the IdP only; a name without an adapter succeeds at once.
     */
    public void logoutProvider(Activity activity, String providerName, LogoutListener listener) {
        AuthProvider provider = providerName == null ? null : providers.get(providerName.toLowerCase(Locale.ROOT));
        if (provider == null) {
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }
        provider.logout(activity, new AuthProvider.LogoutCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(GamebaseException exception) {
                if (listener != null) {
                    listener.onResult(exception);
                }
            }

            // A cancelled sign-out is reported as success.
            @Override
            public void onCancel() {
                onSuccess();
            }
        });
    }

    public void logout(Activity activity, String providerName, GamebaseCallback callback) {
        // The method reference adapts GamebaseCallback to LogoutListener; a null callback gives a
        // null listener, which logoutProvider skips.
        logoutProvider(activity, providerName, callback == null ? null : callback::onCallback);
    }

    public void withdraw(Activity activity, String providerName, GamebaseCallback callback) {
        AuthProvider provider = providerName == null ? null : providers.get(providerName.toLowerCase(Locale.ROOT));
        // The callback is invoked without a null check, and a name with no adapter succeeds at
        // once.
        if (provider == null) {
            callback.onCallback(null);
            return;
        }
        provider.withdraw(activity, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess() {
                callback.onCallback(null);
            }

            @Override
            public void onError(GamebaseException exception) {
                callback.onCallback(exception);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as success, the same as in logoutProvider.
                callback.onCallback(null);
            }
        });
    }

    /**
     * The IdP the session was logged in with.
     */
    public String getCurrentProviderName() {
        // The answer comes from Gamebase, not from anything this manager keeps.
        return com.pridalio.android.gamebase.Gamebase.getLastLoggedInProvider();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every adapter receives every result.
        for (AuthProvider provider : providers.values()) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getAccessToken(String providerName) {
        // Unlike logout, this looks up the name exactly as given, while the adapters are stored
        // under lower-cased names.
        AuthProvider provider = providerName == null ? null : providers.get(providerName);
        return provider == null ? null : provider.getProviderToken();
    }

    /**
     * The user's id at the IdP.
     */
    public String getUserId(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider == null ? null : provider.getUserId();
    }

    public AuthProviderProfile getAuthProviderProfile(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider == null ? null : provider.getProfile();
    }

    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Only the configurations are rebuilt: an IdP new in the launching info gets a
        // configuration but no adapter, so its login gives 3202 until initialize runs again.
        setConfigurations(launchingInfo.getIdpInfo());
    }

    /**
     * This device's guest account key, made once and kept in preferences.
     */
    public static String getGuestAccessToken() {
        String uuid = PreferencesUtil.getString(GUEST_UUID_KEY, null);
        // A stored empty string is treated like a missing one and replaced with a new UUID.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putString(GUEST_UUID_KEY, uuid);
        }
        return uuid;
    }
}
