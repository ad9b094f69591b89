/*
 * Callback through which Dispatcher reports a dispatch starting or ending.
 */
package com.google.tracking;

interface DispatchListener {
    void dispatchChanged(boolean dispatching);
}
