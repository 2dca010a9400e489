/*
 * Creates the app's shared thread pools once, through a lazily built singleton, and hands them out
 * by getter. Most pools are ProfiledExecutor instances, which can log slow tasks and wrap each
 * task with a priority and a serial. DAO, NETWORK and SHORT_TASK come from LockingBlockingQueue
 * and are registered by name, so ProxyInterceptor can route AndroidAnnotations background tasks to
 * them once bindAndroidAnnotations has run. A one-thread scheduler runs delayed tasks, which are
 * tracked in a map so they can be cancelled. A separate pair of threads runs the read and write
 * halves of a download task side by side while the caller blocks until both finish.
 */
package ru.pelraro.util.concurrency;

import android.os.Process;

import com.google.common.primitives.Longs;
import com.cyrevia.mobile.client.debug.SettingGroup;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ExecutorInterceptor;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;

public class ThreadPool {
    /**
     * This is the same ThreadLocal object that BackgroundExecutor holds, and WrappedCommand sets
     * it around each run. Because it is a static initializer, a reflection failure makes loading
     * ThreadPool fail.
     */
    private static final ThreadLocal<String> serials = accessSerials();
    /**
     * The keys must match the executor names carried by AndroidAnnotations tasks, because
     * intercept looks them up here. The map is filled only in the constructor and is read
     * afterwards.
     */
    public final Map<String, ThreadPoolExecutor> supportedBackgroundExecutors = new HashMap<String, ThreadPoolExecutor>();
    private final ThreadPoolExecutor avatarsNetworkThreads;
    private final ThreadPoolExecutor databaseTasksThread;

    private final ThreadPoolExecutor networkThreads;

    private final ThreadPoolExecutor noncriticalThread;

    private final ThreadPoolExecutor recorderThread;

    private final ThreadPoolExecutor shortTaskThreads;

    private final ThreadPoolExecutor singleThreaded;

    private final ThreadPoolExecutor storageTasksThread;

    private final ThreadPoolExecutor uncacheThreads;

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    /**
     * Keyed by the caller's own runnable. If the same runnable is scheduled twice, the second put
     * replaces the first future, so only the later one can then be cancelled through this map.
     */
    private final Map<Runnable, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

    private ThreadPool() {
        networkThreads = LockingBlockingQueue.executor("NETWORK", 3);
        shortTaskThreads = LockingBlockingQueue.executor("SHORT_TASK", 3);

        databaseTasksThread = LockingBlockingQueue.executor("DAO", 1);

        // The third argument is the slow-task threshold in ms. The fourth is an Android thread
        // priority, where a larger number means a lower priority, so BACKGROUND + 1 runs below
        // ordinary background work.
        avatarsNetworkThreads = new ProfiledExecutor("AvatarsNetwork", 3, 3000, Process.THREAD_PRIORITY_BACKGROUND + 1, true);

        // 1 * 60 * 1000 = 60000 ms, so a non-critical task is logged only if it runs longer than a
        // minute.
        noncriticalThread = new ProfiledExecutor("Non-critical", 1, 1 * 60 * 1000, Process.THREAD_PRIORITY_BACKGROUND + 2, true);

        storageTasksThread = new ProfiledExecutor("Storage", 1, 250, true);

        singleThreaded = new ProfiledExecutor("Single threaded", 1, 1000, true);

        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

        // ReversedQueue makes tasks that wait while the thread is busy run newest first.
        // wrapPriority is false and serial is null, so tasks here are never wrapped in
        // WrappedCommand.
        uncacheThreads = new ProfiledExecutor("Uncache", 1, 250, Process.THREAD_PRIORITY_BACKGROUND, new ReversedQueue(), true, false, null);

        // allowCoreTimeOut is false, so once started this thread stays alive even when idle.
        recorderThread = new ProfiledExecutor("Recorder thread", 1, 2000, Process.THREAD_PRIORITY_DEFAULT, false);

        supportedBackgroundExecutors.put("DAO", databaseTasksThread);
        supportedBackgroundExecutors.put("NETWORK", networkThreads);
        supportedBackgroundExecutors.put("SHORT_TASK", shortTaskThreads);
    }

