// Stand-in for the KARTE SDK's notification click tracker under the renamed internal name the
// io.karte.android files use (sdk.analytics.client.notification.click.ClickTracker); the KARTE
// SDK is not served by any registry. Analytics: the click goes to the tracker stand-in, which
// logs it.
package sdk.analytics.client.notification.click;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import g.a.a.e.g_2;
import g.a.a.e.i_2;
import g.a.a.e.u;

/**
 * Tracks a tap on a KARTE notification as a "message_click" event carrying the push's "krt_"
 * values.
 */
public final class ClickTracker {

    public static final ClickTracker instance = new ClickTracker();

    private ClickTracker() {
    }

    public void trackClick(Intent intent) {
        JSONObject values = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith("krt_") && !key.equals("krt_component_name")) {
                    try {
                        values.put(key, String.valueOf(extras.get(key)));
                    } catch (JSONException e) {
                        g.a.a.b.d.f_2.b("Karte.ClickTracker", "click values", e);
                    }
                }
            }
        }
        if (intent.getData() != null) {
            try {
                values.put("url", intent.getData().toString());
            } catch (JSONException e) {
                g.a.a.b.d.f_2.b("Karte.ClickTracker", "click values", e);
            }
        }
        u tracker = g.a.a.a.r.f;
        if (tracker != null) {
            tracker.b(new i_2(new g_2("message_click"), values, null, 4), null, null);
        }
    }
}
