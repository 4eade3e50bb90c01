/*
 * Volley error listener for a coupon-list request that turns any VolleyError into
 * ApiException2.networkFailure() on the given RxJava emitter.
 */
package app.store.request;

import app.util.ApiException2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.reactivex.ObservableEmitter;

public class CouponListErrorListener implements Response.ErrorListener {

	public final ObservableEmitter callback;

	public CouponListErrorListener(CouponListRequest2 request,
								   ObservableEmitter subscriber) {
		callback = subscriber;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		n.a.a.b("requestCouponList JsonObjectRequest.onErrorResponse: " + error);
		ApiException2 err = ApiException2.networkFailure();
		// The original error's details are replaced, so subscribers cannot tell a timeout from a
		// server error.
		callback.onError(err);
		callback.onComplete();
	}


}
