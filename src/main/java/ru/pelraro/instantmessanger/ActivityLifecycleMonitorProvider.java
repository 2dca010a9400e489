/*
 * Keeps one monitor per application object. A new one is created on the first call, or when the
 * given context's application differs from the stored one. synchronized keeps two threads from
 * each building an instance.
 */
package ru.pelraro.instantmessanger;

import android.app.Application;
import android.content.Context;

/** Gives the process-wide ActivityLifecycleMonitor. */
public final class ActivityLifecycleMonitorProvider {
    private static ActivityLifecycleMonitor instance;

    private ActivityLifecycleMonitorProvider() {
    }

    public static synchronized ActivityLifecycleMonitor getInstance(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ActivityLifecycleMonitor(application);
        }
        return instance;
    }
}
