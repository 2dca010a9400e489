/*
 * A ProxyListenerSet under another name; all of its behaviour comes from that class.
 */
package ru.pelraro.event.listener;

public class ProxyListenerSupport<T> extends ProxyListenerSet<T> {
    public ProxyListenerSupport(Class<?> type) {
        super(type);
    }
}
