/*
 * Stand-in for the date library's formatter (no registry serves it), handing the work on to
 * joda-time; one-digit days and months parse too.
 */
package org.a.a.d;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class c {
    private final DateTimeFormatter formatter;

    c(String pattern) {
        formatter = DateTimeFormat.forPattern(pattern);
    }

    public LocalDate parse(String text) {
        return formatter.parseLocalDate(text);
    }
}
