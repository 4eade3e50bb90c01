package app.store.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request for keyword suggestions; the reply is read as one JSON object.
 */
public class SuggestRequest extends ShopJsonRequest {

    public SuggestRequest(SuggestRequester requester, int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("requestSuggest", method, url, listener, errorListener);
    }
}
