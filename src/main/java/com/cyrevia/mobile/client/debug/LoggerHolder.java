package com.cyrevia.mobile.client.debug;

import ch.qos.logback.a.e_2;
import ch.qos.logback.core.i.i;
import ch.qos.logback.core.util.l;

public final class LoggerHolder {
    /**
     * Created before lock is assigned on the next line, so the constructor must not use lock,
     * which is still null at that point.
     */
    private static LoggerHolder instance = new LoggerHolder();
    private static Object lock = new Object();
    private e_2 loggerContext = new e_2();
    private final ch.qos.logback.a.j.b_2 contextManager;

    // Runs after the instance and the lock exist, so the lock is never null here
    static {
        LoggerHolder holder = instance;
        try {
            if (!i.f(holder.loggerContext)) {
                l.g(holder.loggerContext);
            }
            holder.contextManager.a(holder.loggerContext, lock);
        } catch (Throwable th) {
            // Failures are only logged, so class initialization still completes and getInstance
            // keeps returning the instance.
            org.a.a.l.f("Failed to instantiate [" + e_2.class.getName() + "]", th);
        }
    }

    private LoggerHolder() {
        this.contextManager = ch.qos.logback.a.j.b_2.iM();
        this.loggerContext.setName("default");
    }

    public static LoggerHolder getInstance() {
        return instance;
    }

    public final org.a.a_2 getLogger() {
        return this.contextManager.acv.ir();
    }
}
