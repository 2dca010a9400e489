/*
 * Orders ThreadPoolExecutor work by priority, lower first, then by creation index, and in
 * multi-thread pools keeps tasks that share a serial string from running at the same time.
 * executor() builds a fixed-size pool: with one thread it uses a plain PriorityBlockingQueue and
 * the Prioritised wrappers, otherwise this queue with RunnableWrapper. A worker that takes a
 * RunnableWrapper whose serial is already running parks it in bannedBySerials instead of running
 * it. When the running one finishes, putBack returns the parked wrappers to the queue. Both serial
 * collections are guarded by lock.
 */
package ru.pelraro.util.concurrency;

import com.google.common.primitives.Longs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.androidannotations.api.BackgroundExecutor;

public class LockingBlockingQueue extends PriorityBlockingQueue<LockingBlockingQueue.RunnableWrapper> {
    /**
     * Shared counter giving every wrapper an increasing index, so equal priorities run in creation
     * order.
     */
    private static final AtomicLong INDEX = new AtomicLong();
    /**
     * Parked wrappers per serial in arrival order; deques are created on demand and only cleared,
     * never removed from the map.
     */
    private final Map<String, Deque<RunnableWrapper>> bannedBySerials = new HashMap<>();
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Serials that currently have a running wrapper; each appears at most once because
     * lockBySerial adds one only when it is absent.
     */
    private final List<String> workingSerials = new ArrayList<>();

    public LockingBlockingQueue() {
        super(11, new Comparator<RunnableWrapper>() {
            @Override
            public int compare(RunnableWrapper a, RunnableWrapper b) {
                return LockingBlockingQueue.compare(a, b);
            }
        });
    }

    /**
     * Lower priority values come first: priorities 0 and 5 give -1, so the 0 task is taken first,
     * and negative values jump ahead of 0. Ties fall back to index, so of two priority-0 tasks the
     * one created earlier wins.
     */
    private static int compare(PrioritisedTask l, PrioritisedTask r) {
        int p1 = l.priority(), p2 = r.priority();
        if (p1 < p2) {
            return -1;
        } else if (p1 > p2) {
            return 1;
        } else {
            return Longs.compare(l.index(), r.index());
        }
    }

