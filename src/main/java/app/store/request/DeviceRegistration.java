package app.store.request;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.client.core.common.model.api.ApplicationData;
import app.model.IntHolder;
import app.net.callback.ProgressListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.util.ApiException2;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up server work: the application data (current version and update URL, for the version
 * check) and the registration of the device's push token with the CRM. The callers run the
 * blocking calls on Rx I/O threads and hand the outcome to the on... methods on the main thread,
 * which report ACTION_GET_APPLICATION_DATA and ACTION_REGISTER_REFRESH_TOKEN to the listener.
 */
public class DeviceRegistration {

    /** Application data of the shop API: JSON {version, update_url}. */
    public static final String APPLICATION_DATA_URL = "https://store.shop.example/services/api/app_applicationdata.aspx";

    public Context context;
    public ProgressListener<Object> listener;

    public DeviceRegistration(Context context) {
        this.context = context;
    }

    /** Token registration result: 200 when the CRM accepted the token, -4 for an empty reply. */
    public static class TokenResult extends IntHolder {
        public String token;
    }

    /**
     * Loads the application data for the app's language (GET os=android, lang). Blocks; throws
     * when there is no usable reply, so that the caller skips the version check.
     */
    public static ApplicationData loadApplicationData(Context context, String lang) throws ApiException2 {
        CrmApiClient client = new CrmApiClient(context);
        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("os", "android"));
        params.add(new NamedValue("lang", lang));
        String json = client.readBody(client.executeRequest(APPLICATION_DATA_URL, params, null, false));
        if (TextUtils.isEmpty(json)) {
            n.a.a.b("json(application data)=null status=" + client.statusCode);
            throw client.statusCode != 200 && client.statusCode != 0
                    ? ApiException2.fromHttpStatus(client.statusCode) : ApiException2.networkFailure();
        }
        try {
            return parseApplicationData(json);
        } catch (JSONException e) {
            n.a.a.b("application data: " + e);
            throw new ApiException2(ApiException2.ErrorCode.PARSER_ERROR);
        }
    }

    /**
     * Reads {version, update_url} from the reply, which like the other shop API replies may come
     * wrapped in [ ]. Missing keys give "".
     */
    public static ApplicationData parseApplicationData(String json) throws JSONException {
        String text = json.trim();
        JSONObject object = text.startsWith("[") ? new JSONArray(text).getJSONObject(0) : new JSONObject(text);
        ApplicationData data = new ApplicationData();
        data.version = object.optString("version", "");
        data.updateUrl = object.optString("update_url", "");
        return data;
    }

    public void onApplicationDataSuccess(ApplicationData data) {
        n.a.a.a("requestApplicationData onNext()");
        if (listener != null) {
            listener.notifyValue("ACTION_GET_APPLICATION_DATA", data);
        }
    }

    public void onApplicationDataError(Throwable error) {
        n.a.a.b("requestApplicationData onError,, err=" + error.getMessage());
        if (listener != null) {
            listener.notifyResult("ACTION_GET_APPLICATION_DATA",
                    error instanceof ApiException2 ? (ApiException2) error : ApiException2.networkError());
        }
    }

    public static void onApplicationDataComplete() {
        n.a.a.a("requestApplicationData onCompleted()");
    }

    public static void onApplicationDataSubscribe(Disposable d) {
        n.a.a.a("requestApplicationData onSubscribe()");
    }

    /** Emits the device's FCM token once, or an error when Firebase cannot give one. */
    public void emitMessageToken(final ObservableEmitter<? super String> emitter) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    emitter.onNext(task.getResult().getToken());
                    emitter.onComplete();
                } else {
                    emitter.onError(task.getException() != null ? task.getException() : ApiException2.networkFailure());
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not initialised in this process
            emitter.onError(e);
        }
    }

    /** Registers the token emitted by {@link #emitMessageToken}, as an observable for flatMap. */
    public ObservableSource<TokenResult> registerMessageToken(final Object token) {
        return Observable.fromCallable(() -> registerTokenFromFcm(String.valueOf(token)));
    }

    /**
     * Registers a push token with the CRM (user/ "register_device_token": c_device_token,
     * c_device_os) and keeps it under "registration_id". Blocks; a refused access token (403)
     * is thrown.
     */
    public TokenResult registerTokenFromFcm(String token) throws ApiException2 {
        TokenResult result = new TokenResult();
        result.value = 200;
        result.token = token;

        CrmApiClient client = new CrmApiClient(context);
        List<NamedValue> params = client.memberParams("register_device_token");
        params.add(new NamedValue("c_device_token", token));
        params.add(new NamedValue("c_device_os", "android"));
        String body = client.readBody(client.executeRequest(CrmApiClient.USER_URL, params, null, true));
        if (client.statusCode == 403) {
            throw ApiException2.fromCode(client.statusCode);
        }
        if (TextUtils.isEmpty(body)) {
            n.a.a.b("feed(register token)=null status=" + client.statusCode);
            result.value = -4;
        }
        PreferenceManager.getDefaultSharedPreferences(client.appContext).edit()
                .putString("registration_id", token)
                .apply();
        return result;
    }

    public void onRegisterTokenSuccess(TokenResult result) {
        n.a.a.a("registerRefreshToken onNext() value=" + result.value);
        if (listener != null) {
            listener.notifyValue("ACTION_REGISTER_REFRESH_TOKEN", result);
        }
    }

    public void onRegisterTokenError(Throwable error) {
        n.a.a.b("registerRefreshToken onError,, err=" + error.getMessage());
        if (listener != null) {
            listener.notifyResult("ACTION_REGISTER_REFRESH_TOKEN",
                    error instanceof ApiException2 ? (ApiException2) error : ApiException2.networkError());
        }
    }

    public static void onRegisterTokenComplete() {
        n.a.a.a("registerRefreshToken onCompleted()");
    }

    public static void onRegisterTokenSubscribe(Disposable d) {
        n.a.a.a("registerRefreshToken onSubscribe()");
    }
}
