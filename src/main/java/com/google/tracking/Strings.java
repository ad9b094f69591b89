/*
 * Appends a positive index to a prefix, e.g. ("&cd", 6) gives "&cd6"; an index of 0 or less logs
 * and returns "".
 */
package com.google.tracking;

public final class Strings {
    public static String formatIndexed(final String prefix, final int index) {
        if (index <= 0) {
            ErrorLog.log("index out of range for " + prefix + " (" + index + ")");
            return "";
        } else {
            return prefix + index;
        }
    }
}
