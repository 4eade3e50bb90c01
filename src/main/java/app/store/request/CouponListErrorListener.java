package app.store.request;

import app.util.ApiException2;

import e.c.b.p;
import e.c.b.u;

import g.b.c_2;
import g.b.l.e.a.b;

public class CouponListErrorListener implements p.a {

	public final c_2 callback;

	public CouponListErrorListener(CouponListRequest2 request,
								   c_2 subscriber) {
		callback = subscriber;
	}

	@Override
	public void onErrorResponse(u error) {
		n.a.a.b("requestCouponList JsonObjectRequest.onErrorResponse: " + error);
		// Every error response becomes ApiException2.networkFailure(), whatever its cause.
		ApiException2 err = ApiException2.networkFailure();
		((b.a) callback).d(err);
		((b.a) callback).c();
	}


}
