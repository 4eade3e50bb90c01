package app.data;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON request that takes its headers from StoreDataManager.buildAuthHeaders for the stored
 * session.
 * Unused: a code-identical copy of SessionJsonRequest, which StoreDataManager uses.
 */
public class SessionJsonRequestRetry extends JsonObjectRequest {
    public final StoreDataManager session;

    public SessionJsonRequestRetry(StoreDataManager session, int method, String url, JSONObject jsonValue, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonValue, listener, errorListener);
        this.session = session;
    }

    /**
     * Rebuilt on every call, so the headers follow changes in the session after construction.
     */
    @Override
    public Map<String, String> getHeaders() {
        return StoreDataManager.buildAuthHeaders(this.session);
    }
}
