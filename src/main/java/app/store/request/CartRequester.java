package app.store.request;

import android.net.Uri;

import app.coordinate.model.CartItem;
import app.coordinate.model.ListResponse;
import app.coordinate.model.OrderItem;
import app.coordinate.model.RankItem;
import app.coordinate.model.StatusResult;
import app.data.ContentRepository;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

/**
 * Cart API of the shop: put one SKU in the cart, read the cart, and ask for a back order. The
 * cart is identified by the session/key pair of the shop web cookie (see CartSession).
 *
 * The request methods run inside Observable.create and drive its emitter; the on* methods are the
 * subscriber's handlers and pass the outcome to the callback given with the request, as long as
 * a repository is attached as listener (it is detached on logout, and late replies are dropped).
 */
public class CartRequester {

    /** The repository while the app screens are alive; null drops every result. */
    public ContentRepository listener;

    //////////////////////////////
    // cart in

    /** GET app_cartin.aspx; the reply is a ListResponse (code "200" = added). */
    public void postCart(OrderItem item, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_cartin.aspx");
        ShopJsonRequest.appendIfSet(builder, "session", item.session);
        ShopJsonRequest.appendIfSet(builder, "key", item.key);
        ShopJsonRequest.appendIfSet(builder, "customer", item.customer);
        ShopJsonRequest.appendIfSet(builder, "goods_sku_cd", item.skuCode);
        ShopJsonRequest.appendIfSet(builder, "goods", item.goodsId);
        ShopJsonRequest.appendIfSet(builder, "size", item.sizeCode);
        ShopJsonRequest.appendIfSet(builder, "color", item.colorCode);
        builder.appendQueryParameter("cnt", String.valueOf(item.count));
        String url = builder.build().toString();
        a.a("requestCart url=" + url);
        ShopJsonRequest.send(queue, new ShopJsonRequest("requestCart", Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestCart", emitter, ListResponse::new),
                ShopJsonRequest.emitFailure("requestCart", emitter)));
    }

    public void onCartNext(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestCart onNext()");
        if (listener != null && callback != null) {
            callback.onComplete(result);
        }
    }

    public void onCartError(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestCart onError,, err=" + error.getMessage());
        if (listener != null && callback != null) {
            callback.onError();
        }
    }

    public static void onCartComplete() {
        a.a("requestCart onCompleted()");
    }

    public static void onCartSubscribe(Disposable disposable) {
        a.a("requestCart onSubscribe()");
    }

    //////////////////////////////
    // cart list

    /** GET app_cartlist.aspx; the reply is a ListResponse with the goods in the cart. */
    public void postCartList(RankItem item, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_cartlist.aspx");
        ShopJsonRequest.appendIfSet(builder, "session", item.session);
        ShopJsonRequest.appendIfSet(builder, "key", item.key);
        ShopJsonRequest.appendIfSet(builder, "customer", item.customer);
        ShopJsonRequest.appendIfSet(builder, "rank", item.rank);
        String url = builder.build().toString();
        a.a("requestCartList url=" + url);
        ShopJsonRequest.send(queue, new ShopJsonRequest("requestCartList", Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestCartList", emitter, ListResponse::new),
                ShopJsonRequest.emitFailure("requestCartList", emitter)));
    }

    public void onCartListNext(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestCartList onNext()");
        if (listener != null && callback != null) {
            callback.onComplete(result);
        }
    }

    public void onCartListError(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestCartList onError,, err=" + error.getMessage());
        if (listener != null && callback != null) {
            callback.onError();
        }
    }

    public static void onCartListComplete() {
        a.a("requestCartList onCompleted()");
    }

    public static void onCartListSubscribe(Disposable disposable) {
        a.a("requestCartList onSubscribe()");
    }

    //////////////////////////////
    // back order

    /**
     * GET app_backorder.aspx; the reply is a StatusResult whose code selects the screen's answer
     * ("200" accepted, 500/504, 501/505 and 502 refusals).
     */
    public void requestCartBackOrder(CartItem item, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_backorder.aspx");
        ShopJsonRequest.appendIfSet(builder, "customer", item.customer);
        ShopJsonRequest.appendIfSet(builder, "goods", item.goodsId);
        ShopJsonRequest.appendIfSet(builder, "size", item.sizeCode);
        ShopJsonRequest.appendIfSet(builder, "color", item.colorCode);
        String url = builder.build().toString();
        a.a("requestCartBackOrder url=" + url);
        ShopJsonRequest.send(queue, new CartBackOrderRequest(this, Request.Method.GET, url,
                ShopJsonRequest.emitParsed("requestCartBackOrder", emitter, StatusResult::new),
                ShopJsonRequest.emitFailure("requestCartBackOrder", emitter)));
    }

    public void onBackOrderNext(ContentRepository.ResultCallback2 callback, Object result) {
        a.a("requestCartBackOrder onNext()");
        if (listener != null && callback != null) {
            callback.onComplete(result);
        }
    }

    public void onBackOrderError(ContentRepository.ResultCallback2 callback, Throwable error) {
        a.b("requestCartBackOrder onError,, err=" + error.getMessage());
        if (listener != null && callback != null) {
            callback.onError();
        }
    }

    public static void onBackOrderCompleted() {
        a.a("requestCartBackOrder onCompleted()");
    }

    public static void onBackOrderSubscribe(Disposable disposable) {
        a.a("requestCartBackOrder onSubscribe()");
    }
}
