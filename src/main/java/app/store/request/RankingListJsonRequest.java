package app.store.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request for a ranking page (app_rankinglist.aspx); the reply is read as one JSON object.
 */
public class RankingListJsonRequest extends ShopJsonRequest {

    public RankingListJsonRequest(RankingListRequester requester, int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("requestRankingList", method, url, listener, errorListener);
    }
}
