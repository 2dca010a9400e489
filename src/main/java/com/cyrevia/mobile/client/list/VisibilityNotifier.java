/*
 * Keeps show and hide listeners in one set; subclasses fire onShow or onHide through listeners,
 * and addListener returns the registration handle.
 */
package com.cyrevia.mobile.client.list;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.event.listener.ListenerSet;
import ru.pelraro.event.listener.ProxyListenerSet;

/**
 * Tells listeners when a list section is shown or hidden.
 */
public class VisibilityNotifier {
    public interface VisibilityListener {
        void onShow();

        void onHide();
    }

    protected final ListenerSet<VisibilityListener> listeners = new ProxyListenerSet<>(VisibilityListener.class);

    public EventListenerHandle addListener(VisibilityListener listener) {
        return listeners.register(listener);
    }
}
