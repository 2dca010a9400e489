/*
 * Records, from the lifecycle monitor's callbacks, when the app left the foreground, as a value
 * other threads can read.
 */
package ru.pelraro.instantmessanger.pinlock;

import android.app.Activity;
import android.os.SystemClock;

import ru.pelraro.instantmessanger.ActivityLifecycleMonitor;
import ru.pelraro.toolkit.events.bus.EventBus;

/** Follows the app going to the background and back, for the PIN lock. */
public class PinLockManager implements ActivityLifecycleMonitor.Listener {
    private final EventBus eventBus;
    /** elapsedRealtime when the app last went to the background, or 0 while in the foreground. */
    public volatile long backgroundSince;

    public PinLockManager(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void onForeground(Activity activity) {
        backgroundSince = 0;
    }

    @Override
    public void onBackground() {
        // elapsedRealtime counts from boot and keeps running during sleep, so changing the wall
        // clock cannot shorten the measured time.
        backgroundSince = SystemClock.elapsedRealtime();
    }
}
