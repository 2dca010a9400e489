/*
 * Turns timestamps into the labels shown for contacts and chat messages: relative times, chat date
 * headers with an optional weekday or year, and capitalised "today"/"yesterday" labels. The static
 * initializer builds the shared formats once. The three wrapped formats take their zone from
 * updateTimeZone, and ThreadLocal instances cover the recent and older date patterns. Calendar
 * objects are borrowed from calendarPool and returned in finally blocks, so each get is matched by
 * a put. formatRelativeTime reads the system 12/24-hour setting on every call, while
 * timeOfDayFormat keeps the format chosen at class load.
 */
package ru.pelraro.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.cyrevia.mobile.format.TimeZoneFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.util.concurrency.ObjectPool;

public final class DateTimeUtils
{

	/**
	 * Reassigned by initFormats, and volatile so other threads see the new instances.
	 * timeOfDayFormat was built from the instance current at class load, and replacing these
	 * fields does not rebuild it.
	 */
	private static volatile DateFormat timeFormat12;
	private static volatile DateFormat timeFormat24;

	/**
	 * The zone of these three wrapped formats is changed only by updateTimeZone.
	 */
	private static final TimeZoneFormat dayMonthFormat;
	private static final TimeZoneFormat timeOfDayFormat;
	private static final TimeZoneFormat dateKeyFormat;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread builds its own instance on its first
	 * get.
	 */
	private static final ThreadLocal<DateFormat> recentDateFormat;
	private static final ThreadLocal<DateFormat> olderDateFormat;

	/**
	 * Pool of reusable calendars; create builds a new one in the default zone and locale whenever
	 * the pool needs one.
	 */
	private static ObjectPool<Calendar> calendarPool;

