/*
 * A Volley JSON object request whose parsing step cleans the raw body before building the
 * JSONObject. The body is decoded with the charset named in the response headers, falling back to
 * PROTOCOL_CHARSET, and passed through CommonUtils.stripBrackets before parsing. The cache entry
 * comes from the response's cache headers. An unsupported charset or invalid JSON becomes a
 * ParseError, which Volley delivers to the error listener instead of the success listener.
 */
package app.store.request;

import app.util.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoordinateDetailsRequest extends JsonObjectRequest {

    public CoordinateDetailsRequest(CoordinateDetailsRequest2 mCoordinateDetailsRequest, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // The body argument is null, so the request carries no JSON payload.
        super(method, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();

        return params;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            jsonString = CommonUtils.stripBrackets(jsonString);
            n.a.a.a("requestCoordinateDetails parseNetworkResponse jsonString: " + jsonString);
            JSONObject json = new JSONObject(jsonString);
            Cache.Entry entryCache = HttpHeaderParser.parseCacheHeaders(response);

            return Response.success(json, entryCache);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
