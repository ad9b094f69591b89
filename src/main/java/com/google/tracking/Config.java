/*
 * Holds the tracking id, read once from the app's string resource named ga_trackingId. load must
 * run before getInstance, which returns null until then, and later load calls keep the first
 * value.
 */
package com.google.tracking;

import android.content.Context;

// Analytics settings read from the app's resources
public final class Config {
    private static Config instance;
    private String trackingId;

    static synchronized void load(final Context context) {
        if (instance == null) {
            instance = new Config();
            instance.trackingId = context.getString(context.getResources().getIdentifier("ga_trackingId", "string",
                    context.getPackageName()));
        }
    }

    public static synchronized Config getInstance() {
        return instance;
    }

    public final String getTrackingId() {
        return trackingId;
    }
}
