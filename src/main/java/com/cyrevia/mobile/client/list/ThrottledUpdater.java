package com.cyrevia.mobile.client.list;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.cyrevia.mobile.controller.ControllerFactory;
import com.cyrevia.mobile.controller.ProfileController;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.data.access.DatabaseGuard;

/**
 * ThrottledUpdater groups multiple item update actions into a single callback
 * invocation.
 *
 * While the controller reports a paused state, a due update is held back
 * and delivered on the next resume.
 */
public final class ThrottledUpdater<Item> {

    public enum UpdateMode {
        /**
         * UpdateItems update mode prescribe that only specific items
         * should be updated
         */
        UpdateItems,
        /**
         * UpdateAllItems update mode prescribe that all items should be updated
         */
        UpdateAllItems,
        /**
         * Invalidate update mode prescribe that the whole list should be invalidated
         */
        Invalidate;

        /**
         * True when this mode is no stronger than other, using declaration order UpdateItems <
         * UpdateAllItems < Invalidate. For example, UpdateItems.covers(Invalidate) is true and
         * Invalidate.covers(UpdateItems) is false, so a pending mode can only escalate.
         */
        public boolean covers(UpdateMode other) {
            return ordinal() <= other.ordinal();
        }
    }

    /**
     * Exactly one method is invoked per delivered update, chosen by the strongest mode scheduled
     * since the last delivery.
     */
    public interface Callback<Item> {
        void onUpdateAllItems();
        void onInvalidate();
        void onItemsUpdated(Set<Item> items);
    }

    @NonNull
    private final Callback<Item> callback;

    /**
     * Holds last update uptimeMillis value
     */
    private long lastUpdateTime = 0;
    /**
     * Holds planned update uptimeMillis value.
     * If update not scheduled, it would have a Long.MAX_VALUE value
     */
    long nextUpdateTime = Long.MAX_VALUE;
    private final EventListenerHandle updateSubscription;

    @NonNull
    public final Set<Item> pendingItems = new HashSet<>();
    public UpdateMode pendingMode = UpdateMode.UpdateItems;

    public ThrottledUpdater(@NonNull Callback<Item> callback) {
        this.callback = callback;

        // throttled updater doesn't pass updates to the callback
        // while the controller is paused; instead it waits
        // until the next onResume and then passes the delayed update.
        final ProfileController controller = ControllerFactory.getController(App.getInstance());
        updateSubscription = controller.stateListeners.register(new ProfileController.StateListener() {
            @Override
            public void onResume() {
                // An update that fell due while paused has nextUpdateTime set to 0, so it is
                // delivered here. One not yet due is left to the posted runnable.
                paused = false;
                if (nextUpdateTime <= SystemClock.uptimeMillis()) {
                    update();
                }
            }

            @Override
            public void onPause() {
                paused = true;
            }
        });

        // Reading the state after registering keeps the listener and the current value in step.
        paused = controller.isPaused();
    }

    /**
     * The mode only escalates, and the due time only moves earlier. With the last update at 1000
     * and a throttle of 300, the update is due at 1300. A later call with a throttle of 500 (due
     * 1500) keeps 1300. A due time already in the past runs as soon as possible.
     */
    public void scheduleUpdate(UpdateMode mode, long updateThrottleTime) {
        if (pendingMode.covers(mode)) {
            pendingMode = mode;
        }

        long candidateUpdate = lastUpdateTime + updateThrottleTime;
        if (candidateUpdate < nextUpdateTime) {
            nextUpdateTime = candidateUpdate;
            // Removing first keeps at most one runnable queued.
            DatabaseGuard.removeCallbacks(updateRunnable);
            DatabaseGuard.postAtTime(updateRunnable, candidateUpdate);
        }
    }

    public void addItem(Item item, long updateThrottleTime) {
        // Items are collected only while per-item mode is pending, because a stronger mode
        // refreshes everything.
        if (pendingMode.covers(UpdateMode.UpdateItems)) {
            pendingItems.add(item);
        }
        scheduleUpdate(UpdateMode.UpdateItems, updateThrottleTime);
    }

    public void clearAndInvalidate(long updateThrottleTime) {
        if (pendingMode.covers(UpdateMode.UpdateItems)) {
            pendingItems.clear();
        }
        scheduleUpdate(UpdateMode.Invalidate, updateThrottleTime);
    }

    boolean paused;

    public void destroy() {
        updateSubscription.unregister();
        DatabaseGuard.removeCallbacks(updateRunnable);
    }

    private final Runnable updateRunnable = new Runnable() {
        public final void run() {
            // Zero marks the update as overdue for onResume. It also stops scheduleUpdate from
            // posting again, since no candidate is below 0.
            if (paused) {
                // wait until resume event arrives
                nextUpdateTime = 0;
            } else {
                update();
            }
        }
    };

    /**
     * State is reset before the callback, so a callback that schedules again starts a fresh cycle.
     * The callback receives the live item set, which is cleared right after. It must copy the set
     * to keep it, and items added during the callback are lost.
     */
    final void update() {
        final UpdateMode mode = pendingMode;
        pendingMode = UpdateMode.UpdateItems;
        nextUpdateTime = Long.MAX_VALUE;
        lastUpdateTime = SystemClock.uptimeMillis();

        switch (mode) {
            case Invalidate:
                callback.onInvalidate();
                break;
            case UpdateAllItems:
                callback.onUpdateAllItems();
                break;
            case UpdateItems:
                callback.onItemsUpdated(pendingItems);
                pendingItems.clear();
                break;
        }
    }
}
