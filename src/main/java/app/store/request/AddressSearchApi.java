/*
 * Looks up a postal code in three steps. search starts event 0 through the base class, which runs
 * execute on an I/O thread. execute posts the CRM call and turns the first returned record into an
 * ItemInfo. onSuccess or onError then runs on the main thread and reports ACTION_SEARCH_ADDRESS to
 * the listener.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.data2.ItemInfo;
import app.net.callback.RequestListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.util.ApiException2;

import java.util.List;
import java.util.Map;

/**
 * Looks up the address of a postal code (CRM master/ call "search_address", field c_zip0Code)
 * and reports ACTION_SEARCH_ADDRESS with an {@link ItemInfo}: url = prefecture code (the
 * prefecture spinner position), label = city, text = street. A code with no address is an
 * error.
 */
public class AddressSearchApi extends CrmAuthRequest {

    /**
     * When null, both the result and the error are dropped.
     */
    public RequestListener listener;

    public AddressSearchApi(Context context) {
        super(context);
    }

    public void search(String zipCode) {
        // The retried flag is false, so a 403 from postMemberCall makes the base class log in
        // again and rerun this event once.
        requestWithAuthCheck(false, 0, zipCode);
    }

    @Override
    public Object execute(Object... args) throws ApiException2 {
        if (getEventCode(args) != 0) {
            return null;
        }
        CrmApiClient client = new CrmApiClient(context);
        List<NamedValue> params = client.memberParams("search_address");
        params.add(new NamedValue("c_zip0Code", (String) args[1]));
        params.add(new NamedValue("xml",
                CrmApiClient.xmlColumns("c_prefecture0", "c_address0", "c_addressDetail0")));
        String body = postMemberCall(client, CrmApiClient.MASTER_URL, params);
        // A 403 has already been thrown inside postMemberCall; an empty body here means no reply
        // or an error status.
        if (TextUtils.isEmpty(body)) {
            n.a.a.b("feed(address)=null status=" + client.statusCode);
            throw ApiException2.networkFailure();
        }
        List<Map<String, String>> records = client.parseRecords(body);
        // Only the first record is read, and a missing prefecture counts as an unknown code, even
        // if the city or street is set.
        if (records.isEmpty() || TextUtils.isEmpty(records.get(0).get("c_prefecture0"))) {
            throw ApiException2.fromCode(ApiException2.ErrorCode.INVALID_RESULT_TYPE.code);
        }
        Map<String, String> record = records.get(0);
        ItemInfo address = new ItemInfo();
        address.url = record.get("c_prefecture0");
        address.label = record.get("c_address0");
        address.text = record.get("c_addressDetail0");
        return address;
    }

    @Override
    public void onSuccess(Object... args) {
        if (getEventCode(args) == 0 && listener != null) {
            listener.notifyValue("ACTION_SEARCH_ADDRESS", getResult(args));
        }
    }

    @Override
    public void onError(Object... args) {
        if (getEventCode(args) != 0) {
            return;
        }
        Exception e = getException(args);
        n.a.a.b("searchAddress onError,, err=" + e.getMessage());
        if (listener != null) {
            // Any exception that is not an ApiException2, such as a cast or parse failure, is
            // reported as a generic network error.
            listener.notifyResult("ACTION_SEARCH_ADDRESS",
                    e instanceof ApiException2 ? (ApiException2) e : ApiException2.networkError());
        }
    }
}
