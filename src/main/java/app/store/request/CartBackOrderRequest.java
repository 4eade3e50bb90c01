package app.store.request;

import app.util.CommonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import d.x.a;

import e.c.b.w.l_2;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CartBackOrderRequest extends l_2 {

    public CartBackOrderRequest(CartRequester requester, int method, String url,
                                Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Decodes the body and parses it as a JSONObject. Decoding and JSON failures are returned as
     * ParseError responses, which Volley delivers to the error listener instead of throwing.
     */
    @Override
    public Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {

        try {
            final String jsonString = CommonUtils.stripBrackets(new String(response.data, a.w(response.headers, "utf-8")));
            n.a.a.a("requestCartBackOrder parseNetworkResponse.jsonString: " + jsonString);
            return new Response<>(new JSONObject(jsonString), a.v(response));
        } catch (UnsupportedEncodingException e) {
            return new Response<>(new ParseError(e));
        } catch (JSONException je) {
            return new Response<>(new ParseError(je));
        }
    }
}
