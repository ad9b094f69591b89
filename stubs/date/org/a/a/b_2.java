/*
 * Stand-in for the date library that the widget's code names under short names and that no
 * registry serves: only the members the widget calls, handing the work on to joda-time.
 * A b_2 is a date at the start of its day in a time zone.
 */
package org.a.a;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public final class b_2 {
    private final DateTime value;

    // Today
    public b_2() {
        this(new LocalDate().toDateTimeAtStartOfDay());
    }

    public b_2(int year, int month, int day, DateTimeZone zone) {
        this(new LocalDate(year, month, day).toDateTimeAtStartOfDay(zone));
    }

    private b_2(DateTime value) {
        this.value = value;
    }

    // Milliseconds since the epoch
    public long a() {
        return value.getMillis();
    }

    // The next day
    public b_2 a_() {
        return new b_2(value.toLocalDate().plusDays(1).toDateTimeAtStartOfDay(value.getZone()));
    }

    public int c() {
        return value.getYear();
    }

    public int e() {
        return value.getMonthOfYear();
    }

    public int g() {
        return value.getDayOfMonth();
    }

    // Day of week, Sunday = 1 ... Saturday = 7
    public int h() {
        return value.getDayOfWeek() % 7 + 1;
    }

    public int getWeekNumber() {
        return value.getWeekOfWeekyear();
    }

    public DateTimeZone i() {
        return value.getZone();
    }

    // Parses a date with the given formatter
    public static b_2 a(String text, org.a.a.d.c formatter) {
        return new b_2(formatter.parse(text).toDateTimeAtStartOfDay());
    }
}
