/*
 * Volley JSON request that decodes the body with the charset named in the response headers (UTF-8
 * when none is given) and passes it through CommonUtils.stripBrackets. It then builds a JSONObject
 * along with a cache entry taken from the headers. Encoding or JSON failures come back as a
 * ParseError, which Volley delivers to the error listener.
 */
package app.store.request;

import app.util.CommonUtils;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class CouponRequest extends JsonObjectRequest {

	public CouponRequest(CouponListRequest2 request, int method, String url,
							Response.Listener listener, Response.ErrorListener errorListener) {
		// A null request object is passed, so the request carries no JSON body.
		super(method, url, null, listener, errorListener);
	}

	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(
	                response.headers, "utf-8"));

			jsonStr = CommonUtils.stripBrackets(jsonStr);

			n.a.a.a("requestCouponList parseNetworkResponse.jsonString: " + jsonStr);

			JSONObject json = new JSONObject(jsonStr);


			// The cache entry is derived from the response's HTTP cache headers, so Volley caches
			// this response only as far as those headers allow.
			Cache.Entry ca = HttpHeaderParser.parseCacheHeaders(response);
			return Response.<JSONObject>success(json,
					ca);

		} catch(UnsupportedEncodingException ex){
			ParseError ee = new ParseError(ex);
			return Response.<JSONObject>error(ee);
		}catch(JSONException ex){
			ParseError ee = new ParseError(ex);
			return Response.<JSONObject>error(ee);
		}
	}
}
