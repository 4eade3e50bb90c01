package app.store.request;

import android.content.Context;
import android.preference.PreferenceManager;

import app.net.LocalHttps;
import app.net.callback.DataListener;
import app.net.callback.FetchListener;
import app.net.callback.MenuListener;
import app.net.callback.PurchaseListener;
import app.net.callback.SelectListener;
import app.util.ApiException2;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** Shared replies and readers of the CRM request tests (member login, profile, sign-up). */
final class CrmFixture {

    static final String OAUTH = "/webapi/oauth/";
    static final String USER = "/webapi/user/";
    static final String OK_XML = "<result><result_code>200</result_code><result_message>OK</result_message></result>";

    private CrmFixture() {
    }

    /** The oauth/ reply with a client token. */
    static void token(LocalHttps server, String token) {
        server.json(OAUTH, "{\"result_code\":\"200\",\"result_message\":\"OK\",\"access_token\":\"" + token
                + "\",\"expires\":\"2030/01/31 10:00:00\"}");
    }

    /** The reply of the CRM login (and of the sign-up) naming the member's c_loginId. */
    static String loginXml(String loginId) {
        return "<result><result_code>200</result_code><result_message>OK</result_message><c_loginId>" + loginId
                + "</c_loginId></result>";
    }

    /** A logged-in member: token, members number and the credentials the re-login reads. */
    static void member(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("access_token", token).putString("members_number", "M100")
                .putString("login_id", "mail@shop.example").putString("password", "pw1").commit();
    }

    /** The fields of a url-encoded form body. */
    static Map<String, String> form(LocalHttps.Received request) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** The first listener report, as the screens receive it. */
    static final class Listener implements SelectListener, DataListener, MenuListener, FetchListener, PurchaseListener {
        volatile boolean done;
        String action;
        Object value;
        ApiException2 error;

        @Override
        public void notifyValue(String action, Object value) {
            if (!done) {
                this.action = action;
                this.value = value;
                done = true;
            }
        }

        @Override
        public void notifyResult(String action, ApiException2 error) {
            if (!done) {
                this.action = action;
                this.error = error;
                done = true;
            }
        }

        void reset() {
            done = false;
            action = null;
            value = null;
            error = null;
        }

        void await() throws InterruptedException {
            LocalHttps.idleUntil(() -> done);
        }

        ApiException2.ErrorCode code() {
            return error.code;
        }
    }
}
