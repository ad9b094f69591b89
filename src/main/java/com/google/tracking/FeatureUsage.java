package com.google.tracking;

import java.util.EnumSet;
import java.util.Set;

// Records which features of the tracking library the app used
public final class FeatureUsage {
    private static final FeatureUsage INSTANCE = new FeatureUsage();
    private final Set<Feature> used = EnumSet.noneOf(Feature.class);

    public static FeatureUsage getInstance() {
        return INSTANCE;
    }

    public final synchronized void record(final Feature feature) {
        used.add(feature);
    }
}
