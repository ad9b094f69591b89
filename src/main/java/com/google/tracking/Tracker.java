/*
 * Stand-in for the analytics collection service: the service itself is not rebuilt here, so
 * dispatch() writes each queued hit to the log (tag GAV3) through the Logger instead of sending it.
 */
package com.google.tracking;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Queue of hits, dispatched periodically on the main looper and on demand
final class Tracker {
    static final String DISPATCH_TOKEN = "dispatch";

    // Seconds between periodic dispatches
    int dispatchPeriod = 1800;
    boolean closed = true;
    boolean connected = true;
    boolean dispatching;
    final Handler handler = new Handler(Looper.getMainLooper(), new DispatchHandler(this));
    private final Logger logger;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(final Logger logger) {
        this.logger = logger;
        Dispatcher.getInstance().setListener(new DispatchForwarder(this));
    }

    final synchronized void queue(final Map<String, String> hit) {
        hits.add(hit);
    }

    final synchronized void dispatch() {
        for (Map<String, String> hit : hits) {
            logger.info("Dispatching hit: " + hit);
        }
        hits.clear();
    }

    final void updateDispatch(final boolean dispatching, final boolean connected) {
        this.dispatching = dispatching;
        this.connected = connected;
    }

    // Starts the periodic dispatch unless it is already pending
    final void startDispatch() {
        closed = false;
        if (dispatchPeriod > 0 && !handler.hasMessages(1, DISPATCH_TOKEN)) {
            handler.sendMessageDelayed(handler.obtainMessage(1, DISPATCH_TOKEN), 1000 * dispatchPeriod);
        }
    }
}
