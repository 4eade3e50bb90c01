/*
 * Group login built on ABFLogin that also serves as its own RequestManager session provider.
 * register posts to "/pseudo" under the given group. On success it sets the status to logged in,
 * persists the account type, and stores the returned access key, access token and expiry.
 * loginWithAccessKey later exchanges the stored key for a fresh token at "/pseudo/token", but only
 * while the status is logged in or expired. logOutRemote clears the key after the parent's logout
 * reports back, and sendRequest always answers not applicable.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ認証を行うクラスです。
 */
public class PseudoLogin extends ABFLogin implements RequestManager.SessionProvider {

    /**
     * The asynchronous response handlers save the token, expiry and key through this context.
     */
    public Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public PseudoLogin(Context context) {
        super(context);
        this.context = context;
        accountType = ABFAccountType.ABF_ACCOUNT_TYPE_PSEUDO;
    }

    /**
     * グループ認証を行います。<br>
     * {@link ABFLoginStatus#ABF_LOGIN_STATUS_LOGGED_IN} または
     * {@link ABFLoginStatus#ABF_LOGIN_STATUS_EXPIRED} の場合に<br>
     * コールバックする閉じた認証情報を使用して ユーザコンテンツ機能APIを呼び出すためのグループ認証を行います。<br>
     *
     * @param callback ログインのコールバックメソッド。<br>
     *                 第1引数 ー ABFError<br>
     *                 第2引数 ー アクセストークンの文字列<br>
     */
    public void loginWithAccessKey(final BiCallback<ABFError, String, Void> callback) {
        // Any other status, e.g. login failed, ends here with an internal error and sends no
        // request.
        ABFLoginStatus status = getEffectiveStatus();
        if (status != ABFLoginStatus.ABF_LOGIN_STATUS_EXPIRED
                && status != ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
            AbfLog.error("Invalid login status = [%s]", status.getStatusStr());
            if (callback != null) {
                callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
            }
            return;
        }

        JSONObject parameters = new JSONObject();
        try {
            // The key comes from getAccessKey: either the cached value or the one register saved.
            // A null key leaves the field out of the body.
            parameters.put("accessKey", getAccessKey());
            parameters.put("sdkVersion", AbfUtils.getSdkIdentifier());
        } catch (JSONException e) {
            AbfLog.error("could not put string to parameters", e);
            return;
        }

        RequestManager.getInstance(this.context).postJsonToGroup(this, "/pseudo/token",
                parameters,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject response) {
                        // A failed request leaves the stored token, expiry and login status
                        // unchanged.
                        if (error != null) {
                            if (callback != null) {
                                callback.invoke(ABFError.fromVolleyError(error), null);
                            }
                            return null;
                        }

                        String accessToken = AbfUtils.getJsonString(response, "accessToken");
                        // Empty text is stored as null, so a response with "accessToken":"" stores
                        // no token and hands null to the callback.
                        accessToken = TextUtils.isEmpty(accessToken) ? null : accessToken;
                        setAccessToken(context, accessToken);

                        String expiresAt = AbfUtils.getJsonString(response, "expiresAt");
                        expiresAt = TextUtils.isEmpty(expiresAt) ? null : expiresAt;
                        setExpiresAt(context, expiresAt);

                        // Unlike register, this success path does not call setLoginStatus.
                        if (callback != null) {
                            callback.invoke(null, accessToken);
                        }
                        return null;
                    }
                });
    }

    /**
     * In-memory copy of the key. Null means getAccessKey reads the preference on next use.
     */
    public String accessKey;

    /* 受け取ったアクセスキーを保存する */
    private void storeAccessKey(String accessKey) {
        AbfLog.debug("accessKey = [%s]", accessKey);
        this.accessKey = accessKey;
        // Null removes the encrypted entry, which logOutRemote relies on to clear the key.
        PrefsStore.putEncryptedString(context, "ABF_AccessKey", accessKey);
    }

    /* 保存されているアクセスキーを取得する */
    private String getAccessKey() {
        // A cached non-null key wins over the stored one; only null triggers a read.
        if (accessKey == null) {
            accessKey = PrefsStore.getEncryptedString(context, "ABF_AccessKey");
        }
        return accessKey;
    }

    @Override
    public void sendRequest(RequestManager.SessionProvider sessionProvider, String endpoint,
            String contentsUrl, final TripleCallback<ABFError, String, String, Void> tripleCallback) {
        AbfLog.verbose("");
        // Requests are not sent through this provider. The callback immediately gets a
        // not-applicable error and two nulls, and it must be non-null.
        tripleCallback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_APPLICABLE),
                null, null);
    }

    @Override
    public String getSessionKey() {
        // PseudoUserLogin returns the same session key.
        return "pseudo";
    }

    /* グループログインに成功した場合に<br>
     * 閉じた認証情報を使用して ユーザコンテンツ機能APIを呼び出すことのできる<br>
     * アクセストークン情報をSDKに登録します。<br>
     * @param groupId グループID
     * @param callback ログインのコールバックメソッド。 <br>
     *                 第1引数 ー ABFError<br>
     *                 第2引数 ー アクセストークンの文字列<br>
     */
    public void register(final String groupId,
            final BiCallback<ABFError, String, Void> callback) {
        ABFLoginStatus status = getEffectiveStatus();
        // Registering while logged in logs out locally and fails with an internal error, so the
        // caller must call register again.
        if (status == ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
            AbfLog.error("Invalid status = [%s]", status.getStatusStr());
            logOut(context);

            if (callback != null) {
                callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
            }
            return;
        }
        // Stored before the request, so the group id stays set even when registration fails.
        setGroupId(context, groupId);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("sdkVersion", AbfUtils.getSdkIdentifier());
        } catch (JSONException e) {
            AbfLog.error("could not put string to parameters", e);
            return;
        }
        RequestManager.getInstance(context).postJsonWithSubpath(this, groupId, "/pseudo",
                parameters,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject response) {
                        if (error != null) {
                            // The failure is recorded in the stored status before the callback
                            // sees the error.
                            setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGIN_FAILED);
                            if (callback != null) {
                                callback.invoke(ABFError.fromVolleyError(error), null);
                            }
                            return null;
                        }
                        setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN);
                        // Status and account type are saved first, then key, token and expiry, and
                        // only then does the callback run.
                        persistAccountType(context);

                        String accessKey = AbfUtils.getJsonString(response, "accessKey");
                        accessKey = TextUtils.isEmpty(accessKey) ? null : accessKey;
                        // Saved encrypted in preferences so that loginWithAccessKey can still find
                        // it in a later process.
                        storeAccessKey(accessKey);

                        String accessToken = AbfUtils.getJsonString(response, "accessToken");
                        accessToken = TextUtils.isEmpty(accessToken) ? null : accessToken;
                        setAccessToken(context, accessToken);

                        String expiresAt = AbfUtils.getJsonString(response, "expiresAt");
                        expiresAt = TextUtils.isEmpty(expiresAt) ? null : expiresAt;
                        setExpiresAt(context, expiresAt);

                        if (callback != null) {
                            callback.invoke(null, accessToken);
                        }

                        return null;
                    }
                });
    }

    @Override
    public void logOutRemote(final VoidCallback<Void> callback) {
        super.logOutRemote(new VoidCallback<Void>() {
            @Override
            public Void invoke() {
                // Runs only when the parent's logout calls back. The key is cleared before the
                // caller's callback runs.
                String accessKey = null;
                storeAccessKey(accessKey);

                if (callback != null) {
                    callback.invoke();
                }
                return null;
            }
        });
    }

    @Override
    public String getGroupID() {
        return super.getGroupID();
    }

}
