/*
 * Sends a Volley JSON request with no body and turns the reply into a JSONObject. The reply is
 * decoded with the charset from the response headers, passed through CommonUtils.stripBrackets,
 * logged, and then parsed.
 */
package app.store.request;

import app.util.CommonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CartBackOrderRequest extends JsonObjectRequest {

    public CartBackOrderRequest(CartRequester requester, int method, String url,
                                Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {

        try {
            // parseCharset uses utf-8 only when the Content-Type header names no charset. The
            // JSONObject is built from the stripped text, not the raw body.
            final String jsonString = CommonUtils.stripBrackets(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            n.a.a.a("requestCartBackOrder parseNetworkResponse.jsonString: " + jsonString);
            // Cache headers from the response become the cache entry. An unsupported charset or
            // malformed JSON becomes a ParseError instead of a success.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
