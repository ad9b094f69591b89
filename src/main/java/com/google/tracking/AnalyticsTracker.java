package com.google.tracking;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics tracker: records screen, event and timing hits and dispatches them.
 */
public final class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private final Tracker tracker = new Tracker(new AndroidLogger());
    private String trackingId;
    private int startedActivities;

    public static synchronized AnalyticsTracker getInstance(final Context context) {
        if (instance == null) {
            Config.load(context);
            instance = new AnalyticsTracker();
            instance.trackingId = Config.getInstance().getTrackingId();
        }
        return instance;
    }

    // Records a screen hit for the activity and starts the periodic dispatch
    public final synchronized void startTracking(final Activity activity) {
        send(HitBuilder.appView().set("&cd", activity.getClass().getName()).build());
        startedActivities++;
        tracker.startDispatch();
    }

    // Dispatches the queued hits now; the periodic dispatch ends with the last started activity
    public final synchronized void stopTracking() {
        Dispatcher.getInstance().setDispatching(true);
        tracker.dispatch();
        Dispatcher.getInstance().setDispatching(false);
        if (--startedActivities <= 0) {
            startedActivities = 0;
            tracker.closed = true;
        }
    }

    public final synchronized void setTrackingId(final String trackingId) {
        this.trackingId = trackingId;
    }

    public final void sendEvent(final String key, final String value) {
        send(new HitBuilder().set("&t", "event").set(key, value).build());
    }

    public final synchronized void send(final Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        copy.put("&tid", trackingId);
        tracker.queue(copy);
    }
}
