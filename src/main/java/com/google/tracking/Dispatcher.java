/*
 * A process-wide singleton that holds at most one listener. setDispatching passes each start or
 * end flag to that listener and does nothing while none is set. Each setListener call replaces the
 * previous listener.
 */
package com.google.tracking;

// Tells its listener when a dispatch starts and ends
final class Dispatcher {
    private static Dispatcher instance;
    private DispatchListener listener;

    static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    final synchronized void setListener(final DispatchListener listener) {
        this.listener = listener;
    }

    final synchronized void setDispatching(final boolean dispatching) {
        if (listener != null) {
            listener.dispatchChanged(dispatching);
        }
    }
}
