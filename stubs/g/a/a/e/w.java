// Stand-in for the KARTE SDK's visitor id, under the minified name the app calls (g.a.a.e.w);
// the KARTE SDK is not served by any registry.
package g.a.a.e;

import android.util.Log;

import java.util.UUID;

/**
 * The id under which events are tracked. b() starts a new visitor, as on logout.
 */
public class w {

    private String visitorId = UUID.randomUUID().toString();

    public synchronized String getVisitorId() {
        return visitorId;
    }

    /**
     * Replaces the visitor id with a new one.
     */
    public synchronized void b() {
        String old = visitorId;
        visitorId = UUID.randomUUID().toString();
        Log.i("Karte.Visitor", "renewed visitor id " + old + " -> " + visitorId);
    }
}
