/*
 * Changes the member's CRM login password through a single XML-based update call and reports the
 * outcome to a FetchListener. execute runs updatePassword for event code 0, with the new password
 * at index 1. onSuccess hands the whole argument array to the listener under
 * ACTION_UPDATE_PASSWORD. onError maps any failure to an ApiException2 under the same key.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.model.IntHolder;
import app.net.callback.FetchListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.NetUtilKt;

import java.util.ArrayList;

/**
 * パスワード更新
 */
public class PasswordUpdateRequest extends CrmAuthRequest {
    public Context context;

    public FetchListener listener;


    public PasswordUpdateRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * APIを実行します.
     *
     * @param objects API実行に必要なオブジェクト
     * @return レスポンスのテキスト
     * @throws ApiException2 API実行時のエラー
     */
    @Override
    public Object execute(Object... objects) throws ApiException2 {
        // Any event code other than 0 returns null without sending a request.
        switch (getEventCode(objects)) {
            case 0:
                return updatePassword((String) objects[1]);
        }
        return null;
    }

    /**
     * レスポンスを受け取った時のUIスレッドでの処理
     *
     * @param objects API実行時のオブジェクト
     */
    @Override
    public void onSuccess(Object... objects) {
        switch (getEventCode(objects)) {
            case 0: {
                n.a.a.a("requestUpdatePassword onNext()");

                if (listener != null) {
                    listener.notifyValue("ACTION_UPDATE_PASSWORD", objects);            }
                break;
            }
        }
    }

    /**
     * レスポンスを受け取った時のUIスレッドでの処理(例外時)
     *
     * @param objects API実行時のオブジェクト
     */
    @Override
    public void onError(Object... objects) {
        Exception exception = getException(objects);
        switch (getEventCode(objects)) {
            case 0: {
                n.a.a.a("requestUpdatePassword onError,, err=" + exception.getMessage());
                if (listener != null) {
                    // Failures that are not ApiException2, such as runtime errors during the call,
                    // are reported as a generic network error.
                    ApiException2 apiException = exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError();
                    listener.notifyResult("ACTION_UPDATE_PASSWORD", apiException);
                }
                break;
            }
        }
    }

    /**
     * CRM ログインIDからパスワードを変更します
     *
     * @param password パスワード
     */
    private IntHolder updatePassword(String password) throws ApiException2 {
        // Sends the stored access token and the members number as login id, together with the
        // encoded password. value stays 200, because failure is signalled by throwing rather than
        // by a return code.
        IntHolder values = new IntHolder();
        values.value = 200;
        CrmApiClient client = new CrmApiClient(context);
        // The client's accessToken is cleared before the call and, on a 200 reply, replaced with
        // the raw response body.
        client.accessToken = null;
        ArrayList<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("api_id", "update"));
        params.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
        String m_uuid = CrmApiClient.getTransactionId(client.context);
        // Each call gets a fresh transaction id from CrmApiClient, prefixed with a fixed app tag.
        params.add(new NamedValue("client_transaction_id", "retailer.app.members-" + m_uuid));
        params.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.context)));
        params.add(new NamedValue("c_loginId", AppPreferences.getMembersNumber(client.context)));
        // htmlEncode escapes characters such as < and &, so "a<b" is sent as "a&lt;b" and cannot
        // alter the XML structure.
        params.add(new NamedValue("xml", "<param><records><record><field><column>c_loginPassword</column><value>" + TextUtils.htmlEncode(password) + "</value></field></record></records></param>"));
        okhttp3.Response response = client.executeRequest("https://crm-api.retailer.example/webapi/user/", params, null, true);
        // A null response leaves statusCode at the value the new client started with, and that
        // value decides the check below.
        if (response != null) {
            try {
                client.statusCode = response.code();
                if (client.statusCode == 200) {
                    client.accessToken = response.body().string();
                }
            } catch (Exception e) {
                // A failure while reading the body is passed to describeThrowable and swallowed.
                // statusCode is already set by then, so a 200 reply still counts as success, and
                // the response is closed either way.
                NetUtilKt.describeThrowable(e);
            } finally {
                response.close();
            }
        }

        // Any status other than 200 throws; a 401 reply, for example, becomes
        // ApiException2.fromCode(401).
        if (client.statusCode != 200)
            throw ApiException2.fromCode(client.statusCode);

        return values;
    }
}
