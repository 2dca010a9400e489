/*
 * Wraps a DateFormat so that formatting and time-zone changes from many threads are serialized on
 * the wrapper.
 */
package com.cyrevia.mobile.format;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A DateFormat shared between threads: each use and each change of its time zone holds the
 * wrapper's lock, as DateFormat itself keeps mutable state.
 */
public final class TimeZoneFormat {
    private final DateFormat format;

    public TimeZoneFormat(DateFormat format) {
        this.format = format;
    }

    /**
     * It locks the same monitor as format, so a zone change never lands in the middle of a
     * formatting call.
     */
    public synchronized void setTimeZone(TimeZone timeZone) {
        format.setTimeZone(timeZone);
    }

    /**
     * Each call wraps the milliseconds in a new Date and formats it in the zone set most recently.
     */
    public synchronized String format(long timeMillis) {
        return format.format(new Date(timeMillis));
    }
}