    /**
     * Reads BackgroundExecutor's static field "CURRENT_SERIAL" by reflection so both share one ThreadLocal.
     * Any failure is rethrown, which fails initialization of ThreadPool itself.
     */
    private static ThreadLocal<String> accessSerials() {
        try {
            Field f = BackgroundExecutor.class.getDeclaredField("CURRENT_SERIAL");
            f.setAccessible(true);

            return (ThreadLocal<String>) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call builds its own one-thread ProfiledExecutor with a 3000 ms slow-task threshold,
     * whose idle thread ends after one minute.
     */
    public static BackgroundSparseExecutor createBackgroundSparseExecutor(int minDelay, Runnable task) {
        return new BackgroundSparseExecutor(minDelay, new ProfiledExecutor("BackgroundSparseExecutor", 1, 3000, true), task);
    }

    public static UiSparseExecutor createUiSparseExecutor(int postDelay, Runnable task) {
        return new UiSparseExecutor(postDelay, task);
    }

    /**
     * Blocks the calling thread until both task.read and task.write return. The first exception
     * thrown by either one is then rethrown unwrapped.
     */
    public static void download(ReadWriteTask task) {
        LoadThreads.downloadThreads.execute(task);
    }

    /**
     * Holder is initialized on the first call, so the pools are built once, and the JVM's class
     * initialization guards that against concurrent callers.
     */
    public static ThreadPool getInstance() {
        return Holder.instance;
    }

    /**
     * After this call, a task whose executor name is in supportedBackgroundExecutors runs on that
     * pool. For any other name, intercept returns false and leaves the task to BackgroundExecutor.
     */
    public void bindAndroidAnnotations() {
        BackgroundExecutor.setInterceptor(new ProxyInterceptor());
    }

    /**
     * The executor queues its own future around each scheduled runnable, so the future kept by
     * scheduleTask is the one cancelled.
     */
    public boolean cancelScheduledTask(Runnable runnable) {
        ScheduledFuture<?> future = scheduledTasks.remove(runnable);
        return future != null && future.cancel(false);
    }

    public ExecutorService getAvatarNetworkThreads() {
        return avatarsNetworkThreads;
    }

    public ExecutorService getDatabaseTasksThread() {
        return databaseTasksThread;
    }

    public ExecutorService getNetworkThreads() {
        return networkThreads;
    }

    public ExecutorService getNoncriticalThread() {
        return noncriticalThread;
    }

    public ExecutorService getRecorderThread() {
        return recorderThread;
    }

    public ExecutorService getShortTaskThreads() {
        return shortTaskThreads;
    }

    public ExecutorService getSingleThreaded() {
        return singleThreaded;
    }

    public ExecutorService getStorageTasksThread() {
        return storageTasksThread;
    }

    public ExecutorService getUncacheThreads() {
        return uncacheThreads;
    }

    /**
     * The delay is in milliseconds. The wrapper removes the map entry just before running the
     * task, so cancelling a task that has already started returns false. All scheduled tasks share
     * one thread, so a long task delays the ones behind it.
     */
    public void scheduleTask(final Runnable task, long delay) {
        scheduledTasks.put(task, scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                scheduledTasks.remove(task);
                task.run();
            }
        }, delay, TimeUnit.MILLISECONDS));
    }

    private static class Holder {
        private static final ThreadPool instance = new ThreadPool();
    }

    private static class LoadThreads {
        /**
         * A single static instance. Its two threads are started only on the first download, when
         * ThreadImpl.execute finds them still NEW.
         */
        private static LoadThreads downloadThreads = new LoadThreads("download");
        public final AtomicReference<Exception> lastError = new AtomicReference<Exception>();
        public final ThreadImpl readThread;
        public final ThreadImpl writeThread;

        public LoadThreads(String name) {
            readThread = new ThreadImpl(name + "-read") {
                @Override
                protected void invoke() {
                    try {
                        readWriteTask.read();
                    } catch (Exception e) {
                        // Interrupts the writer so it can stop early if it is blocked waiting on
                        // the reader. compareAndSet keeps only the first error, so a later failure
                        // in the other thread doesn't replace it.
                        writeThread.interrupt();
                        lastError.compareAndSet(null, e);
                    }
                }
            };

            writeThread = new ThreadImpl(name + "-write") {
                @Override
                protected void invoke() {
                    try {
                        readWriteTask.write();
                    } catch (Exception e) {
                        readThread.interrupt();
                        lastError.compareAndSet(null, e);
                    }
                }
            };
        }

        public void execute(ReadWriteTask task) {
            try {
                // Clears any error left over from a previous call before both halves start.
                lastError.set(null);

                // Both threads receive the same task and run concurrently. Waiting on both means
                // neither half is still running when the error is checked.
                readThread.execute(task);
                writeThread.execute(task);

                readThread.await();
                writeThread.await();


                // getAndSet also resets the slot, so the next call starts clean.
                Exception ex = lastError.getAndSet(null);
                if (ex != null) {
                    throw ex;
                }
            } catch (Throwable e) {
                // rethrowUnchecked always throws, so this throw statement is never reached and
                // only marks the end of the method for Java.
                throw rethrowUnchecked(e);
            }
        }

        // Rethrows any throwable without wrapping it, bypassing checked exception rules
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Builds pool threads that are non-daemon and have the lowest Java priority, and that apply
     * the pool's Android priority when they start.
     */
    private static class NonPrivilegedThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final String namePrefix;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public final int priority;

        NonPrivilegedThreadFactory(String poolName, int priority) {
            SecurityManager securityManager = System.getSecurityManager();
            group = (securityManager != null) ? securityManager.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
            namePrefix = poolName + "-thread-";
            this.priority = priority;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // setThreadPriority(int) applies to the calling thread, so it has to run
                    // inside the new thread instead of in newThread.
                    android.os.Process.setThreadPriority(priority);
                    runnable.run();
                }
            };

            // Threads are numbered from 1 per factory, for example "Storage-thread-1". A stack
            // size of 0 means the default size.
            Thread t = new Thread(group, task, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.getPriority() != Thread.MIN_PRIORITY) {
                t.setPriority(Thread.MIN_PRIORITY);
            }

            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            return t;
        }
    }

    /**
     * Uses a fixed pool size (core = max = threadsCount). The one-minute keep-alive matters only
     * when allowCoreTimeOut lets idle core threads end.
     */
    private static class ProfiledExecutor extends ThreadPoolExecutor {
        public final int allowed;
        private final AtomicLong index = new AtomicLong(0);
        public final String name;
        private final String serial;
        private final boolean wrapPriority;

        public ProfiledExecutor(String name, int threadsCount, int allowed, int priority, BlockingQueue<Runnable> queue, boolean allowCoreTimeOut, boolean wrapPriority, String serial) {
            super(threadsCount, threadsCount, 1, TimeUnit.MINUTES, queue, new NonPrivilegedThreadFactory(name, priority));

            this.serial = serial;
            this.name = name;
            this.allowed = allowed;
            this.wrapPriority = wrapPriority;
            if (allowCoreTimeOut) {
                allowCoreThreadTimeOut(true);
            }
        }

        public ProfiledExecutor(String name, int threadsCount, int allowed, int priority, boolean allowCoreTimeOut) {
            this(name, threadsCount, allowed, priority, new LinkedBlockingQueue<Runnable>(), allowCoreTimeOut, false, null);
        }

        public ProfiledExecutor(String name, int threadsCount, int allowed, boolean allowCoreTimeOut) {
            this(name, threadsCount, allowed, Process.THREAD_PRIORITY_BACKGROUND, allowCoreTimeOut);
        }

        @Override
        public void execute(final Runnable oldCommand) {
            if (oldCommand == null) {
                throw new NullPointerException("Runnable can't be null");
            }

            Runnable command2execute = oldCommand;

            // Checked on each submission. The Throwable records the submitter's stack at execute
            // time, and it is read only if the run takes longer than allowed ms.
            if (App.getConfigManager().isEnabled(SettingGroup.DELAYS)) {
                final Throwable creation = new Throwable();
                command2execute = new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();

                        // If oldCommand throws, the timing and logging below are skipped.
                        oldCommand.run();

                        long spent = System.currentTimeMillis() - start;
                        if (spent > allowed) {
                            StackTraceElement[] elements = creation.getStackTrace();
                            StackTraceElement origin = new StackTraceElement("", "", "", 0);
                            // Walks frames from the innermost outward and skips frames whose class
                            // can't be loaded or is an ExecutorService, such as this executor's
                            // own execute. The first remaining frame is the caller. If every frame
                            // is skipped, the blank placeholder gives "///0".
                            for (StackTraceElement element : elements) {
                                boolean assignableFrom = false;
                                try {
                                    Class<?> clazz = Class.forName(element.getClassName());
                                    assignableFrom = ExecutorService.class.isAssignableFrom(clazz);
                                } catch (ClassNotFoundException e) {
                                    continue;
                                }

                                if (assignableFrom) {
                                    continue;
                                }

                                origin = element;
                                break;
                            }
                            String caller = origin.getFileName() + "/" + origin.getClassName() + "/" + origin.getMethodName() + "/" + origin.getLineNumber();

                            Logger.log("Thread {} took: {} ms; caller: {}; command: {}", name, spent, caller, oldCommand);
                        }
                    }
                };
            }

            // The priority is read from oldCommand rather than from the timing wrapper, because
            // the wrapper hides the Task type. The atomic index records submission order, which
            // breaks ties between equal priorities.
            if (wrapPriority || serial != null) {
                int priority = 0;
                if (oldCommand instanceof Task) {
                    priority = ((Task) oldCommand).getPriority();
                }
                command2execute = new WrappedCommand(command2execute, priority, index.getAndIncrement(), serial);
            }

            super.execute(command2execute);
        }

        @Override
        public String toString() {
            return "{ProfiledExecutor:" + name + "}";
        }
    }

    private class ProxyInterceptor implements ExecutorInterceptor {
        @Override
        public void checkExecutor(String... executor) {
            // A call that names no executors has no requirement to check.
            if (executor.length == 0) {
                return;
            }

            final Thread executingThread = Thread.currentThread();
            // Only tagged threads carry an executor name, which is compared with each expected
            // name.
            if (executingThread instanceof LockingBlockingQueue.TaggedThread) {
                final String actualExecutor = ((LockingBlockingQueue.TaggedThread) executingThread).getTag();

                boolean isExpectedExecutor = false;
                for (String expectedExecutor : executor) {
                    if (expectedExecutor.equals(actualExecutor)) {
                        isExpectedExecutor = true;
                        break;
                    }
                }

                if (!isExpectedExecutor) {
                    throw new IllegalStateException("Method invocation is expected from one of executors " + Arrays.toString(executor) + ", but it was called from the " + actualExecutor);
                }
            } else {
                // On an untagged thread, the mismatch is only reported and the call goes on,
                // unlike the exception thrown for tagged threads.
                DebugUtils.reportException(new IllegalStateException("Method invocation is expected from one of executors " + Arrays.toString(executor) + ", but it was called from the anonymous thread"));
            }
        }

        @Override
        public boolean intercept(BackgroundExecutor.Task runnable) {
            // runnable.executor holds the name the task was declared with. Returning false hands
            // an unregistered name back to BackgroundExecutor.
            final ThreadPoolExecutor executor = supportedBackgroundExecutors.get(runnable.executor);
            if (executor == null) {
                return false;
            }

            executor.execute(runnable);
            return true;
        }

        @Override
        public boolean isReusableExecutor(String executor) {
            // On a tagged thread, the executor can be reused only if its name equals the thread's
            // tag. On any other thread, only an empty executor name counts as reusable.
            final Thread executingThread = Thread.currentThread();
            if (executingThread instanceof LockingBlockingQueue.TaggedThread) {
                return executor.equals(((LockingBlockingQueue.TaggedThread) executingThread).getTag());
            } else {
                return executor.isEmpty();
            }
        }
    }

    public interface ReadWriteTask {
        void read();

        void write();
    }

    /**
     * LinkedBlockingDeque.offer adds through offerLast, so redirecting it to offerFirst turns the
     * queue into a LIFO stack for tasks that ThreadPoolExecutor submits.
     */
    private static class ReversedQueue extends LinkedBlockingDeque<Runnable> {

        @Override
        public boolean offerLast(Runnable o) {
            return super.offerFirst(o);
        }
    }

    /**
     * A long-lived worker whose state is readWriteTask. Null means idle. Non-null means a task is
     * pending or running, and await blocks until run clears it. Every change to that field happens
     * under monitor.
     */
    private static abstract class ThreadImpl extends Thread {
        public final Object monitor = new Object();
        protected volatile ReadWriteTask readWriteTask;

        public ThreadImpl(String name) {
            super(name);
        }

        protected abstract void invoke();

        private void waitForNewTask() {
            synchronized (monitor) {
                while (readWriteTask == null) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
        }

        public final void await() {
            synchronized (monitor) {
                while (readWriteTask != null) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
        }

        public final void execute(ReadWriteTask task) {
            synchronized (monitor) {
                readWriteTask = task;

                // A Thread can be started only once, so the first task starts it, and later tasks
                // wake it from waitForNewTask instead.
                if (getState() == Thread.State.NEW) {
                    start();
                } else {
                    monitor.notifyAll();
                }
            }
        }

        @Override
        public void run() {
            while (true) {
                waitForNewTask();

                try {
                    // Clears any interrupt flag left by the partner thread during the previous
                    // task, so it can't cut this task short.
                    interrupted();

                    invoke();
                } catch (Exception e) {
                    DebugUtils.reportException(e);
                }

                synchronized (monitor) {
                    // Clearing the task and notifying wakes await in LoadThreads.execute and sends
                    // this loop back to waiting for the next task.
                    readWriteTask = null;
                    monitor.notifyAll();
                }
            }
        }
    }

    private static class WrappedCommand implements Comparable<WrappedCommand>, Runnable {
        private final Runnable delegate;
        private final long index;
        private final int priority;
        private final String serial;

        private WrappedCommand(Runnable delegate, int priority, long index, String serial) {
            this.delegate = delegate;
            this.priority = priority;
            this.index = index;
            this.serial = serial;
        }

        @Override
        public int compareTo(WrappedCommand another) {
            // Lower priority values sort first. For example, priorities 1 and 2 give -1, while
            // equal priorities with indexes 5 and 7 compare by index, so the earlier submission
            // sorts first. The ordering takes effect only in a queue that sorts its elements.
            if (priority < another.priority) {
                return -1;
            } else if (priority > another.priority) {
                return 1;
            } else {
                return Longs.compare(index, another.index);
            }
        }

        @Override
        public void run() {
            // Exposes this executor's serial through the ThreadLocal shared with
            // BackgroundExecutor while the task runs. The reset after the task runs only when
            // delegate returns normally.
            serials.set(serial);

            delegate.run();

            serials.set(null);
        }
    }
}