	static
	{
		// Must run before pickTimeFormat on the line that builds timeOfDayFormat; otherwise that
		// call would return a null field.
		initFormats();
		calendarPool = new ObjectPool<Calendar>(4)
		{
			@Override
			public Calendar create()
			{
				return Calendar.getInstance();
			}
		};

		dayMonthFormat = new TimeZoneFormat(new SimpleDateFormat("d MMMM", Locale.getDefault()));
		timeOfDayFormat = new TimeZoneFormat(pickTimeFormat());
		dateKeyFormat = new TimeZoneFormat(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()));
		recentDateFormat = new ThreadLocal<DateFormat>()
		{
			@Override
			protected DateFormat initialValue()
			{
				// The pattern comes from a string resource, so it is localised. The App instance
				// must be available the first time each thread uses it.
				return new SimpleDateFormat(App.getInstance().getString(R.string.date_format_recent),
						Locale.getDefault());
			}
		};
		olderDateFormat = new ThreadLocal<DateFormat>()
		{
			@Override
			protected DateFormat initialValue()
			{
				// Built from the default locale as it is when a thread first uses it.
				return DateFormat.getDateInstance(DateFormat.SHORT);
			}
		};
	}

	public static TimeZoneFormat getTimeOfDayFormat()
	{
		return timeOfDayFormat;
	}

	public static TimeZoneFormat getDayMonthFormat()
	{
		return dayMonthFormat;
	}

	/**
	 * Only the three wrapped formats get the current default zone; the ThreadLocal formats and the
	 * raw 12/24-hour formats are not touched here.
	 */
	public static void updateTimeZone()
	{
		synchronized (DateTimeUtils.class)
		{
			final TimeZone timeZone = TimeZone.getDefault();
			dayMonthFormat.setTimeZone(timeZone);
			timeOfDayFormat.setTimeZone(timeZone);
			dateKeyFormat.setTimeZone(timeZone);
		}
	}

	public static void initFormats()
	{
		// The 12-hour pattern uses the English locale, so its AM/PM marker is English, while the
		// 24-hour pattern follows the default locale.
		timeFormat12 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
		timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
	}

	private static DateFormat pickTimeFormat()
	{
		// Read on every call, so a change to the system setting shows up in formatRelativeTime
		// without a restart.
		if (android.text.format.DateFormat.is24HourFormat(App.getInstance()))
		{
			return timeFormat24;
		}
		else
		{
			return timeFormat12;
		}
	}

	/**
	 * Checks run in order: up to 60 s ago gives "just now", under 5 minutes gives "N minutes ago",
	 * from local midnight on gives a clock time, within 24 h before midnight gives "yesterday",
	 * within six months gives the recent format, otherwise the short date. forceFullFormat skips
	 * the "just now", minutes and "yesterday" steps.
	 */
	public static CharSequence formatRelativeTime(long timeMillis, boolean forceFullFormat)
	{
		long now = System.currentTimeMillis();

		final Resources resources = App.getInstance().getResources();
		// Exactly 60000 ms still counts as "just now", and so does any future time, because the
		// difference is negative.
		if (!forceFullFormat && now - timeMillis <= 60000L)
		{
			return resources.getString(R.string.contact_just_now);
		}
		else if (!forceFullFormat && now - timeMillis < 5 * 60000L)
		{
			// The elapsed time is above 60 s and below 300 s, so minutes runs from 1 to 4; for
			// example, 200000 ms gives 200000/1000/60 = 3.
			int minutes = (int) ((now - timeMillis) / 1000 / 60);
			return App.getInstance().getResources().getQuantityString(R.plurals.contact_minutes_ago_format,
					minutes, minutes);
		}

		// Local midnight of the current day, computed in the pooled calendar's zone.
		long today = startOfDay(now);

		// With forceFullFormat, a future timestamp also reaches this branch and is shown as a
		// clock time.
		if (timeMillis >= today)
		{
			// The time formats are shared; timeOfDayFormat wraps one of them and locks itself for
			// each use and time zone change, so the same lock guards this use.
			synchronized (timeOfDayFormat)
			{
				return pickTimeFormat().format(new Date(timeMillis));
			}
		}
		else if ((!forceFullFormat && today - timeMillis < 86400000))
		{
			// Covers timestamps from 24 h before today's midnight up to just before it.
			return resources.getString(R.string.contact_yesterday);
		}

		// Example: now is 10 Aug and the time is 11 Feb. Adding six months gives 11 Aug, which is
		// after now, so the recent format is used.
		if (isWithinSixMonths(now, timeMillis))
		{
			return recentDateFormat.get().format(new Date(timeMillis));
		}

		return olderDateFormat.get().format(new Date(timeMillis));
	}

	/**
	 * Today gives the "today" template with HH:mm. One day back gives "yesterday", two to six days
	 * back give an abbreviated weekday, and older dates give "d MMM". When the year differs or the
	 * date is in the future, the short template with the year replaces the time.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatChatDate(final long dateUtc)
	{
		final Calendar now = calendarPool.get();
		now.setTimeInMillis(System.currentTimeMillis());
		final Calendar then = calendarPool.get();
		then.setTimeInMillis(dateUtc);
		try
		{
			boolean needYear = (now.get(Calendar.YEAR) != then.get(Calendar.YEAR));

			String weekDay = null;
			boolean isToday = false;
			// A future date always gets the year and never a weekday, so weekDay stays null and "d
			// MMM" is used.
			if (now.before(then))
			{
				needYear = true;
			}
			else
			{
				final Calendar nowDate = calendarPool.get();
				nowDate.setTimeInMillis(now.getTimeInMillis());
				nowDate.set(Calendar.AM_PM, 0);
				nowDate.set(Calendar.HOUR_OF_DAY, 0);
				nowDate.set(Calendar.MINUTE, 0);
				nowDate.set(Calendar.SECOND, 0);
				nowDate.set(Calendar.MILLISECOND, 0);

				final Calendar thenDate = calendarPool.get();
				thenDate.setTimeInMillis(then.getTimeInMillis());
				thenDate.set(Calendar.AM_PM, 0);
				thenDate.set(Calendar.HOUR_OF_DAY, 0);
				thenDate.set(Calendar.MINUTE, 0);
				thenDate.set(Calendar.SECOND, 0);
				thenDate.set(Calendar.MILLISECOND, 0);
				try
				{
					// Each midnight has its zone offset added, so the subtraction is in
					// local-calendar milliseconds and always a whole number of days. Midnights two
					// local days apart give 2*86400000/86400000 = 2, even across a DST change.
					final long daysBetween = ((nowDate.getTimeInMillis() +
							nowDate.getTimeZone().getOffset(nowDate.getTimeInMillis())) -
							(thenDate.getTimeInMillis() +
									thenDate.getTimeZone().getOffset(thenDate.getTimeInMillis()))) / (24 * 3600 * 1000);
					if (daysBetween == 0)
					{
						weekDay = App.getInstance().getString(R.string.chat_message_date_today);
						isToday = true;
					}
					else if (daysBetween == 1)
					{
						weekDay = App.getInstance().getString(R.string.chat_message_date_yesterday);
					}
					else if (daysBetween < 7)
					{
						// Reached for 2 to 6 days back; the weekday abbreviation uses the default
						// locale.
						weekDay = new SimpleDateFormat("EEE").format(new Date(dateUtc));
					}
				}
				finally
				{
					// Returns the two extra calendars even if a resource lookup throws.
					calendarPool.put(thenDate);
					calendarPool.put(nowDate);
				}
			}

			// A date within the week can still need the year: 30 Dec viewed on 2 Jan is 3 days
			// back, so its weekday is shown with the year.
			if (needYear)
			{
				return String.format(App.getInstance().getString(R.string.chat_message_date_short),
						weekDay != null ? weekDay : new SimpleDateFormat("d MMM").format(new Date(dateUtc)),
						String.valueOf(then.get(Calendar.YEAR)));
			}
			else
			{
				// Always 24-hour here, whatever the system setting.
				String time = new SimpleDateFormat("HH:mm").format(new Date(dateUtc));
				if (isToday)
				{
					return String.format(App.getInstance().getString(R.string.chat_message_date_format_today), time);
				}
				else
				{
					// The middle format argument is passed as an empty string.
					return String.format(App.getInstance().getString(R.string.chat_message_date_format_other_day),
							weekDay != null ? weekDay : new SimpleDateFormat("d MMM").format(new Date(dateUtc)),
							"", time);
				}
			}

		}
		finally
		{
			calendarPool.put(then);
			calendarPool.put(now);
		}
	}

	/**
	 * Returns "today" or "yesterday" with its first letter upper-cased, and null for any other
	 * day, including future dates, which give a negative daysBetween.
	 */
	public static String getDayLabel(final long dateUtc)
	{
		final Calendar now = calendarPool.get();
		now.setTimeInMillis(System.currentTimeMillis());
		now.set(Calendar.AM_PM, 0);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		final Calendar then = calendarPool.get();
		then.setTimeInMillis(dateUtc);
		then.set(Calendar.AM_PM, 0);
		then.set(Calendar.HOUR_OF_DAY, 0);
		then.set(Calendar.MINUTE, 0);
		then.set(Calendar.SECOND, 0);
		then.set(Calendar.MILLISECOND, 0);
		try
		{
			final long daysBetween = ((now.getTimeInMillis() + now.getTimeZone().getOffset(now.getTimeInMillis())) -
					(then.getTimeInMillis() + then.getTimeZone().getOffset(then.getTimeInMillis()))) / (24 * 3600 * 1000);
			String weekDay = null;
			if (daysBetween == 0)
			{
				weekDay = App.getInstance().getString(R.string.chat_message_date_today);
			}
			else if (daysBetween == 1)
			{
				weekDay = App.getInstance().getString(R.string.chat_message_date_yesterday);
			}
			if (weekDay != null)
			{
				final Locale locale = AppUtils.getLocale();
				return weekDay.substring(0, 1).toUpperCase(locale) + weekDay.substring(1, weekDay.length());
			}

		}
		finally
		{
			calendarPool.put(then);
			calendarPool.put(now);
		}
		return null;
	}

	/**
	 * Local midnight, in the calendar's zone, of the given instant.
	 */
	private static long startOfDay(long timeMillis)
	{
		final Calendar calendar = calendarPool.get();
		try
		{
			calendar.setTimeInMillis(timeMillis);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTimeInMillis();
		}
		finally
		{
			calendarPool.put(calendar);
		}
	}

	public static boolean isSameDay(long a, long b)
	{
		// Compares yyyyMMdd strings in dateKeyFormat's zone, so 23:59 and 00:01 on the next day
		// are different days.
		return dateKeyFormat.format(a).equals(dateKeyFormat.format(b));
	}

	private static boolean isWithinSixMonths(long now, long then)
	{
		final Calendar nowCalendar = calendarPool.get();
		final Calendar thenCalendar = calendarPool.get();
		try
		{
			nowCalendar.setTimeInMillis(now);
			thenCalendar.setTimeInMillis(then);
			// Calendar clamps to the month end, so 31 Aug plus six months becomes the last day of
			// February; the check is strict after.
			thenCalendar.add(Calendar.MONTH, 6);
			return thenCalendar.after(nowCalendar);
		}
		finally
		{
			calendarPool.put(nowCalendar);
			calendarPool.put(thenCalendar);
		}
	}
}
