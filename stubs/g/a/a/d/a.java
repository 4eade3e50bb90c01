// Stand-in for the KARTE SDK's notification attributes, under the minified name the app calls
// (g.a.a.d.a); the KARTE SDK is not served by any registry.
package g.a.a.d;

import org.json.JSONObject;

/**
 * What a KARTE push shows, read from its "krt_attributes" JSON: {"title", "body", "url"}, where
 * url is the page the notification opens (none opens the app).
 */
public class a {

    public String title = "";
    public String body = "";
    public String url = "";

    /**
     * Reads the attributes; a missing key leaves an empty text.
     *
     * @return this
     */
    public a b(JSONObject json) {
        title = json.optString("title", "");
        body = json.optString("body", "");
        url = json.optString("url", "");
        return this;
    }
}
