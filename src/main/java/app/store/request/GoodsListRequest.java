package app.store.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request for the goods list (app_goodslist.aspx); the reply is read as one JSON object.
 */
public class GoodsListRequest extends ShopJsonRequest {

    public GoodsListRequest(GoodsRequestManager requester, int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("requestGoodsList", method, url, listener, errorListener);
    }
}
