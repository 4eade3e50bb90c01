package app.store.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request for a genre catalog (/json/genre/jp/&lt;id&gt;.json); the reply is read as one JSON object.
 */
public class CategoryRequest extends ShopJsonRequest {

    public CategoryRequest(CategoryRequest2 requester, int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("requestCategory", method, url, listener, errorListener);
    }
}