    /**
     * Creates ThreadPoolExecutor for executor
     *
     * @param threadGroupName thread group name
     * @param poolSize pool size (1 = single thread executor)
     * @return ThreadPoolExecutor instance
     */
    public static ThreadPoolExecutor executor(final String threadGroupName, final int poolSize) {
        // Threads are named from the group name and a counter starting at 1, e.g. NETWORK-1,
        // NETWORK-2, and are tagged with the bare group name.
        ThreadFactory threadFactory = new ThreadFactory() {
            AtomicInteger index = new AtomicInteger();

            @Override
            public final Thread newThread(Runnable r) {
                return new TaggedThread(r, threadGroupName + "-" + index.incrementAndGet(), threadGroupName);
            }
        };
        // With a single worker, tasks already run one by one, and this branch orders them by
        // priority only, without serial tracking.
        if (poolSize == 1) {
            PriorityBlockingQueue queue = new PriorityBlockingQueue<>(11, new Comparator<PrioritisedTask>() {
                @Override
                public final int compare(PrioritisedTask a, PrioritisedTask b) {
                    return LockingBlockingQueue.compare(a, b);
                }
            });
            return new ThreadPoolExecutor(poolSize, poolSize, 1, TimeUnit.MINUTES, queue, threadFactory) {
                @Override
                public final void execute(Runnable command) {
                    // Every queued element must be a PrioritisedTask because the comparator calls
                    // priority() and index() on it; submit() already yields one through
                    // newTaskFor.
                    super.execute(command instanceof PrioritisedTask ? command : PrioritisedRunnable.wrap(command));
                }

                @Override
                protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                    return PrioritisedFutureTask.wrap(runnable, value);
                }

                @Override
                protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                    return PrioritisedFutureTask.wrap(callable);
                }
            };
        } else {
            final LockingBlockingQueue wrappers = new LockingBlockingQueue();
            // The raw cast is needed because the queue holds RunnableWrapper rather than Runnable.
            return new ThreadPoolExecutor(poolSize, poolSize, 1, TimeUnit.MINUTES, (BlockingQueue) wrappers, threadFactory) {
                @Override
                public final void execute(Runnable command) {
                    // Commands from submit() are already RunnableWrapper via newTaskFor, so they
                    // are not wrapped twice.
                    if (!(command instanceof RunnableWrapper)) {
                        command = wrappers.wrap(command);
                    }
                    super.execute(command);
                }

                @Override
                protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                    return wrappers.wrap(runnable, value);
                }

                @Override
                protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                    return wrappers.wrap(callable);
                }
            };
        }
    }

    /**
     * Returns true when the wrapper has been parked and must not run now, false when it has no
     * serial or has just claimed its serial. Example: A and B share serial X; A's run adds X, then
     * B's run finds X, appends B to X's deque and returns true.
     */
    private boolean lockBySerial(RunnableWrapper wrapper) {
        String serial = wrapper.serial;
        if (serial == null) {
            return false;
        }
        lock.lock();
        try {
            if (!workingSerials.contains(serial)) {
                workingSerials.add(serial);
                return false;
            } else {
                Deque<RunnableWrapper> list = bannedBySerials.get(serial);
                if (list == null) {
                    list = new ArrayDeque<>();
                    bannedBySerials.put(serial, list);
                }
                list.addLast(wrapper);
            }
        } finally {
            lock.unlock();
        }
        return true;
    }

    private Runnable wrap(Runnable command) {
        if (command instanceof RunnableWrapper) {
            return command;
        }
        // Takes the serial from BackgroundExecutor.Task with priority 0; other Runnables get a
        // priority and serial only if they implement Serial.
        if (command instanceof BackgroundExecutor.Task) {
            BackgroundExecutor.Task ui = (BackgroundExecutor.Task) command;
            return new RunnableWrapper(command, null, 0, ui.serial);
        }
        return wrap(command, null);
    }

    private RunnableFuture wrap(Runnable runnable, Object defaultValue) {
        if (runnable instanceof Serial) {
            Serial serial = (Serial) runnable;
            return new RunnableWrapper(runnable, defaultValue, serial.priority(), serial.serial());
        } else {
            return new RunnableWrapper(runnable, defaultValue, 0, null);
        }
    }

    private RunnableFuture wrap(Callable callable) {
        if (callable instanceof Serial) {
            Serial serial = (Serial) callable;
            return new RunnableWrapper(callable, serial.priority(), serial.serial());
        } else {
            return new RunnableWrapper(callable, 0, null);
        }
    }

    /**
     * Called from RunnableWrapper.run once it finishes. Releases the serial and pushes every
     * parked wrapper back into the heap, where each keeps its original index and so its order. The
     * first one taken claims the serial again, and any sibling taken by another worker meanwhile
     * is parked again.
     */
    void putBack(String serial) {
        if (serial == null) {
            return;
        }
        lock.lock();
        try {
            if (workingSerials.remove(serial)) {
                Deque<RunnableWrapper> deque = bannedBySerials.get(serial);
                if (deque != null) {
                    addAll(deque);
                    deque.clear();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lets ThreadPoolExecutor.remove reach wrappers parked outside the heap; a null serial finds
     * no deque in the HashMap and falls through to the heap.
     */
    @Override
    public boolean remove(Object o) {
        if (!(o instanceof RunnableWrapper)) {
            return super.remove(o);
        }
        String serial = ((RunnableWrapper) o).serial;
        lock.lock();
        try {
            Deque<RunnableWrapper> deque = bannedBySerials.get(serial);
            if (deque != null && deque.remove(o)) {
                return true;
            }
            return super.remove(o);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Used by the single-thread executor's execute(); takes the priority from Serial but ignores
     * the serial string.
     */
    static class PrioritisedRunnable implements Runnable, PrioritisedTask {
        final long index;
        final int priority;
        final Runnable runnable;

        private PrioritisedRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
            index = INDEX.incrementAndGet();
        }

        /**
         * Already wrapped commands are returned as is, so they keep their index.
         */
        public static PrioritisedRunnable wrap(Runnable runnable) {
            if (runnable instanceof PrioritisedRunnable) {
                return (PrioritisedRunnable) runnable;
            }
            if (runnable instanceof Serial) {
                return new PrioritisedRunnable(runnable, ((Serial) runnable).priority());
            }
            return new PrioritisedRunnable(runnable, 0);
        }

        @Override
        public long index() {
            return index;
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    /**
     * Future returned by submit() on the single-thread executor, carrying priority and index for
     * the comparator.
     */
    static class PrioritisedFutureTask<V> extends FutureTask<V> implements PrioritisedTask {
        final long index;
        final int priority;

        public PrioritisedFutureTask(Runnable runnable, V result, int priority) {
            super(runnable, result);
            this.priority = priority;
            index = INDEX.incrementAndGet();
        }

        public PrioritisedFutureTask(Callable<V> callable, int priority) {
            super(callable);
            this.priority = priority;
            index = INDEX.incrementAndGet();
        }


        public static <V> PrioritisedFutureTask<V> wrap(Runnable runnable, V result) {
            if (runnable instanceof Serial) {
                return new PrioritisedFutureTask<V>(runnable, result, ((Serial) runnable).priority());
            } else {
                return new PrioritisedFutureTask<V>(runnable, result, 0);
            }
        }

        public static <V> PrioritisedFutureTask<V> wrap(Callable<V> callable) {
            if (callable instanceof Serial) {
                return new PrioritisedFutureTask<V>(callable, ((Serial) callable).priority());
            } else {
                return new PrioritisedFutureTask<V>(callable, 0);
            }
        }

        @Override
        public long index() {
            return index;
        }

        @Override
        public int priority() {
            return priority;
        }
    }

    /**
     * Supplies a task's priority and serial name; a null serial means the task is never held back
     * by others.
     */
    public interface Serial {
        int priority();

        String serial();
    }

    /**
     * Inner class, so run() reaches the owning queue's serial state; as a FutureTask it also
     * carries the submit() result.
     */
    class RunnableWrapper extends FutureTask<Object> implements PrioritisedTask, Serial {
        final long index;
        final int priority;
        final String serial;

        public RunnableWrapper(Runnable runnable, Object result, int priority, String serial) {
            super(runnable, result);
            this.priority = priority;
            this.serial = serial;
            index = INDEX.incrementAndGet();
        }

        public RunnableWrapper(Callable<Object> callable, int priority, String serial) {
            super(callable);
            this.priority = priority;
            this.serial = serial;
            index = INDEX.incrementAndGet();
        }

        @Override
        public long index() {
            return index;
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public void run() {
            // A parked wrapper returns without running and stays unfinished until putBack requeues
            // it; the finally releases the serial whatever the outcome.
            if (lockBySerial(this)) {
                return;
            }
            try {
                super.run();
            } finally {
                putBack(serial);
            }
        }

        @Override
        public String serial() {
            return serial;
        }
    }

    /**
     * Thread that carries its group name as a tag, separately from its numbered name.
     */
    public static class TaggedThread extends Thread {
        private final String tag;

        public TaggedThread(Runnable runnable, String name, String tag) {
            super(runnable, name);
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * The two sort keys read by compare.
     */
    public interface PrioritisedTask extends Runnable {
        long index();

        int priority();
    }
}
