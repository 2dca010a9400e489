/*
 * Runs Task subclasses on a fresh SHORT_TASK pool and checks which lifecycle callbacks fire, in
 * what order and on which thread. Recording logs each callback into calls. Its background step
 * logs the name of the thread it runs on, and onSuccessUi logs whether it ran on the main looper.
 * runOnShortTaskPool first waits for the pooled part to finish and then drains the main looper,
 * because the UI callbacks are posted there and run only when it idles.
 */
package ru.pelraro.util.concurrency;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    static class Recording extends Task {
        final List<String> calls = new ArrayList<>();
        final RuntimeException failure;

        Recording(RuntimeException failure) {
            this.failure = failure;
        }

        @Override
        protected void onExecuteBackground() {
            // The expected name is SHORT_TASK-1, which holds because every run builds a new pool
            // and its first worker takes the task.
            calls.add("exec:" + Thread.currentThread().getName());
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        protected void onSuccessUi() {
            // Logging a different entry off the main looper makes a callback on the wrong thread
            // show up as a mismatch in the expected list.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "successUi" : "successUi off the UI thread");
        }

        @Override
        protected void onFailUi(Throwable throwable) {
            calls.add("failUi:" + throwable.getMessage());
        }

        @Override
        protected void onCancelUi() {
            calls.add("cancelUi");
        }

        @Override
        protected void onEndUi() {
            calls.add("endUi");
        }
    }

    private static List<String> runOnShortTaskPool(Task task) throws Exception {
        // The failure test expects this get to return normally, so Task must catch the exception
        // from onExecuteBackground itself and route it to onFailUi.
        LockingBlockingQueue.executor("SHORT_TASK", 3).submit(task).get(5, TimeUnit.SECONDS);
        // Running every posted callback here makes the UI entries appear in the list before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Recording) task).calls;
    }

    @Test
    public void successPostsOnlyTheSuccessAndEndCallbacksToTheUiThread() throws Exception {
        assertEquals(Arrays.asList("exec:SHORT_TASK-1", "successUi", "endUi"), runOnShortTaskPool(new Recording(null)));
    }

    @Test
    public void failureGoesToFailUi() throws Exception {
        assertEquals(Arrays.asList("exec:SHORT_TASK-1", "failUi:boom", "endUi"), runOnShortTaskPool(new Recording(new IllegalStateException("boom"))));
    }

    @Test
    public void canceledTaskSkipsTheWorkAndGetsCancelUi() throws Exception {
        Recording task = new Recording(null);
        // The task is cancelled before it is submitted, and the expected list has no exec entry,
        // so the background work is skipped entirely.
        task.cancel();
        assertEquals(Arrays.asList("cancelUi", "endUi"), runOnShortTaskPool(task));
    }
}
