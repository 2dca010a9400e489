/*
 * Base class for background jobs: a subclass supplies onExecuteBackground, and run() calls it,
 * then runs the background success or fail, cancel and end hooks on the worker thread, then posts
 * UI hooks through DatabaseGuard.runOnUiThread. A UI hook is posted only when the subclass
 * overrides it, which TaskDescriptor detects by reflection and caches per class. cancel() sets a
 * flag and interrupts the worker only between capturing and freeing the thread around
 * onExecuteBackground. As a Serial it gives its constructor priority and a null serial.
 */
package ru.pelraro.util.concurrency;

import java.io.FileNotFoundException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.util.Logger;

public abstract class Task implements Runnable, LockingBlockingQueue.Serial {
    /**
     * Descriptor cache keyed by concrete class, guarded by synchronizing on the map.
     */
    private static final Map<Class<? extends Task>, TaskDescriptor> descriptors = new HashMap<>();
    private final int priority;

    public volatile boolean canceled = false;

    /**
     * Set only around onExecuteBackground and guarded by this, so cancel() cannot interrupt the
     * worker after freeThread has run.
     */
    private Thread owner = null;

    private volatile Throwable problem = null;


    public Task() {
        this(0);
    }

    public Task(int priority) {
        this.priority = priority;
    }

    private void captureThread() {
        synchronized (this) {
            owner = Thread.currentThread();
        }
    }

    private void freeThread() {
        synchronized (this) {
            owner = null;
        }
    }

    private TaskDescriptor getDescriptor() {
        synchronized (descriptors) {
            Class clazz = getClass();
            TaskDescriptor result = descriptors.get(clazz);
            if (result == null) {
                result = new TaskDescriptor(clazz);
                descriptors.put(clazz, result);
            }
            return result;
        }
    }

    public void cancel() {
        synchronized (this) {
            canceled = true;
            if (owner != null) {
                owner.interrupt();
            }
        }
    }

    public Throwable getLastProblem() {
        return problem;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Returning false suppresses the success, fail and end hooks, both background and UI; the
     * cancel hooks do not depend on it.
     */
    public boolean isDone() {
        return true;
    }

    protected void onCancelBackground() {}

    @Determine("cancel")
    protected void onCancelUi() {}

    protected void onEndBackground() {}

    @Determine("end")
    protected void onEndUi() {}

    protected abstract void onExecuteBackground() throws Exception;

    public void onFailBackground(Throwable throwable) {}

    @Determine("fail")
    protected void onFailUi(Throwable throwable) {}

    public void onSuccessBackground() {}

    @Determine("success")
    protected void onSuccessUi() {}

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public final void run() {
        captureThread();
        final TaskDescriptor descriptor = getDescriptor();
        // Cleared per run, so a rerun of the same instance does not report the previous failure.
        problem = null;
        try {
            if (!canceled) {
                onExecuteBackground();
            }
            // Released before the success hook so later callbacks are not interrupted. If
            // onSuccessBackground throws, the catch below records that throwable and calls
            // onFailBackground instead.
            freeThread();
            if (!canceled && isDone()) {
                onSuccessBackground();
            }
        } catch (Throwable th) {
            // Catches any Throwable, including one caused by the interrupt from cancel(); canceled
            // tasks skip onFailBackground.
            Logger.log("Exception in task {} : {}", descriptor, th);
            freeThread();
            problem = th;
            if (!canceled && isDone()) {
                onFailBackground(th);
            }
        }

        if (canceled) {
            onCancelBackground();
        }

        if (isDone()) {
            onEndBackground();
        }

        // problem picks success or fail UI; canceled is checked again on the UI thread because
        // cancel() may be called after posting.
        if (problem == null) {
            if (descriptor.isDetermined("success") && isDone() && !canceled) {
                DatabaseGuard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled) {
                            onSuccessUi();
                        }
                    }
                });
            }
        } else {
            // Copied to a final local so the posted runnable sees this run's failure even if
            // problem is later reset.
            final Throwable failure = problem;
            if (descriptor.isDetermined("fail") && isDone() && !canceled) {
                DatabaseGuard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled) {
                            onFailUi(failure);
                        }
                    }
                });
            }
        }

        if (descriptor.isDetermined("cancel") && canceled) {
            DatabaseGuard.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCancelUi();
                }
            });
        }

        // End UI is posted whatever the outcome, including failure and cancel, as long as isDone()
        // holds.
        if (descriptor.isDetermined("end") && isDone()) {
            DatabaseGuard.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onEndUi();
                }
            });
        }
    }

    @Override
    public String serial() {
        return null;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    private @interface Determine {
        /**
         * Key stored in TaskDescriptor; RUNTIME retention lets getAnnotation see it.
         */
        String value();
    }

    private static class TaskDescriptor {
        private static final String ON_CANCEL = "cancel";
        private static final String ON_END = "end";
        private static final String ON_FAIL = "fail";
        private static final String ON_SUCCESS = "success";
        private static Map<String, Method> originalMethods = new HashMap<>();
        private Set<String> overridden = new HashSet<>();

        static {
            // Collects the four annotated UI hooks of Task by method name.
            Method[] methods = Task.class.getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(Determine.class)) {
                    originalMethods.put(method.getName(), method);
                }
            }
        }

        /**
         * Walks from the concrete class up to, but not including, Task; a declared method with a
         * hook's name and parameter types counts as overridden. Example: onFailUi(Throwable) adds
         * fail, while onFailUi(Exception) has other parameter types and adds nothing.
         */
        public TaskDescriptor(Class<? extends Task> clazz) {
            Class superClazz = clazz;
            while (superClazz != Task.class) {
                Method[] methods = superClazz.getDeclaredMethods();
                for (Method method : methods) {
                    Method originalMethod = originalMethods.get(method.getName());
                    if (originalMethod != null
                            && Arrays.equals(originalMethod.getParameterTypes(),
                                             method.getParameterTypes())) {
                        Determine annotation = originalMethod.getAnnotation(Determine.class);
                        overridden.add(annotation.value());
                    }
                }
                superClazz = superClazz.getSuperclass();
            }
        }

        public boolean isDetermined(String name) {
            return overridden.contains(name);
        }
    }
}
