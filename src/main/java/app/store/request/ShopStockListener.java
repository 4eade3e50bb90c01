/*
 * Handles a successful JSON response for a shop stock request and forwards it to an RxJava
 * emitter. A non-empty object is wrapped in GoodsStockInfo and emitted with onNext, and a null or
 * empty object becomes a network-failure ApiException2 passed to onError.
 */
package app.store.request;

import app.stock.GoodsStockInfo;
import app.util.ApiException2;

import com.android.volley.Response;

import io.reactivex.ObservableEmitter;

import n.a.a;

import org.json.JSONObject;

public class ShopStockListener implements Response.Listener {

    public final ObservableEmitter callback;

    public ShopStockListener(ShopStockApi api, ObservableEmitter callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObj) {
        JSONObject response = (JSONObject) responseObj;
        a.a("requestShopStock JsonObjectRequest.onResponse");
        if (response != null && response.length() > 0) {
            GoodsStockInfo shopStock = new GoodsStockInfo(response);
            a.a("requestShopStock JsonObjectRequest.onResponse: shopStock = " + shopStock);
            callback.onNext(shopStock);
        } else {
            ApiException2 error = ApiException2.networkFailure();
            callback.onError(error);
        }
        // Called on both paths; after onError the emitter is already terminated and ignores it.
        callback.onComplete();

    }
}
