package com.google.tracking;

import java.util.HashMap;
import java.util.Map;

// Builds one hit as a map of parameters
public final class HitBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    // An app-view (screen) hit
    public static HitBuilder appView() {
        return new HitBuilder().set("&t", "appview");
    }

    public final HitBuilder set(final String key, final String value) {
        params.put(key, value);
        return this;
    }

    public final Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
