package app.store.request;

import android.net.Uri;

import app.coordinate.model.CouponList;
import app.data.ContentRepository;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

/**
 * Coupons of the signed-in member (app_couponlist.aspx). The member is identified by the member
 * number and the CRM access token with its expiry; the caller sends the request only when all
 * three are set. The reply becomes the repository's coupon list (listApi).
 */
public class CouponListRequest2 {

    /** The repository while the app screens are alive; null drops every result. */
    public ContentRepository listener;

    /** GET app_couponlist.aspx?customer=&access_token=&expires=; emits a CouponList. */
    public void request(String membersNumber, String accessToken, String expires,
                        RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_couponlist.aspx");
        ShopJsonRequest.appendIfSet(builder, "customer", membersNumber);
        ShopJsonRequest.appendIfSet(builder, "access_token", accessToken);
        ShopJsonRequest.appendIfSet(builder, "expires", expires);
        String url = builder.build().toString();
        a.a("requestCouponList url=" + url);
        ShopJsonRequest.send(queue, new CouponRequest(this, Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestCouponList", emitter, CouponList::new),
                new CouponListErrorListener(this, emitter)));
    }

    /** Stores the list as the repository's coupons, then tells the callback. */
    public void deliverResult(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestCouponList onNext()");
        if (listener != null) {
            listener.listApi = (CouponList) result;
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /** Leaves an empty coupon list in the repository, then tells the callback. */
    public void deliverError(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestCouponList onError,, err=" + error.getMessage());
        if (listener != null) {
            listener.listApi = new CouponList();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void onComplete() {
        a.a("requestCouponList onCompleted()");
    }

    public static void onSubscribe(Disposable disposable) {
        a.a("requestCouponList onSubscribe()");
    }
}
