/*
 * A Volley JSON request for staff details. It decodes the body with the header charset, falling
 * back to UTF-8, strips it with CommonUtils.stripBrackets and parses the rest as a JSONObject,
 * keeping the response's cache headers.
 */
package app.store.request;

import app.util.CommonUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetailsRequest extends JsonObjectRequest {

	public StaffDetailsRequest(
			StaffRequests config,
			int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, null, listener, errorListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = CommonUtils.stripBrackets(
					new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
			n.a.a.a("requestStaffDetails parseNetworkResponse jsonString: " + jsonString);

			return Response.success(
					new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));

		} catch (JSONException je) {
			// A decoding or JSON failure is returned as a ParseError rather than thrown, so it
			// reaches the error listener.
			return Response.error(new ParseError(je));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The override returns the inherited headers unchanged, so this request adds no headers of
		// its own.
		return super.getHeaders();
	}
}
