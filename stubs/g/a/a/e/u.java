// Stand-in for the KARTE SDK's tracker, under the minified names the app calls (g.a.a.e.u, its
// static view call u.b.c); the KARTE SDK is not served by any registry. Analytics: each event is
// kept in `tracked` and logged with the visitor id instead of being sent to KARTE.
package g.a.a.e;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Tracks events for the current visitor (g.a.a.a.r.g_3).
 */
public class u {

    public static final String TAG = "Karte.Tracker";

    /** Every event tracked, oldest first, as KARTE would have received it (a run reads them here). */
    public final java.util.List<i_2> tracked = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Screen views.
     */
    public static final class b {
        private b() {
        }

        /**
         * Tracks a "view" event for the screen.
         *
         * @param completion not used
         */
        public static void c(String viewName, String title, Map<String, ?> values, Object completion) {
            JSONObject json = values != null ? new JSONObject(values) : new JSONObject();
            try {
                json.put("view_name", viewName);
                json.put("title", title);
            } catch (JSONException e) {
                Log.e(TAG, "view values", e);
            }
            u tracker = g.a.a.a.r.f;
            if (tracker != null) {
                tracker.b(new i_2(new g_2("view"), json, null, 4), null, null);
            }
        }
    }

    /**
     * Tracks one event.
     *
     * @param visitorId  the visitor to track it for; null means the current one
     * @param completion not used
     */
    public void b(i_2 event, String visitorId, Object completion) {
        if (event == null) {
            return;
        }
        String visitor = visitorId;
        if (visitor == null && g.a.a.a.r.g_3 != null) {
            visitor = g.a.a.a.r.g_3.getVisitorId();
        }
        tracked.add(event);
        Log.i(TAG, "track " + event.eventName + " visitor=" + visitor + " values=" + event.values);
    }
}
