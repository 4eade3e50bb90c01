package app.store.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.util.Pair;

import app.model.LoginResultParser;
import app.model.ResultParser;
import app.model.ShopResponse;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.util.ApiException2;
import app.util.AppSettingsHolder;
import app.util.NetUtilKt;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import product.info.InfoTag;

/**
 * Base of the CRM member requests. A request is started with an event code and its arguments;
 * {@link #execute} runs them on an I/O thread and its result or exception is handed to
 * {@link #onSuccess} or {@link #onError} on the main thread. Both hooks receive the event code
 * first, then the arguments, then the result or the exception (see {@link #getEventCode},
 * {@link #getResult}, {@link #getException}).
 *
 * <p>When execute fails with an authentication error (HTTP 403) the member is logged in again
 * with the stored credentials and the request runs once more; if that fails too, the first error
 * is delivered.
 */
public class CrmAuthRequest {

    public Context context;

    public CrmAuthRequest(Context context) {
        this.context = context;
    }

    /**
     * The network work of one event, on an I/O thread. args[0] is the event code. Subclasses
     * that send requests override it; the base has no events and returns null.
     */
    public Object execute(Object... args) throws Exception {
        return null;
    }

    /** Called on the main thread with (event, arguments..., result). */
    public void onSuccess(Object... args) {
    }

    /** Called on the main thread with (event, arguments..., exception). */
    public void onError(Object... args) {
    }

    public final int getEventCode(Object... args) {
        return (Integer) args[0];
    }

    /** The result that execute returned (last element). */
    public final Object getResult(Object... args) {
        return args[args.length - 1];
    }

    /** The exception that execute threw (last element). */
    public final Exception getException(Object... args) {
        return (Exception) args[args.length - 1];
    }

    /**
     * Posts a member call and returns the body of a 200 reply, "" for any other status or no
     * reply. A 403 (refused token) is thrown, so that the request is re-authenticated.
     */
    protected static String postMemberCall(CrmApiClient client, String url, List<NamedValue> params) throws ApiException2 {
        String body = client.readBody(client.executeRequest(url, params, null, true));
        if (client.statusCode == 403) {
            throw ApiException2.fromCode(client.statusCode);
        }
        return body;
    }

    /** Runs the event, re-authenticating once on a 403. */
    public void request(int eventCode, Object... args) {
        requestWithAuthCheck(false, eventCode, args);
    }

    /**
     * Runs execute(eventCode, args...) off the main thread and reports on it. retried is true
     * for the run that follows a re-authentication, which is then not tried again.
     */
    public void requestWithAuthCheck(final boolean retried, final int eventCode, final Object... args) {
        final Object[] call = new Object[args.length + 1];
        call[0] = eventCode;
        System.arraycopy(args, 0, call, 1, args.length);

        // The result is boxed, because RxJava refuses null items and execute may return null.
        Observable.fromCallable(() -> new Object[]{execute(call)})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(box -> onSuccess(append(call, box[0])),
                        error -> deliverFailure(retried, eventCode, args, call, error));
    }

    private void deliverFailure(boolean retried, final int eventCode, final Object[] args, final Object[] call,
                           Throwable error) {
        final Exception exception = error instanceof Exception ? (Exception) error : new Exception(error);
        if (retried || !(exception instanceof ApiException2) || !((ApiException2) exception).isAuthFailure()) {
            onError(append(call, exception));
            return;
        }
        n.a.a.a("auth failure on event " + eventCode + ", logging in again");
        Observable.fromCallable(() -> {
                    AuthToken token = reauthenticate();
                    if (token == null) {
                        throw exception;
                    }
                    return token;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> requestWithAuthCheck(true, eventCode, args),
                        reauthError -> onError(append(call, exception)));
    }

    private static Object[] append(Object[] call, Object last) {
        Object[] out = new Object[call.length + 1];
        System.arraycopy(call, 0, out, 0, call.length);
        out[call.length] = last;
        return out;
    }

    /**
     * Logs in with the stored login id and password; without stored credentials only a new
     * client token is fetched. Returns null when that fails.
     */
    public AuthToken reauthenticate() throws ApiException2 {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String loginId = prefs.getString("login_id", null);
        Pair<String, String> credentials = NetUtilKt.loadHashedCredentials(context);
        if (TextUtils.isEmpty(loginId) || (TextUtils.isEmpty(credentials.first) && TextUtils.isEmpty(credentials.second))) {
            return requestClientToken(new CrmApiClient(context));
        }
        return authenticate(loginId, credentials.first, credentials.second);
    }

    /**
     * Logs the member in: a client token from oauth/, then the CRM "login" call. The token, the
     * credentials and the member's login id are stored in the default preferences. Throws an
     * ApiException2 for a wrong id or password (HTTP 501) or a refused token (403); returns null
     * on any other failure.
     */
    public AuthToken login(String mail, String password) throws ApiException2 {
        return authenticate(mail, password, NetUtilKt.hashPassword(password));
    }

    private AuthToken authenticate(String loginId, String password, String hashedPassword) throws ApiException2 {
        CrmApiClient client = new CrmApiClient(context);
        AuthToken token = requestClientToken(client);
        if (token == null) {
            return null;
        }

        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("api_id", "login"));
        params.add(new NamedValue("client_id", CrmApiClient.CLIENT_ID));
        params.add(new NamedValue("client_transaction_id",
                CrmApiClient.TRANSACTION_PREFIX + CrmApiClient.getTransactionId(context)));
        params.add(new NamedValue("access_token", token.accessToken));
        params.add(new NamedValue("c_loginId", loginId));
        params.add(new NamedValue("c_loginPassword",
                AppSettingsHolder.INSTANCE.isEnabled() ? hashedPassword : password));
        String body = client.readBody(client.executeRequest(CrmApiClient.USER_URL, params, null, true));
        if (client.statusCode == 501 || client.statusCode == 403) {
            throw ApiException2.fromCode(client.statusCode);
        }
        if (TextUtils.isEmpty(body)) {
            n.a.a.b("feed(login)=null status=" + client.statusCode);
            return null;
        }
        InfoTag result = new LoginResultParser().parse(client.parseXml(body));
        if (result == null || TextUtils.isEmpty(result.loginId)) {
            n.a.a.b("login reply without c_loginId");
            return null;
        }
        token.loginId = result.loginId;

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("login_id", loginId)
                .putString("password", password)
                .putString("hashed_password", hashedPassword)
                .putString("members_number", result.loginId)
                .apply();
        return token;
    }

    /** Fetches a client token and stores it under "access_token" and "expires". */
    private AuthToken requestClientToken(CrmApiClient client) {
        String json = client.requestClientToken(CrmApiClient.OAUTH_URL);
        if (TextUtils.isEmpty(json)) {
            n.a.a.b("json(access token)=null status=" + client.statusCode);
            return null;
        }
        ShopResponse reply;
        try {
            reply = (ShopResponse) new ResultParser().parse(json);
        } catch (Exception e) {
            n.a.a.b("token reply: " + e);
            return null;
        }
        if (reply == null || reply.header == null || reply.header.code != 200 || reply.detail == null) {
            n.a.a.b("token reply not OK");
            return null;
        }
        AuthToken token = new AuthToken();
        token.accessToken = reply.detail.token;
        token.expires = reply.footer != null ? reply.footer.expires : null;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("access_token", token.accessToken)
                .putString("expires", token.expires)
                .apply();
        return token;
    }
}
