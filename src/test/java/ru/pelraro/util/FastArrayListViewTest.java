/*
 * FastArrayListView is a List adapter over a FastArrayList, and every add, set, remove and addAll
 * made through it must show up in the backing's size and contents.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FastArrayListViewTest {
    @Test
    public void listViewWritesThroughToTheFastList() {
        FastArrayList<String> backing = new FastArrayList<>();
        List<String> list = new FastArrayListView<>(backing);
        list.add("a");
        list.add("b");
        list.add(1, "x");
        // set returns the element it replaced, and remove by index returns the element it removed.
        assertEquals("x", list.set(1, "y"));
        assertEquals("y", list.remove(1));
        list.addAll(Arrays.asList("c", "d"));
        assertEquals(4, backing.size);
        assertEquals(Arrays.asList("a", "b", "c", "d"), Arrays.asList(list.get(0), list.get(1), list.get(2), list.get(3)));
        list.addAll(0, Arrays.asList("z"));
        assertEquals(0, list.indexOf("z"));
        // A String argument selects remove by object, which removes "z" by value, not by position.
        list.remove("z");
        assertEquals(-1, list.indexOf("z"));
    }
}
