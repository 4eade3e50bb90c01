package app.store.request;

import app.util.CommonUtils;

import d.x.a;

import e.c.b.j_2;
import e.c.b.p;
import e.c.b.w.l_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Parses the coupon list response as a JSON object after CommonUtils.stripBrackets.
 */
public class CouponRequest extends l_2 {

	public CouponRequest(CouponListRequest2 request, int method, String url,
							p.b listener, p.a errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public p<JSONObject> parseNetworkResponse(j_2 response) {
		try {
			String jsonStr = new String(response.b, a.w(
	                response.c, "utf-8"));

			// The body must parse as one JSON object after this step.
			jsonStr = CommonUtils.stripBrackets(jsonStr);

			n.a.a.a("requestCouponList parseNetworkResponse.jsonString: " + jsonStr);

			JSONObject json = new JSONObject(jsonStr);


			e.c.b.b.a ca = a.v(response);
			return new p<JSONObject>(json,
					ca);

		} catch(UnsupportedEncodingException ex){
			// Encoding and JSON errors are both wrapped and returned, not thrown, so the error
			// listener handles them alike.
			e.c.b.l_2 ee = new e.c.b.l_2(ex);
			return new p<JSONObject>(ee);
		}catch(JSONException ex){
			e.c.b.l_2 ee = new e.c.b.l_2(ex);
			return new p<JSONObject>(ee);
		}
	}
}
