/*
 * Publish-subscribe contract: listeners receive every posted object and decide for themselves what
 * to handle.
 */
package ru.pelraro.toolkit.events.bus;

/** Delivers posted events to the registered listeners. */
public interface EventBus {
    void post(Object event);

    void register(Listener listener);

    void unregister(Listener listener);

    interface Listener {
        void onEvent(Object event);
    }
}
