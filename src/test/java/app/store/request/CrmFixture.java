package app.store.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.net.LocalHttps;
import app.net.callback.CompleteListener;
import app.net.callback.DataListener;
import app.net.callback.EventListener;
import app.net.callback.FetchListener;
import app.net.callback.LoginListener;
import app.net.callback.MenuListener;
import app.net.callback.ProgressListener;
import app.net.callback.PurchaseListener;
import app.net.callback.RequestListener;
import app.net.callback.SelectListener;
import app.net.callback.SyncListener;
import app.net.callback.TimeoutListener;
import app.util.ApiException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import localserver.LocalServer.Call;

import org.robolectric.RuntimeEnvironment;

/** Shared replies, stored preferences and readers of the CRM request tests. */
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

    /** A result code 200 reply with one record of fields per argument. */
    static String reply(String... records) {
        StringBuilder sb = new StringBuilder("<result><result_code>200</result_code><records>");
        for (String r : records) {
            sb.append("<record>").append(r).append("</record>");
        }
        return sb.append("</records></result>").toString();
    }

    /** Stores preferences (key, value, key, value ...) as the login and the start-up keep them. */
    static void prefs(String... keysAndValues) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    /** A logged-in member: token, members number and the credentials the re-login reads. */
    static void member(String token) {
        prefs("access_token", token, "members_number", "M100", "login_id", "mail@shop.example", "password", "pw1");
    }

    /** The fields of a url-encoded form body. */
    static Map<String, String> form(Call request) {
        return request.params;
    }

    /**
     * The listener reports as the screens receive them: the first in action, value and error, and
     * each as "action value" (the value as describe gives it) or "action error-code" in reports.
     */
    static final class Listener implements SelectListener, DataListener, MenuListener, FetchListener,
            PurchaseListener, CompleteListener, EventListener, LoginListener, RequestListener, TimeoutListener,
            SyncListener, ProgressListener<Object> {
        final List<String> reports = new ArrayList<>();
        private final Function<Object, Object> describe;
        volatile boolean done;
        String action;
        Object value;
        ApiException2 error;

        Listener() {
            this(value -> value);
        }

        Listener(Function<Object, Object> describe) {
            this.describe = describe;
        }

        @Override
        public void notifyValue(String action, Object value) {
            reports.add(action + " " + describe.apply(value));
            if (!done) {
                this.action = action;
                this.value = value;
                done = true;
            }
        }

        @Override
        public void notifyResult(String action, ApiException2 error) {
            reports.add(action + " " + (error == null ? null : error.code));
            if (!done) {
                this.action = action;
                this.error = error;
                done = true;
            }
        }

        void reset() {
            reports.clear();
            done = false;
            action = null;
            value = null;
            error = null;
        }

        void await() throws InterruptedException {
            LocalHttps.idleUntil(() -> done);
        }

        /** Runs the main looper until there are count reports. */
        void await(int count) throws InterruptedException {
            LocalHttps.idleUntil(() -> reports.size() >= count);
        }

        ApiException2.ErrorCode code() {
            return error.code;
        }
    }
}
