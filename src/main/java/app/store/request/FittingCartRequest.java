/*
 * Volley request that returns a JSON object parsed from the server's response body. The body is
 * decoded with the charset named in the response headers, or UTF-8 if none is given, then passed
 * through CommonUtils.stripBrackets before parsing. The parsed object is returned together with
 * cache details taken from the response headers.
 */
package app.store.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import app.util.CommonUtils;
import util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class FittingCartRequest extends JsonObjectRequest {

    public FittingCartRequest(FittingCartApi api, int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // The null request body means no JSON is sent with the request.
        super(method, url, null, listener, errorListener);

    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonCharset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
            String jsonString = CommonUtils.stripBrackets(new String(response.data, jsonCharset));
            Logger.debug("requestFittingCartList parseNetworkResponse.jsonString: " + jsonString);
            JSONObject jsonObj = new JSONObject(jsonString);

            // Cache entry built from the response's caching headers lets Volley store and
            // revalidate the result.
            Cache.Entry cachedResult = HttpHeaderParser.parseCacheHeaders(response);

            return Response.success(jsonObj, cachedResult);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
