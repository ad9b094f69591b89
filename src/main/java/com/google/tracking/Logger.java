/*
 * Logging interface with one method per level and a settable threshold level.
 */
package com.google.tracking;

interface Logger {
    void verbose(String msg);

    void info(String msg);

    void warning(String msg);

    void error(String msg);

    void setLevel(LogLevel logLevel);

    LogLevel getLevel();
}
