/*
 * A ProxyListenerSet under another name; type is the listener interface that the proxy implements.
 */
package ru.pelraro.event.listener;

public class DefaultListenerSupport<T> extends ProxyListenerSet<T> {
    public DefaultListenerSupport(Class<?> type) {
        super(type);
    }
}
