/*
 * Stand-in for the date library's formatter factory (no registry serves it), handing the work on
 * to joda-time.
 */
package org.a.a.d;

public final class a {
    public static c a(String pattern) {
        return new c(pattern);
    }
}
