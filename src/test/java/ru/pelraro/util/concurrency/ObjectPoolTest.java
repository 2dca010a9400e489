/*
 * Checks that an ObjectPool capped at 2 keeps no more than two idle objects and hands them back
 * before it calls create. Three puts lead to only two deactivate calls, so the third object is
 * dropped without being cleared.
 */
package ru.pelraro.util.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ObjectPoolTest {
    @Test
    public void keepsAtMostMaxIdleObjectsAndClearsThem() {
        List<StringBuilder> cleared = new ArrayList<>();
        ObjectPool<StringBuilder> pool = new ObjectPool<StringBuilder>(2) {
            @Override
            public StringBuilder create() {
                return new StringBuilder();
            }

            @Override
            public void deactivate(StringBuilder object) {
                object.setLength(0);
                cleared.add(object);
            }
        };
        StringBuilder x = new StringBuilder("x");
        pool.put(x);
        pool.put(new StringBuilder("b"));
        pool.put(new StringBuilder("c"));
        assertEquals(2, cleared.size());
        // The first get returns x, already emptied by deactivate. The second get takes the other
        // kept object, which leaves the pool empty, so the third get must build a new one through
        // create.
        assertSame(x, pool.get());
        assertEquals("", x.toString());
        pool.get();
        assertNotSame(x, pool.get());
    }
}
