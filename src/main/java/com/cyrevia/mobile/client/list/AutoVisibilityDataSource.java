/*
 * ToggleableDataSource whose visibility follows a VisibilityNotifier. On first attach it
 * subscribes and calls show or hide for each event, and when the last attach is undone it
 * unregisters.
 */
package com.cyrevia.mobile.client.list;

import ru.pelraro.event.listener.EventListenerHandle;

public final class AutoVisibilityDataSource<Item> extends ToggleableDataSource<Item> {
    private final VisibilityNotifier visibilityNotifier;
    private EventListenerHandle subscription;

    /**
     * Subscribes to VisibilityNotifier events and handles automatic data source
     * show/hide. Unsubscribes in detach operation.
     */
    public AutoVisibilityDataSource(DataSource<Item> dataSource, VisibilityNotifier visibilityNotifier) {
        super(dataSource);
        this.visibilityNotifier = visibilityNotifier;
    }

    @Override
    protected final void onFirstAttach() {
        super.onFirstAttach();
        subscription = visibilityNotifier.addListener(new VisibilityNotifier.VisibilityListener() {
            public final void onShow() {
                show();
            }

            public final void onHide() {
                hide();
            }
        });
    }

    @Override
    protected final void onDetached() {
        super.onDetached();
        // Runs after the parent drops its own subscription, so visibility events stop once the
        // attach count returns to zero.
        subscription.unregister();
    }
}
