/*
 * Sends messages to one shared AndroidLogger at error level.
 */
package com.google.tracking;

final class ErrorLog {
    private static final Logger LOGGER = new AndroidLogger();

    static void log(final String msg) {
        LOGGER.error(msg);
    }
}
