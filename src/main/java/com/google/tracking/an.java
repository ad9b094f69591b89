package com.google.tracking;

import java.util.EnumSet;
import java.util.Set;

// Records which features of the tracking library the app used
public final class an {
    private static final an INSTANCE = new an();
    private final Set<ao> used = EnumSet.noneOf(ao.class);

    public static an a() {
        return INSTANCE;
    }

    public final synchronized void a(final ao feature) {
        used.add(feature);
    }
}
