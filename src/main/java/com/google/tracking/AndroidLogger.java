/*
 * Writes messages to the Android log under the tag "GAV3", each prefixed with the current thread's
 * toString, and drops any message whose level ranks below the stored threshold.
 */
package com.google.tracking;

import android.util.Log;

final class AndroidLogger implements Logger {

    /**
     * Starts at INFO, so verbose output is silent until setLevel lowers the threshold.
     */
    private LogLevel level = LogLevel.INFO;

    @Override
    public final void verbose(final String msg) {
        // Passes only when the threshold's ordinal is at or below VERBOSE's, so any level declared
        // later in LogLevel suppresses it.
        if (level.ordinal() <= LogLevel.VERBOSE.ordinal()) {
            Log.v("GAV3", formatMessage(msg));
        }
    }

    @Override
    public final void info(final String msg) {
        if (level.ordinal() <= LogLevel.INFO.ordinal()) {
            Log.i("GAV3", formatMessage(msg));
        }
    }

    @Override
    public final void warning(final String msg) {
        if (level.ordinal() <= LogLevel.WARNING.ordinal()) {
            Log.w("GAV3", formatMessage(msg));
        }
    }

    @Override
    public final void error(final String msg) {
        if (level.ordinal() <= LogLevel.ERROR.ordinal()) {
            Log.e("GAV3", formatMessage(msg));
        }
    }

    @Override
    public final void setLevel(final LogLevel logLevel) {
        this.level = logLevel;
    }

    @Override
    public final LogLevel getLevel() {
        return level;
    }

    // Prefixes the message with the current thread
    private static String formatMessage(String msg) {
        return Thread.currentThread().toString() + ": " + msg;
    }
}
