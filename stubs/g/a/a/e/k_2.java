// Stand-in for the KARTE SDK's identify event, under the minified name the app calls
// (g.a.a.e.k_2); the KARTE SDK is not served by any registry.
package g.a.a.e;

import org.json.JSONObject;

import java.util.Map;

/**
 * Tells the tracker who the user is: the "identify" event with the user's attributes.
 */
public class k_2 extends i_2 {

    public k_2(Map<String, Object> values) {
        super(new g_2("identify"), values != null ? new JSONObject(values) : null, null, 0);
    }
}
