/*
 * Covers the list data-source wrappers over a fixed ListDataSource. PlaceholderDataSource pads a
 * grid's last row. ToggleableDataSource hides its items and tells its listeners.
 * AutoVisibilityDataSource follows a VisibilityNotifier only while attached. Each test attaches a
 * section before expecting events to affect it.
 */
package com.cyrevia.mobile.client.list;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.pelraro.util.FastArrayList;

public class DataSourcesTest {
    /**
     * Reports a fixed list unchanged; Arrays.asList gives a fixed-size list.
     */
    static final class ListDataSource extends BaseDataSource<String> {
        final List<String> items;

        ListDataSource(String... items) {
            this.items = Arrays.asList(items);
        }

        @Override
        public void copyItemsTo(FastArrayList<? super String> list) {
            list.addAllItems(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * Counts invalidations only; other callbacks keep the adapter's behaviour.
     */
    static final class CountingListener extends ItemListenerAdapter<Object> {
        int invalidated;

        @Override
        public void onInvalidated() {
            invalidated++;
        }
    }

    @Test
    public void placeholdersPadTheLastGridRow() {
        ListDataSource source = new ListDataSource("a", "b", "c", "d", "e", "f", "g");
        // Seven items in rows of 3 leave one item in the last row, so 2 placeholders fill the grid
        // to 9.
        PlaceholderDataSource<String> placeholders = new PlaceholderDataSource<>(source, 3);
        assertEquals(2, placeholders.getItemCount());
        // The placeholder at position 1 has id 1.
        assertEquals(1, placeholders.getItemId(placeholders.getItem(1)));

        FastArrayList<Object> grid = new FastArrayList<>();
        // Source items are copied first and the placeholders appended, giving a to g, then two
        // PlaceholderItem objects at 7 and 8.
        source.copyItemsTo(grid);
        placeholders.copyItemsTo(grid);
        assertEquals(9, grid.size);
        assertEquals("a", grid.get(0));
        assertEquals(PlaceholderItem.class, grid.get(8).getClass());
    }

    @Test
    public void hiddenSourceReportsNoItemsAndInvalidatesOnce() {
        ToggleableDataSource<String> section = new ToggleableDataSource<>(new ListDataSource("1", "2", "3", "4", "5"));
        CountingListener listener = new CountingListener();
        section.addListener(listener);
        section.attach();

        section.hide();
        // A second hide changes nothing and sends no second invalidation.
        section.hide();
        assertEquals(0, section.getItemCount());
        assertEquals(1, listener.invalidated);

        // Showing brings back all five items and invalidates once more.
        section.show();
        assertEquals(5, section.getItemCount());
        assertEquals(2, listener.invalidated);
    }

    @Test
    public void visibilityNotifierDrivesTheSectionWhileAttached() {
        VisibilityNotifier notifier = new VisibilityNotifier();
        AutoVisibilityDataSource<String> section = new AutoVisibilityDataSource<>(new ListDataSource("x"), notifier);
        section.attach();
        notifier.listeners.broadcast().onHide();
        assertEquals(0, section.getItemCount());
        // After detach the notifier's onShow no longer reaches the section, so it stays empty.
        section.detach();
        notifier.listeners.broadcast().onShow();
        assertEquals(0, section.getItemCount());
    }
}
