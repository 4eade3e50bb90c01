/*
 * Runs one CRM member query and reports the result back. execute builds the member request with
 * the columns from memberColumns, sends it through the inherited postMemberCall and parses the XML
 * reply into a member record. onSuccess or onError then hands the result or the exception to the
 * listener under a single action name. Any event code other than 0 is ignored at every step.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.member.MemberInfo;
import app.model.MemberParser;
import app.net.callback.CompleteListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.util.ApiException2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the member card data (event 0): the CRM "search_member" call asks for every column that
 * {@link MemberParser} reads and reports the parsed {@link MemberInfo} as ACTION_MEMBERS_UPDATE.
 */
public class MembersCardTask extends CrmAuthRequest {

    /**
     * This listener receives the outcome. When it is null the query still runs, but its outcome is
     * only logged.
     */
    public CompleteListener listener;

    public MembersCardTask(Context context) {
        super(context);
    }

    @Override
    public Object execute(Object... args) throws ApiException2 {
        // Other events return null without any network call, and onSuccess and onError skip them
        // as well.
        if (getEventCode(args) != 0) {
            return null;
        }
        CrmApiClient client = new CrmApiClient(context);
        List<NamedValue> params = client.memberParams("search_member");
        params.add(new NamedValue("xml", CrmApiClient.xmlColumns(memberColumns())));
        String body = postMemberCall(client, CrmApiClient.USER_URL, params);
        // Status 200 with an empty body and status 0 (no reply) both give networkFailure. Any
        // other status is mapped; for example, 500 gives fromHttpStatus(500).
        if (TextUtils.isEmpty(body)) {
            n.a.a.b("feed(members card)=null status=" + client.statusCode);
            // a wrong id or password (501) reaches the screen as INVALID_ID_PASSWORD
            throw client.statusCode != 200 && client.statusCode != 0
                    ? ApiException2.fromHttpStatus(client.statusCode) : ApiException2.networkFailure();
        }
        return new MemberParser().parse(client.parseXml(body));
    }

    @Override
    public void onSuccess(Object... args) {
        if (getEventCode(args) == 0) {
            n.a.a.a("requestMembersUpdate onNext()");
            if (listener != null) {
                listener.notifyValue("ACTION_MEMBERS_UPDATE", getResult(args));
            }
        }
    }

    @Override
    public void onError(Object... args) {
        if (getEventCode(args) == 0) {
            Exception e = getException(args);
            n.a.a.b("requestMembersUpdate onError,, err=" + e.getMessage());
            if (listener != null) {
                // Exceptions other than ApiException2 reach the listener as networkError.
                listener.notifyResult("ACTION_MEMBERS_UPDATE",
                        e instanceof ApiException2 ? (ApiException2) e : ApiException2.networkError());
            }
        }
    }

    /** The columns MemberParser knows, without the "N."-prefixed repeats and UNKNOWN. */
    static String[] memberColumns() {
        List<String> columns = new ArrayList<>();
        for (MemberParser.MemberColumn c : MemberParser.MemberColumn.values()) {
            // A lookupKey containing any dot is skipped. The array keeps the enum's declaration
            // order.
            if (c != MemberParser.MemberColumn.UNKNOWN && !c.lookupKey.contains(".")) {
                columns.add(c.lookupKey);
            }
        }
        return columns.toArray(new String[0]);
    }
}
