// Stand-in for the B-dash SDK's event builder (com.dorronix.bdash.mobile.analytics.EventBuilder);
// the B-dash SDK is not served by any registry.
package com.dorronix.bdash.mobile.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event hit for Tracker.send.
 */
public class EventBuilder {

    private final Map<String, String> hit = new HashMap<>();

    public EventBuilder() {
        hit.put(Tracker.KEY_HIT_TYPE, "event");
    }

    public EventBuilder setEventValue(String value) {
        hit.put("event_value", value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
