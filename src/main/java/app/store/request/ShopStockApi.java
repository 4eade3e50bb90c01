package app.store.request;

import android.net.Uri;

import app.data.ContentRepository;
import app.stock.GoodsStockInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import i.a.a.a.g.model.value.StringPair;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import n.a.a;

/**
 * Store stock of one goods per area and store (app_storestock.aspx, reply GoodsStockInfo). The
 * result is cached in the repository's storeInfos under the goods id and passed to the callback
 * registered in shopStockCallbacks for that id.
 */
public class ShopStockApi {

    /** The repository while the app screens are alive; null drops every result. */
    public ContentRepository listener;

    /**
     * GET app_storestock.aspx?goods=&rank=. sku holds the goods name (first, for the log only)
     * and the member rank (second, empty without a member).
     */
    public void requestShopStock(StringPair sku, String goodsId, RequestQueue queue, ObservableEmitter emitter) {
        Uri.Builder builder = ShopJsonRequest.apiUrl("app_storestock.aspx");
        ShopJsonRequest.appendIfSet(builder, "goods", goodsId);
        ShopJsonRequest.appendIfSet(builder, "rank", sku.second);
        String url = builder.build().toString();
        a.a("requestShopStock url=" + url + " name=" + sku.first);
        ShopJsonRequest.send(queue, new ShopJsonRequest("requestShopStock", Request.Method.GET, url,
                new ShopStockListener(this, emitter),
                ShopJsonRequest.emitFailure("requestShopStock", emitter)));
    }

    public void onShopStockLoaded(String goodsId, Object result) {
        a.a("requestShopStock onNext()");
        if (listener != null) {
            listener.storeInfos.put(goodsId, (GoodsStockInfo) result);
            ContentRepository.ResultCallback2 callback = listener.shopStockCallbacks.get(goodsId);
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /** Caches an empty stock info under the goods id, then tells the callback. */
    public void onShopStockFailed(String goodsId, Throwable error) {
        a.b("requestShopStock onError,, err=" + error.getMessage());
        if (listener != null) {
            listener.storeInfos.put(goodsId, new GoodsStockInfo());
            ContentRepository.ResultCallback2 callback = listener.shopStockCallbacks.get(goodsId);
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void onComplete() {
        a.a("requestShopStock onCompleted()");
    }

    public static void onSubscribe(Disposable disposable) {
        a.a("requestShopStock onSubscribe()");
    }
}
