package app.store.request;

import app.stock.GoodsStockInfo;
import app.util.ApiException2;

import e.c.b.p;

import g.b.c_2;
import g.b.l.e.a.b;

import n.a.a;

import org.json.JSONObject;

public class ShopStockListener implements p.b {

    public final c_2 callback;

    public ShopStockListener(ShopStockApi api, c_2 callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObj) {
        JSONObject response = (JSONObject) responseObj;
        a.a("requestShopStock JsonObjectRequest.onResponse");
        if (response != null && response.length() > 0) {
            GoodsStockInfo shopStock = new GoodsStockInfo(response);
            a.a("requestShopStock JsonObjectRequest.onResponse: shopStock = " + shopStock);
            ((b.a) callback).e(shopStock);
        } else {
            ApiException2 error = ApiException2.networkFailure();
            ((b.a) callback).d(error);
        }
        ((b.a) callback).c();

    }
}
