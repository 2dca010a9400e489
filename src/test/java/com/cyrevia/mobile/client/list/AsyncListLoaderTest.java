/*
 * Drives AsyncListLoader with an executor that runs each task on the calling thread. fillData
 * therefore runs inside start or invalidate, and only the delivery to the main looper waits until
 * the looper is idled. fills and changes count the two callbacks.
 */
package com.cyrevia.mobile.client.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.common.base.Predicate;

import java.util.Arrays;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.util.FastArrayList;

@RunWith(RobolectricTestRunner.class)
public class AsyncListLoaderTest {
    int fills, changes;

    /**
     * The inline executor makes fetches synchronous, which keeps the counts deterministic.
     */
    final AsyncListLoader<String> loader = new AsyncListLoader<String>(new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }) {
        @Override
        protected void fillData(FastArrayList<String> list) {
            fills++;
            list.addAllItems(Arrays.asList("ann", "bob", "al"));
        }

        @Override
        protected void onDataChanged() {
            changes++;
        }
    };

    @Test
    public void invalidationsDuringALoadCauseOneRefetch() {
        loader.setFilter(new Predicate<String>() {
            @Override
            public boolean apply(String name) {
                return name.startsWith("a");
            }
        });
        loader.start();
        // Two invalidations before the result is delivered merge into one refetch: 2 fills in all,
        // and one onDataChanged.
        loader.invalidate();
        loader.invalidate();
        ShadowLooper.idleMainLooper();

        assertEquals(2, fills);
        assertEquals(1, changes);
        // The filter keeps the "a" names in fill order and drops "bob".
        assertEquals(Arrays.asList("ann", "al"), loader.result.items);
    }

    @Test
    public void clearingTheFilterDuringALoadLeavesTheListUnloaded() {
        loader.setFilter(name -> true);
        loader.start();
        // Clearing the filter before delivery leaves loaded false, yet onDataChanged still fires
        // once.
        loader.setFilter(null);
        ShadowLooper.idleMainLooper();

        assertFalse(loader.loaded);
        assertEquals(1, changes);
    }
}
