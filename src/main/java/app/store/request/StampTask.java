/*
 * Fetches the member's stamp data from the CRM member endpoint and publishes it. execute builds
 * the request for an event code, posts it through postMemberCall and turns the reply into a
 * result. onSuccess stores that result in shared state before telling listener, and onError maps
 * the same event code to the same action name, so a listener hears success and failure under one
 * key. Both events treat an empty reply body as a network failure.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.data.TotalCounter;
import app.model.MemberParser;
import app.net.callback.EventListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.util.ApiException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

import product.token.Token;

/**
 * The member's check-in stamps. Event 0 loads the unused stamps per stamp kind (CRM
 * "search_stamp") into {@link TotalCounter} and reports ACTION_UPDATE_STAMP; event 1 loads the
 * stamp expiry (c_stampExpireDtime) into RenteNorApplication.sStampExpire and reports
 * ACTION_UPDATE_STAMP_EXPIRE.
 */
public class StampTask extends CrmAuthRequest {

    public EventListener listener;

    public StampTask(Context context) {
        super(context);
    }

    /** Reloads the stamp counts (event 0). */
    public void updateStamp() {
        // Event code 0 selects the stamp-count branch in execute, onSuccess and onError.
        requestWithAuthCheck(false, 0);
    }

    @Override
    public Object execute(Object... args) throws ApiException2 {
        // A new client is made per call, and its statusCode is read after the post for the failure
        // message.
        CrmApiClient client = new CrmApiClient(context);
        switch (getEventCode(args)) {
            case 0: {
                List<NamedValue> params = client.memberParams("search_stamp");
                params.add(new NamedValue("xml",
                        CrmApiClient.xmlColumns("c_check_in_stamp_kind", "c_check_in_unused_stamp")));
                String body = postMemberCall(client, CrmApiClient.USER_URL, params);
                // A null or empty body is thrown as an ApiException2, which onError passes to the
                // listener as it is rather than replacing it with networkError.
                if (TextUtils.isEmpty(body)) {
                    n.a.a.b("feed(stamp)=null status=" + client.statusCode);
                    throw ApiException2.networkFailure();
                }
                // one Token per stamp kind, holding its count of unused stamps
                ArrayList<Token> items = new ArrayList<>();
                for (Map<String, String> record : client.parseRecords(body)) {
                    String count = record.get("c_check_in_unused_stamp");
                    // Records without the unused-stamp column are skipped and only the count is
                    // copied into a Token, so three records of which one lacks the column give a
                    // list of two.
                    if (count != null) {
                        Token token = new Token();
                        token.value = count;
                        items.add(token);
                    }
                }
                return items;
            }
            case 1: {
                List<NamedValue> params = client.memberParams("search_member");
                params.add(new NamedValue("xml", CrmApiClient.xmlColumns("c_stampExpireDtime")));
                String body = postMemberCall(client, CrmApiClient.USER_URL, params);
                if (TextUtils.isEmpty(body)) {
                    n.a.a.b("feed(stamp expire)=null status=" + client.statusCode);
                    throw ApiException2.networkFailure();
                }
                // The whole member reply is parsed but only its stampExpire string is returned,
                // which onSuccess casts to String.
                return new MemberParser().parse(client.parseXml(body)).stampExpire;
            }
            default:
                // Unknown event codes give no result, and onSuccess and onError ignore them as
                // well.
                return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object... args) {
        switch (getEventCode(args)) {
            case 0:
                n.a.a.a("requestUpdateStamp onNext()");
                // The shared TotalCounter list is replaced before the listener runs, so a listener
                // reading it sees the new list; the unchecked cast relies on case 0 of execute
                // returning an ArrayList of Token.
                TotalCounter.getInstance().items = (ArrayList<Token>) getResult(args);
                if (listener != null) {
                    listener.notifyValue("ACTION_UPDATE_STAMP", getResult(args));
                }
                break;
            case 1:
                n.a.a.a("requestUpdateStampExpire onNext()");
                // The static expiry is set before notifying, for the same reason as the stamp list
                // above.
                RenteNorApplication.sStampExpire = (String) getResult(args);
                if (listener != null) {
                    listener.notifyValue("ACTION_UPDATE_STAMP_EXPIRE", getResult(args));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Object... args) {
        Exception e = getException(args);
        String action;
        switch (getEventCode(args)) {
            case 0:
                action = "ACTION_UPDATE_STAMP";
                break;
            case 1:
                action = "ACTION_UPDATE_STAMP_EXPIRE";
                break;
            default:
                // Unknown codes return before logging, so no listener hears of them.
                return;
        }
        n.a.a.b(action + " onError,, err=" + e.getMessage());
        if (listener != null) {
            // Exceptions other than ApiException2 reach the listener as a generic network error,
            // so the listener always receives an ApiException2.
            listener.notifyResult(action, e instanceof ApiException2 ? (ApiException2) e : ApiException2.networkError());
        }
    }
}
