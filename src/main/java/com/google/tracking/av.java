package com.google.tracking;

import java.util.HashMap;
import java.util.Map;

// Builds one hit as a map of parameters
public final class av {
    private final Map<String, String> params = new HashMap<String, String>();

    // An app-view (screen) hit
    public static av b() {
        return new av().a("&t", "appview");
    }

    public final av a(final String key, final String value) {
        params.put(key, value);
        return this;
    }

    public final Map<String, String> a() {
        return new HashMap<String, String>(params);
    }
}
