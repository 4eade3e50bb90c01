/*
 * Each of the three calls follows one path: a request method builds a GET URL from its request
 * model with the ShopJsonRequest helpers, logs it and queues a Volley request whose two listeners
 * drive the emitter of the surrounding Observable.create. Then the subscriber's handlers for that
 * call run. Only the next and error handlers reach the caller, and both need an attached
 * repository and a non-null callback; the completed and subscribe handlers only log. The list and
 * out calls pass this object to their own request types, while the in call uses a plain
 * ShopJsonRequest.
 */
package app.store.request;

import android.net.Uri;

import app.coordinate.model.CartItemRequest;
import app.coordinate.model.RankRequest;
import app.coordinate.model.SkuRequest;
import app.coordinate.model.StatusListResponse;
import app.data.ContentRepository;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

/**
 * Fitting cart API of the shop: read the fitting cart, put one SKU in it, and take one SKU out.
 * Every reply is a StatusListResponse (code "200" = done) carrying the goods now in the fitting
 * cart.
 *
 * The request methods run inside Observable.create and drive its emitter; the on* methods pass the
 * outcome to the callback given with the request while a repository is attached as listener.
 */
public class FittingCartApi {

    /** The repository while the app screens are alive; null drops every result. */
    public ContentRepository listener;

    //////////////////////////////
    // list

    /** GET app_fittingcartlist.aspx with the cart session, key and member rank. */
    public void requestFittingCartList(RankRequest item, RequestQueue queue, ObservableEmitter emitter) {
        // Optional fields go through appendIfSet. The URL string is built once, so the logged URL
        // and the sent URL are the same text.
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_fittingcartlist.aspx");
        ShopJsonRequest.appendIfSet(builder, "session", item.session);
        ShopJsonRequest.appendIfSet(builder, "key", item.key);
        ShopJsonRequest.appendIfSet(builder, "rank", item.rank);
        String url = builder.build().toString();
        a.a("requestFittingCartList url=" + url);
        // The reply listener is given StatusListResponse::new to build the emitted value. The tag
        // string passed to both listeners matches this call's log lines.
        ShopJsonRequest.send(queue, new FittingCartRequest(this, Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestFittingCartList", emitter, StatusListResponse::new),
                ShopJsonRequest.emitFailure("requestFittingCartList", emitter)));
    }

    public void onFittingCartListNext(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestFittingCartList onNext()");
        // Both must be non-null; with either missing, the result is only logged and the caller
        // hears nothing.
        if (listener != null && callback != null) {
            callback.onComplete(result);
        }
    }

    public void onFittingCartListError(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestFittingCartList onError,, err=" + error.getMessage());
        // The callback's onError takes no argument, so the cause of the failure reaches only the
        // log. A null getMessage() is logged as "null".
        if (listener != null && callback != null) {
            callback.onError();
        }
    }

    /**
     * Completion and subscription only log. They are static because they touch no instance state.
     */
    public static void onFittingCartListComplete() {
        a.a("requestFittingCartList onCompleted()");
    }

    public static void onFittingCartListSubscribe(Disposable disposable) {
        a.a("requestFittingCartList onSubscribe()");
    }

    //////////////////////////////
    // in

    /** GET app_fittingcartin.aspx: puts count pieces of one SKU in the fitting cart. */
    public void requestFittingCartIn(CartItemRequest item, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_fittingcartin.aspx");
        ShopJsonRequest.appendIfSet(builder, "session", item.session);
        ShopJsonRequest.appendIfSet(builder, "key", item.key);
        ShopJsonRequest.appendIfSet(builder, "goods_sku_cd", item.skuCode);
        ShopJsonRequest.appendIfSet(builder, "goods", item.goodsId);
        ShopJsonRequest.appendIfSet(builder, "size", item.sizeCode);
        ShopJsonRequest.appendIfSet(builder, "color", item.colorCode);
        // cnt is appended directly rather than through appendIfSet, so every request carries a
        // count, for example cnt=1 for one piece.
        builder.appendQueryParameter("cnt", String.valueOf(item.count));
        String url = builder.build().toString();
        a.a("requestFittingCartIn url=" + url);
        // Unlike the list and out calls, this call uses the base ShopJsonRequest, with its tag
        // passed in directly.
        ShopJsonRequest.send(queue, new ShopJsonRequest("requestFittingCartIn", Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestFittingCartIn", emitter, StatusListResponse::new),
                ShopJsonRequest.emitFailure("requestFittingCartIn", emitter)));
    }

    public void onNextFittingCartIn(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestFittingCartIn onNext()");
        if (listener != null && callback != null) {
            callback.onComplete(result);
        }
    }

    public void onErrorFittingCartIn(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestFittingCartIn onError,, err=" + error.getMessage());
        if (listener != null && callback != null) {
            callback.onError();
        }
    }

    public static void onCompletedFittingCartIn() {
        a.a("requestFittingCartIn onCompleted()");
    }

    public static void onSubscribeFittingCartIn(Disposable disposable) {
        a.a("requestFittingCartIn onSubscribe()");
    }

    //////////////////////////////
    // out

    /** GET app_fittingcartout.aspx: takes one SKU out of the fitting cart. */
    public void request(SkuRequest item, RequestQueue queue, ObservableEmitter emitter) {
        // Only session, key and the SKU code are sent. The SKU code alone picks what is taken out,
        // and no count is sent.
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_fittingcartout.aspx");
        ShopJsonRequest.appendIfSet(builder, "session", item.session);
        ShopJsonRequest.appendIfSet(builder, "key", item.key);
        ShopJsonRequest.appendIfSet(builder, "goods_sku_cd", item.goodsSkuCode);
        String url = builder.build().toString();
        a.a("requestFittingCartOut url=" + url);
        ShopJsonRequest.send(queue, new FittingCartOutRequest(this, Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestFittingCartOut", emitter, StatusListResponse::new),
                ShopJsonRequest.emitFailure("requestFittingCartOut", emitter)));
    }

    /**
     * Despite the short names, this handler group serves only the out call, as its log text shows.
     */
    public void onResult(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestFittingCartOut onNext()");
        if (listener != null && callback != null) {
            callback.onComplete(result);
        }
    }

    public void onError(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestFittingCartOut onError,, err=" + error.getMessage());
        if (listener != null && callback != null) {
            callback.onError();
        }
    }

    public static void onComplete() {
        a.a("requestFittingCartOut onCompleted()");
    }

    public static void onSubscribe(Disposable disposable) {
        a.a("requestFittingCartOut onSubscribe()");
    }
}
