/*
 * Counts started activities to tell foreground from background, and keeps App's current activity
 * in step with resume and pause. The monitor acts only once it is registered as the application's
 * lifecycle callbacks. Android calls these on the main thread, so startedCount is only touched
 * there. addIfAbsent stores each listener once, in the order added.
 */
package ru.pelraro.instantmessanger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: keeps App's current activity and tells the listeners when the app
 * comes to the foreground (first activity started) or goes to the background (last one stopped).
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    public final Application application;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;

    public ActivityLifecycleMonitor(Application application) {
        this.application = application;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the step from 0 to 1, the first
        // start, notifies; a second activity starting moves the count to 2 without notifying.
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        App app = App.getInstance();
        app.currentActivity = activity;
        app.hasTopActivity = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        App app = App.getInstance();
        // The check keeps a late pause of an activity that is no longer current from clearing the
        // one that is.
        if (app.currentActivity == activity) {
            app.clearTopActivity();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count > 0 guard keeps an unmatched stop from driving the count negative; only the
        // step from 1 to 0 notifies.
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onForeground(Activity activity);

        void onBackground();
    }
}
