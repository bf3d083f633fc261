/*
 * Counts started activities across the process through one set of activity lifecycle callbacks,
 * and notifies every added listener when that count rises from zero or falls back to zero.
 * register must run with the Application before any transition can be seen. Calls after the first
 * return at once, so the count is never fed twice. Listeners are held in a static set, so a
 * listener added twice is notified once.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts) and goes
 * to the background (its last activity stops).
 */
public final class ApplicationStateMonitor {
    public interface Listener {
        void onEnterForeground();

        void onEnterBackground();
    }

    /**
     * Copy-on-write: each add copies the set, and each notification loop walks a snapshot, so
     * adding a listener during a loop does not disturb that loop.
     */
    private static final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private static int startedActivities = 0;
    private static boolean registered = false;

    private ApplicationStateMonitor() {
    }

    public static synchronized void register(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so only the 0 to 1 step fires
                // onEnterForeground. A second activity starting while one is visible goes from 1
                // to 2 and fires nothing.
                if (startedActivities++ == 0) {
                    for (Listener listener : listeners) {
                        listener.onEnterForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 guard keeps the count from going negative when a stop arrives without a
                // matching start. Only the 1 to 0 step fires onEnterBackground.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (Listener listener : listeners) {
                        listener.onEnterBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }
}
