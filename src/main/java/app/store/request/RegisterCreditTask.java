/*
 * Builds the CRM parameter list, posts it through postMemberCall and returns a fixed status holder
 * for event 0; any other event code returns null from execute and is ignored by onSuccess and
 * onError. onSuccess and onError pass the outcome to listener only when it is set.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.model.IntHolder;
import app.net.callback.TimeoutListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.util.ApiException2;

import java.util.List;

import product.info.ProductInfo;

/**
 * Registers the credit card entered at sign-up (event 0, argument: the sign-up form) with the CRM
 * call "register_credit_card" and reports ACTION_REGISTER_CREDIT. The form keeps the card in
 * size (card type, the spinner position), color (number), material (holder name), stock
 * (expiry month) and shipping (expiry year).
 */
public class RegisterCreditTask extends CrmAuthRequest {

    /**
     * May stay null; then the outcome of the call is logged on error but reported to no one.
     */
    public TimeoutListener listener;

    public RegisterCreditTask(Context context) {
        super(context);
    }

    @Override
    public Object execute(Object... args) throws ApiException2 {
        if (getEventCode(args) != 0) {
            return null;
        }
        ProductInfo form = (ProductInfo) args[1];
        CrmApiClient client = new CrmApiClient(context);
        List<NamedValue> params = client.memberParams("register_credit_card");
        params.add(new NamedValue("xml", CrmApiClient.xmlRecord(
                "c_creditCardType", form.size,
                "c_creditCardNumber", form.color,
                "c_creditCardName", form.material,
                "c_creditCardExpireMonth", form.stock,
                "c_creditCardExpireYear", form.shipping)));
        String body = postMemberCall(client, CrmApiClient.USER_URL, params);
        if (TextUtils.isEmpty(body)) {
            n.a.a.b("feed(register credit)=null status=" + client.statusCode);
            // A non-empty body counts as success. An empty one becomes an HTTP error for a real
            // status such as 500, and a network failure for 200 or 0.
            throw client.statusCode != 200 && client.statusCode != 0
                    ? ApiException2.fromHttpStatus(client.statusCode) : ApiException2.networkFailure();
        }
        // The body is not parsed: any non-empty reply yields the value 200.
        IntHolder result = new IntHolder();
        result.value = 200;
        return result;
    }

    @Override
    public void onSuccess(Object... args) {
        if (getEventCode(args) == 0 && listener != null) {
            listener.notifyValue("ACTION_REGISTER_CREDIT", getResult(args));
        }
    }

    @Override
    public void onError(Object... args) {
        if (getEventCode(args) != 0) {
            return;
        }
        Exception e = getException(args);
        n.a.a.b("requestRegisterCredit onError,, err=" + e.getMessage());
        if (listener != null) {
            // Exceptions that are not ApiException2 are reported as networkError, so the listener
            // always receives an ApiException2.
            listener.notifyResult("ACTION_REGISTER_CREDIT",
                    e instanceof ApiException2 ? (ApiException2) e : ApiException2.networkError());
        }
    }
}
