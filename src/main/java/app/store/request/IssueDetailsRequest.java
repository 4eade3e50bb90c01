package app.store.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request for one issue (app_issuedetail.aspx); the reply is read as one JSON object.
 */
public class IssueDetailsRequest extends ShopJsonRequest {

    public IssueDetailsRequest(IssueRequester requester, int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("requestIssueDetails", method, url, listener, errorListener);
    }
}
