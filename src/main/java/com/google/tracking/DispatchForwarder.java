/*
 * Relays dispatch-state changes to the tracker, passing the tracker's current connected flag back
 * unchanged.
 */
package com.google.tracking;

final class DispatchForwarder implements DispatchListener {
    final Tracker tracker;

    DispatchForwarder(final Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void dispatchChanged(boolean dispatching) {
        tracker.updateDispatch(dispatching, tracker.connected);
    }
}
