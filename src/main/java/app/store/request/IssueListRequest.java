package app.store.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request for the issue list (app_issuelist.aspx); the reply is read as one JSON object.
 */
public class IssueListRequest extends ShopJsonRequest {

    public IssueListRequest(IssueRequester requester, int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("requestIssueList", method, url, listener, errorListener);
    }
}
