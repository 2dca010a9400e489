/*
 * Builds one dynamic proxy for a listener interface and keeps the listeners in a copy-on-write
 * list. A call on the proxy walks the list and invokes the same method with the same arguments on
 * each listener. register and removeListener change the list, and a loop already under way keeps
 * the snapshot it started with.
 */
package ru.pelraro.event.listener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners in registration order; the broadcast proxy calls each of them in turn. Methods
 * of Object are answered by the proxy itself.
 */
public class ProxyListenerSet<T> implements ListenerSupport<T> {
    /**
     * Copy-on-write lets listeners register or unregister from inside a broadcast without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();
    private final T proxy;

    @SuppressWarnings("unchecked")
    public ProxyListenerSet(Class<?> type) {
        proxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                // Without this branch, equals, hashCode and toString would be sent to every
                // listener; toString answers with the list's contents.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        default:
                            return "Broadcast:" + listeners;
                    }
                }
                for (T listener : listeners) {
                    try {
                        // Listener return values are dropped, and the proxy always returns null.
                        method.invoke(listener, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping rethrows the listener's own exception. The loop stops there,
                        // so listeners after it are not called for this event.
                        throw e.getCause();
                    }
                }
                return null;
            }
        });
    }

    @Override
    public EventListenerHandle register(final T listener) {
        // A listener added twice is called twice per broadcast, and unregister removes one
        // occurrence.
        listeners.add(listener);
        return new EventListenerHandle() {
            @Override
            public void unregister() {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public EventListenerHandle addListener(T listener) {
        return register(listener);
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    @Override
    public T broadcast() {
        return proxy;
    }

    @Override
    public T getProxy() {
        return proxy;
    }

    @Override
    public T notifier() {
        return proxy;
    }
}
