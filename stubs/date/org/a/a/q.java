/*
 * Stand-in for the date library's local date (no registry serves it): only the members the widget
 * calls, handing the work on to joda-time.
 */
package org.a.a;

import org.joda.time.LocalDate;

public final class q {
    private final LocalDate value;

    // Today
    public q() {
        this(new LocalDate());
    }

    private q(LocalDate value) {
        this.value = value;
    }

    // The next day
    public q c() {
        return new q(value.plusDays(1));
    }

    public int d() {
        return value.getMonthOfYear();
    }

    public int e() {
        return value.getDayOfMonth();
    }

    // The date as text in the given pattern
    public String a(String pattern) {
        return value.toString(pattern);
    }
}
