/*
 * Checks relative-time and day labels in the default locale and time zone. It also checks that
 * formatting a time from today takes the lock of the shared time-of-day format.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DateTimeUtilsTest {
    @Test
    public void relativeAndDayLabels() {
        long now = System.currentTimeMillis();
        // 30 s ago reads as "just now"; 150 s ago is 2.5 minutes and reads "2 minutes ago".
        assertEquals("just now", DateTimeUtils.formatRelativeTime(now - 30_000, false).toString());
        assertEquals("2 minutes ago", DateTimeUtils.formatRelativeTime(now - 150_000, false).toString());
        assertEquals("Today", DateTimeUtils.getDayLabel(now));
        // Three days back has no day label, so the result is null.
        assertNull(DateTimeUtils.getDayLabel(now - 3 * 86_400_000L));
        Calendar ten = Calendar.getInstance();
        ten.set(2020, Calendar.JUNE, 1, 10, 0);
        assertTrue(DateTimeUtils.isSameDay(ten.getTimeInMillis(), ten.getTimeInMillis() + 3_600_000));
        // The replace accepts either a 24-hour or a 12-hour clock.
        assertEquals("10:00", DateTimeUtils.getTimeOfDayFormat().format(ten.getTimeInMillis()).replace("10:00 AM", "10:00"));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Midnight today must not be labelled "yesterday".
        assertEquals(false, "yesterday".equals(DateTimeUtils.formatRelativeTime(midnight.getTimeInMillis(), false).toString()));
    }

    @Test
    public void todaysTimeIsFormattedUnderTheSharedTimeFormatsLock() throws Exception {
        // The main thread holds the format's monitor while the other thread formats the current
        // time. The spin waits until that thread blocks or ends; BLOCKED proves it waits on that
        // same object. The join follows the release.
        Thread formatting = new Thread(() -> DateTimeUtils.formatRelativeTime(System.currentTimeMillis(), true));
        synchronized (DateTimeUtils.getTimeOfDayFormat()) {
            formatting.start();
            while (formatting.getState() != Thread.State.BLOCKED && formatting.getState() != Thread.State.TERMINATED) {
                Thread.yield();
            }
            assertEquals(Thread.State.BLOCKED, formatting.getState());
        }
        formatting.join();
    }
}
