// Stand-in for the B-dash SDK's screen view builder (com.dorronix.bdash.mobile.analytics.
// ScreenViewBuilder); the B-dash SDK is not served by any registry.
package com.dorronix.bdash.mobile.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a screen view hit for Tracker.send.
 */
public class ScreenViewBuilder {

    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<>();
        hit.put(Tracker.KEY_HIT_TYPE, "screenview");
        return hit;
    }
}
