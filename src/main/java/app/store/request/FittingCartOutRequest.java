/*
 * Turns a Volley JSON request's raw response into a JSONObject, first passing the decoded text
 * through CommonUtils.stripBrackets. Charset and JSON failures become a ParseError for the error
 * listener and are not thrown.
 */
package app.store.request;

import app.util.CommonUtils;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FittingCartOutRequest extends JsonObjectRequest {

    public FittingCartOutRequest(FittingCartApi api, int httpMethod, String url,
                                 Response.Listener listener,
                                 Response.ErrorListener errorListener) {
        // No request body is sent, because the JSON argument is null, and the api argument is not
        // stored.
        super(httpMethod, url, null, listener, errorListener);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, or with UTF-8 when the
            // header names none.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            jsonString = CommonUtils.stripBrackets(jsonString);
            n.a.a.a("requestFittingCartOut parseNetworkResponse.jsonString: " + jsonString);
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
