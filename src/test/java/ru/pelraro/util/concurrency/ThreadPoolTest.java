/*
 * Checks the ThreadPool singleton under Robolectric with App as the application. Each app pool
 * must run its work on its own tagged or named threads. bindAndroidAnnotations must route
 * BackgroundExecutor tasks by executor name. A scheduled task cancelled before its delay must
 * never run. BackgroundSparseExecutor must fold requests into one extra run. download must run its
 * read and write sides, interrupt the survivor and rethrow the first error. currentTag reports the
 * tag of the current thread, and the other tests compare against it.
 */
package ru.pelraro.util.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ThreadPoolTest {
    private static String currentTag() {
        Thread t = Thread.currentThread();
        // "untagged" marks threads that do not belong to a LockingBlockingQueue pool, which lets
        // the routing test tell a pool thread from a default one.
        return t instanceof LockingBlockingQueue.TaggedThread ? ((LockingBlockingQueue.TaggedThread) t).getTag() : "untagged";
    }

    @Test
    public void appPoolsRunTasksOnTheirOwnThreads() throws Exception {
        ThreadPool pool = ThreadPool.getInstance();
        assertEquals("NETWORK", pool.getNetworkThreads().submit(ThreadPoolTest::currentTag).get(5, TimeUnit.SECONDS));
        assertEquals("DAO", pool.getDatabaseTasksThread().submit(ThreadPoolTest::currentTag).get(5, TimeUnit.SECONDS));
        // The storage pool is checked only by its thread-name prefix, not by a tag.
        assertTrue(pool.getStorageTasksThread().submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS).startsWith("Storage-thread-"));
    }

    /**
     * Runs a BackgroundExecutor task under the given executor name and returns the tag of the
     * thread it ran on. The future carries the result back from the task's thread, and the wait on
     * it is bounded to 5 s.
     */
    private static String runBackground(String executor) throws Exception {
        CompletableFuture<String> ranOn = new CompletableFuture<>();
        BackgroundExecutor.execute(new BackgroundExecutor.Task(executor, null) {
            @Override
            public void execute() {
                ranOn.complete(currentTag());
            }
        });
        return ranOn.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void backgroundAnnotationTasksAreRoutedToThePoolOfTheirExecutorName() throws Exception {
        ThreadPool.getInstance().bindAndroidAnnotations();
        assertEquals("DAO", runBackground("DAO"));
        assertEquals("SHORT_TASK", runBackground("SHORT_TASK"));
        // A name with no bound pool lands on a thread without a tag.
        assertEquals("untagged", runBackground("OTHER"));
    }

    @Test
    public void aScheduledTaskCancelledBeforeItsDelayNeverRuns() throws Exception {
        ThreadPool pool = ThreadPool.getInstance();
        AtomicBoolean ran = new AtomicBoolean();
        Runnable task = () -> ran.set(true);
        CountDownLatch later = new CountDownLatch(1);
        // The cancelled task is due after 1000 ms. The marker is due at 1100 ms, so once the
        // marker has fired, the first task's delay has long passed; ran staying false means the
        // cancel held.
        pool.scheduleTask(task, 1000);
        assertTrue(pool.cancelScheduledTask(task));
        pool.scheduleTask(later::countDown, 1100);
        assertTrue(later.await(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
    }

    @Test
    public void requestsDuringARunAndItsDelayFoldIntoOneMoreRun() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // The executor is built with a 200 ms delay, one thread and a body that counts its runs
        // and then takes 50 ms.
        BackgroundSparseExecutor sparse = new BackgroundSparseExecutor(200, Executors.newSingleThreadExecutor(), () -> {
            runs.incrementAndGet();
            LockingBlockingQueueTest.sleep(50);
        });
        // Only the first request starts a run. The two that follow arrive while it is busy and
        // return false, so they are folded. The expected total is 2: the first run plus one more
        // that covers both folded requests.
        assertTrue(sparse.execute());
        assertFalse(sparse.execute());
        assertFalse(sparse.execute());
        long end = System.currentTimeMillis() + 5000;
        while (runs.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra 500 ms is more than the 200 ms delay plus the 50 ms run, so a stray third run
        // would be counted before the check.
        Thread.sleep(500);
        assertEquals(2, runs.get());
    }

    @Test
    public void downloadInterruptsTheOtherSideAndRethrowsTheFirstError() {
        IllegalStateException readError = new IllegalStateException("read failed");
        AtomicBoolean writeInterrupted = new AtomicBoolean();
        CountDownLatch writing = new CountDownLatch(1);
        try {
            // read waits until write has started and then throws. write would sleep for 5 s, so
            // download must interrupt it. assertSame shows that the exact read exception comes out
            // of download, not a wrapper.
            ThreadPool.download(new ThreadPool.ReadWriteTask() {
                @Override
                public void read() {
                    LockingBlockingQueueTest.await(writing);
                    throw readError;
                }

                @Override
                public void write() {
                    writing.countDown();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        writeInterrupted.set(true);
                    }
                }
            });
            // This line is reached only if download returns without throwing.
            fail();
        } catch (IllegalStateException e) {
            assertSame(readError, e);
        }
        // This check passes only if write had already seen its interrupt by the time download
        // threw.
        assertTrue(writeInterrupted.get());
    }
}
