// Stand-in for the KARTE SDK's event, under the minified name the app calls (g.a.a.e.i_2); the
// KARTE SDK is not served by any registry.
package g.a.a.e;

import org.json.JSONObject;

/**
 * One event for the tracker: a name and its values.
 */
public class i_2 {

    public final g_2 eventName;
    public final JSONObject values;
    public final boolean retryable;

    /**
     * @param values    the event's values; null gives none
     * @param retryable whether sending may be retried; null means yes
     * @param defaults  the Kotlin default-argument mask of the caller, not used
     */
    public i_2(g_2 eventName, JSONObject values, Boolean retryable, int defaults) {
        this.eventName = eventName;
        this.values = values != null ? values : new JSONObject();
        this.retryable = retryable == null || retryable;
    }
}
