/*
 * A Volley JSON request that decodes the response body with the charset from its headers, falling
 * back to UTF-8. It passes the text through CommonUtils.stripBrackets before parsing it as a
 * JSONObject, and builds cache entries from the response headers.
 */
package app.store.request;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailsRequest extends JsonObjectRequest{


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    public GoodDetailsRequest(GoodsRequestManager requestManager, int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends a null JSON body, so no request body is attached.
        super(method, url, null, listener, errorListener);
    }

    /**
     * An unsupported charset, or text that is not a valid JSON object after stripping, becomes a
     * ParseError response rather than a thrown exception.
     */
    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = CommonUtils.stripBrackets(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8")));

            n.a.a.a("GoodDetails-DBG parseNetworkResponse jsonString: " + jsonString);

            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException ex) {
            return Response.error(new ParseError(ex));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
