/*
 * ProxyListenerSet forwards addListener to register and returns one proxy from getProxy, notifier
 * and broadcast.
 */
package ru.pelraro.event.listener;

/**
 * The same as ListenerSet under the names other callers use: getProxy() and notifier() call every
 * registered listener.
 */
public interface ListenerSupport<T> extends ListenerSet<T> {
    EventListenerHandle addListener(T listener);

    T getProxy();

    T notifier();
}
