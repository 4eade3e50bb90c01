/*
 * Volley JSON object request whose headers are built by StoreDataManager.buildAuthHeaders from the
 * session given at construction, each time Volley asks for them. The body, method, URL and
 * listeners pass unchanged to JsonObjectRequest.
 */
package app.data;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class SessionJsonRequest extends JsonObjectRequest {
    public final StoreDataManager session;

    public SessionJsonRequest(StoreDataManager session, int method, String url, JSONObject jsonValue, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonValue, listener, errorListener);
        this.session = session;
    }

    @Override
    public Map<String, String> getHeaders() {
        return StoreDataManager.buildAuthHeaders(this.session);
    }
}
