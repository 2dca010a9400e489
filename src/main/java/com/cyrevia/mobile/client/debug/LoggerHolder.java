/*
 * Holds one process-wide logback LoggerContext named default and binds it into logback's static
 * context selector when the class loads. getLogger then hands out the selector's logger context as
 * an slf4j ILoggerFactory.
 */
package com.cyrevia.mobile.client.debug;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.status.StatusUtil;
import ch.qos.logback.core.util.StatusPrinter;

public final class LoggerHolder {
    private static LoggerHolder instance = new LoggerHolder();
    private static Object lock = new Object();
    private LoggerContext loggerContext = new LoggerContext();
    private final ch.qos.logback.classic.util.ContextSelectorStaticBinder contextManager;

    // Runs after the instance and the lock exist, so the lock is never null here
    static {
        LoggerHolder holder = instance;
        try {
            // Status is printed only when no status listener is attached, so errors or warnings
            // from configuration are not lost.
            if (!StatusUtil.contextHasStatusListener(holder.loggerContext)) {
                StatusPrinter.printInCaseOfErrorsOrWarnings(holder.loggerContext);
            }
            // The shared lock object is passed as the key for the binder's init.
            holder.contextManager.init(holder.loggerContext, lock);
        } catch (Throwable th) {
            org.slf4j.helpers.Util.report("Failed to instantiate [" + LoggerContext.class.getName() + "]", th);
        }
    }

    private LoggerHolder() {
        this.contextManager = ch.qos.logback.classic.util.ContextSelectorStaticBinder.getSingleton();
        this.loggerContext.setName("default");
    }

    public static LoggerHolder getInstance() {
        return instance;
    }

    public final org.slf4j.ILoggerFactory getLogger() {
        // Reads the context through the binder's selector, so it depends on the static block
        // having run init.
        return this.contextManager.getContextSelector().getLoggerContext();
    }
}
