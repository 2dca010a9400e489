/*
 * Checks the thread pools built by LockingBlockingQueue.executor in two ways. Jobs that share a
 * serial must never run at the same time, even on a pool with several threads, and the worker
 * threads must carry the pool's tag. On a pool with one thread, queued jobs must run in ascending
 * priority value. Job packs a priority, a serial and a body into the Serial interface that the
 * queue reads. The static sleep and await helpers turn interruption into an unchecked exception so
 * lambdas can call them, and ThreadPoolTest reuses both.
 */
package ru.pelraro.util.concurrency;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LockingBlockingQueueTest {
    static class Job implements Runnable, LockingBlockingQueue.Serial {
        final int priority;
        final String serial;
        final Runnable body;

        Job(int priority, String serial, Runnable body) {
            this.priority = priority;
            this.serial = serial;
            this.body = body;
        }

        @Override
        public void run() {
            body.run();
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public String serial() {
            return serial;
        }
    }

    @Test
    public void tasksOfOneSerialNeverOverlapOnAPool() throws Exception {
        ThreadPoolExecutor pool = LockingBlockingQueue.executor("NETWORK", 3);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(6);
        for (int i = 0; i < 6; i++) {
            pool.execute(new Job(0, "SER", () -> {
                // accumulateAndGet with Math::max keeps the highest number of bodies in flight at
                // once, so any overlap of two SER jobs on the three threads leaves a peak above 1.
                maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                // The 20 ms pause widens the window in which a second job with the same serial
                // would be caught running alongside this one.
                sleep(20);
                running.decrementAndGet();
                // If this cast or assertion throws, the countDown below is skipped, the await then
                // times out and the test fails at the await check instead.
                assertEquals("NETWORK", ((LockingBlockingQueue.TaggedThread) Thread.currentThread()).getTag());
                done.countDown();
            }));
        }
        // Six jobs run one after another at about 20 ms each take roughly 120 ms, well inside the
        // 5 s bound.
        assertEquals(true, done.await(5, TimeUnit.SECONDS));
        assertEquals(1, maxRunning.get());
        pool.shutdown();
    }

    @Test
    public void singleThreadRunsLowerPriorityValuesFirstAlsoWhenSubmitted() throws Exception {
        ThreadPoolExecutor dao = LockingBlockingQueue.executor("DAO", 1);
        CountDownLatch gate = new CountDownLatch(1);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        // This blocker holds the only thread, so all three jobs sit in the queue before any of
        // them starts; without it the job with priority 5 could start at once and the order would
        // come out 5, 1, 3.
        dao.execute(() -> await(gate));
        List<Future<?>> futures = new ArrayList<>();
        // The jobs go in as 5, 1, 3 through submit rather than execute, so the ordering must also
        // hold for whatever submit hands to the queue; the null serial puts no serial constraint
        // on them.
        for (int p : new int[] {5, 1, 3}) {
            futures.add(dao.submit(new Job(p, null, () -> order.add(p))));
        }
        gate.countDown();
        // get blocks until each body has run and rethrows its failure, so the order list is
        // complete when it is checked.
        for (Future<?> f : futures) {
            f.get(5, TimeUnit.SECONDS);
        }
        assertEquals(Arrays.asList(1, 3, 5), order);
        dao.shutdown();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
