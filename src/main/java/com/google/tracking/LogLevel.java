/*
 * Logger thresholds, ordered from VERBOSE, the lowest, to ERROR.
 */
package com.google.tracking;

public enum LogLevel {
    VERBOSE, INFO, WARNING, ERROR
}
