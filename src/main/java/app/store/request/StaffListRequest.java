/*
 * A Volley JSON request for the staff list, parsed the same way as the other requests here, whose
 * headers depend on the StaffRequests it is built with.
 */
package app.store.request;

import android.util.Base64;

import app.util.CommonUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffListRequest extends JsonObjectRequest {

	/**
	 * This is kept only for the useStubApi check in getHeaders().
	 */
	public final StaffRequests config;

	public StaffListRequest(
			StaffRequests config,
			int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, null, listener, errorListener);
		this.config = config;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = CommonUtils.stripBrackets(
					new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
			n.a.a.a("requestStaffList parseJson jsonString: " + jsonString);

			return Response.success(
					new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// With useStubApi set, the inherited headers are replaced by a fresh map holding only
		// Accept: application/json and a Basic Authorization value. That value is the Base64 of a
		// fixed credential string, encoded with NO_WRAP so no line break lands inside the header.
		if (config.useStubApi) {
			// Basic認証ヘッダーを付与
			HashMap<String, String> headers = new HashMap<>();
			String authorization = "Basic " + Base64.encodeToString(
					"YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
			headers.put("Accept", "application/json");
			headers.put("Authorization", authorization);
			return headers;
		}

		// Otherwise the inherited headers are returned unchanged.
		return super.getHeaders();
	}
}
