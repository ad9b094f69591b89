/*
 * Runs a tracker dispatch on messages with what 1 carrying the dispatch token, flagging the
 * Dispatcher singleton as dispatching around it, then reposts itself while a positive period
 * remains and the tracker is open.
 */
package com.google.tracking;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler implements Handler.Callback {
    final Tracker tracker;

    DispatchHandler(final Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        if (Tracker.DISPATCH_TOKEN.equals(msg.obj) && 1 == msg.what) {
            Dispatcher.getInstance().setDispatching(true);
            tracker.dispatch();
            Dispatcher.getInstance().setDispatching(false);
            // Schedule the next dispatch while a period is set
            if (tracker.dispatchPeriod > 0 && !tracker.closed) {
                // The period is in seconds, so a period of 30 gives a 30000 ms delay.
                tracker.handler.sendMessageDelayed(
                    tracker.handler.obtainMessage(1, Tracker.DISPATCH_TOKEN),
                    1000 * tracker.dispatchPeriod);
            }
        }
        // Returning true for every message means the Handler never falls back to its own
        // handleMessage.
        return true;
    }
}
