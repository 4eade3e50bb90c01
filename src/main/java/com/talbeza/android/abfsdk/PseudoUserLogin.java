/*
 * User login within a group, built on ABFLogin and serving as its own RequestManager session
 * provider. register posts a name and password to "/pseudo/user" under a group.
 * loginWithNameAndPassword and login both go through requestToken, which posts to "/pseudo/token".
 * A successful response sets the status to logged in, persists the account type, stores token and
 * expiry, and saves the name and password encrypted, while a failed one sets the status to login
 * failed. login reuses the stored group id and credentials, read lazily through cached fields, and
 * logOutRemote clears the credentials once the parent's logout calls back.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ認証を行うクラスです。
 */
public class PseudoUserLogin extends ABFLogin implements RequestManager.SessionProvider {

    /**
     * Used by the response handlers and the encrypted preference helpers.
     */
    public Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public PseudoUserLogin(Context context) {
        super(context);
        this.context = context;
        accountType = ABFAccountType.ABF_ACCOUNT_TYPE_PSEUDO_USER;
    }

    /**
     * ユーザ認証を未登録の名前とパスワードで新規登録したグループのアクセストークンを使用して行います。<br>
     *
     * @param groupId      グループID
     * @param userName     登録ユーザ名
     * @param userPassword 登録ユーザ名に対するパスワード。いずれかのパスワードを必要とする場合のみ設定
     * @param callback     ログインのコールバックメソッド。 <br>
     *                     第1引数 ー ABFError<br>
     *                     第2引数 ー アクセストークンの文字列<br>
     */
    public void register(final String groupId, final String userName, final String userPassword,
            final BiCallback<ABFError, String, Void> callback) {
        ABFLoginStatus status = getEffectiveStatus();
        // Registering while logged in logs out locally and fails with an internal error, so the
        // caller must call register again.
        if (status == ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
            AbfLog.error("Invalid status = [%s]", status.getStatusStr());
            logOut(this.context);

            if (callback != null) {
                callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
            }
            return;
        }
        // Stored before the request, so the new group id stays set even if the request fails.
        setGroupId(this.context, groupId);

        JSONObject parameters = new JSONObject();
        try {
            // A null name or password is left out of the body rather than sent as a JSON null.
            if (userName != null) {
                parameters.put("name", userName);
            }
            if (userPassword != null) {
                parameters.put("password", userPassword);
            }
            parameters.put("sdkVersion", AbfUtils.getSdkIdentifier());
        } catch (JSONException e) {
            AbfLog.error("could not put string to parameters", e);
            return;
        }

        RequestManager.getInstance(this.context).postJsonWithSubpath(this, groupId, "/pseudo/user",
                parameters,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject response) {
                        if (error != null) {
                            // The failure is recorded in the stored status before the callback
                            // runs. Token, expiry and saved credentials are left as they were.
                            setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGIN_FAILED);
                            if (callback != null) {
                                callback.invoke(ABFError.fromVolleyError(error), null);
                            }
                            return null;
                        }
                        setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN);
                        persistAccountType(context);

                        String accessToken = AbfUtils.getJsonString(response, "accessToken");
                        // Empty text becomes null, e.g. "accessToken":"" stores no token and the
                        // callback receives null.
                        accessToken = TextUtils.isEmpty(accessToken) ? null : accessToken;
                        setAccessToken(context, accessToken);


                        String expiresAt = AbfUtils.getJsonString(response, "expiresAt");
                        expiresAt = TextUtils.isEmpty(expiresAt) ? null : expiresAt;
                        setExpiresAt(context, expiresAt);

                        // Saved only after success and before the callback, so they are already
                        // stored when the callback runs.
                        storePseudoName(userName);
                        storePseudoPassword(userPassword);

                        if (callback != null) {
                            callback.invoke(null, accessToken);
                        }
                        return null;
                    }
                });
    }

    /**
     * Cache for the stored name. Null means getPseudoName reads the preference on next use.
     */
    public String pseudoName;

    /* ユーザ名を保存する */
    private void storePseudoName(String name) {
        AbfLog.debug("name = [%s]", name);
        this.pseudoName = name;
        // Null removes the encrypted entry, which logOutRemote relies on.
        PrefsStore.putEncryptedString(context, "ABF_PseudoName", name);
    }

    public String pseudoPassword;

    /* パスワードを保存する */
    private void storePseudoPassword(String password) {
        pseudoPassword = password;
        PrefsStore.putEncryptedString(context, "ABF_PseudoPassword", password);
    }

    /*
     * 保存したユーザ名を取得する
     * @return ユーザ名の文字列を返す
     */
    private String getPseudoName() {
        // Only null triggers a read, so a name cached in this instance wins over the preference
        // value.
        if (pseudoName == null) {
            pseudoName = PrefsStore.getEncryptedString(context, "ABF_PseudoName");
        }
        return pseudoName;
    }

    /*
     * 保存したパスワードを取得する
     * @return パスワードがある場合、パスワードの文字列を返す
     */
    private String getPseudoPassword() {
        if (pseudoPassword == null) {
            pseudoPassword =
                    PrefsStore.getEncryptedString(context, "ABF_PseudoPassword");
        }
        return pseudoPassword;
    }

    /**
     * 保存済みの名前とパスワードでユーザ認証を行います。<br>
     * {@link ABFLoginStatus#ABF_LOGIN_STATUS_LOGGED_IN} または
     * {@link ABFLoginStatus#ABF_LOGIN_STATUS_EXPIRED} の場合にコールバックする<br>
     * 閉じた認証情報を使用して ユーザコンテンツ機能APIを呼び出すためのユーザ認証を行います。<br>
     *
     * @param callback ログインのコールバックメソッド。<br>
     *                 第1引数 ー ABFError<br>
     *                 第2引数 ー アクセストークンの文字列<br>
     */
    public void login(final BiCallback<ABFError, String, Void> callback) {
        ABFLoginStatus status = getEffectiveStatus();
        // Null, expired and logged in pass. Any other status, e.g. login failed, ends with an
        // internal error and sends no request.
        if (status != null && status != ABFLoginStatus.ABF_LOGIN_STATUS_EXPIRED
                && status != ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
            AbfLog.error("Invalid login status = [%s]", status.getStatusStr());
            if (callback != null) {
                callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
            }
            return;
        }
        // Uses the stored group id and the last saved name and password. A missing name or
        // password is just omitted from the request.
        requestToken(getGroupID(), getPseudoName(), getPseudoPassword(), callback);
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
        // PseudoLogin returns the same session key.
        return "pseudo";
    }

    /* 名前とパスワードを使って認証する */
    private void requestToken(String groupId, final String userName,
            final String userPassword, final BiCallback<ABFError, String, Void> callback) {
        // Overwrites the group id before sending, so loginWithNameAndPassword switches groups even
        // when the request then fails.
        setGroupId(context, groupId);
        JSONObject parameters = new JSONObject();
        try {
            if (userName != null) {
                parameters.put("name", userName);
            }
            if (userPassword != null) {
                parameters.put("password", userPassword);
            }
            parameters.put("sdkVersion", AbfUtils.getSdkIdentifier());
        } catch (JSONException e) {
            AbfLog.error("could not put string to parameters", e);
            return;
        }

        RequestManager.getInstance(context).postJsonToGroup(this, "/pseudo/token",
                parameters,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject response) {
                        if (error != null) {
                            // Failure sets the status but keeps the previously saved name,
                            // password and token.
                            setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGIN_FAILED);
                            if (callback != null) {
                                callback.invoke(ABFError.fromVolleyError(error), null);
                            }
                            return null;
                        }
                        setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN);
                        persistAccountType(context);

                        String accessToken = AbfUtils.getJsonString(response, "accessToken");
                        accessToken = TextUtils.isEmpty(accessToken) ? null : accessToken;
                        setAccessToken(context, accessToken);

                        String expiresAt = AbfUtils.getJsonString(response, "expiresAt");
                        expiresAt = TextUtils.isEmpty(expiresAt) ? null : expiresAt;
                        setExpiresAt(context, expiresAt);

                        // Unlike register, the callback runs before the credentials are stored
                        // here, so during it the cached fields still hold the earlier values.
                        if (callback != null) {
                            callback.invoke(null, accessToken);
                        }

                        // Credentials that just produced a token replace the saved ones, so a
                        // later login call reuses them.
                        storePseudoName(userName);
                        storePseudoPassword(userPassword);

                        return null;
                    }
                });
    }

    /**
     * ユーザ認証を登録済の名前とパスワードを使用して行います。<br>
     * {@link ABFLoginStatus#ABF_LOGIN_STATUS_LOGGED_IN} 以外の場合に<br>
     * コールバックする閉じた認証情報を使用してユーザコンテンツ機能APIを呼び出すためのユーザ認証を行います。<br>
     *
     * @param groupId      グループID
     * @param userName     登録ユーザ名
     * @param userPassword 登録ユーザ名に対するパスワード。いずれかのパスワードを必要とする場合のみ設定
     * @param callback     コールバックメソッド。 <br>
     *                     第1引数 ー 成功時はnull 失敗時はABFErrorの内容を返す<br>
     *                     第2引数 ー アクセストークンの文字列<br>
     */
    public void loginWithNameAndPassword(final String groupId, final String userName,
            final String userPassword, final BiCallback<ABFError, String, Void> callback) {
        ABFLoginStatus status = getEffectiveStatus();
        // Only the logged-in status is rejected. Null, expired, failed and every other status go
        // on to request a token.
        if (status != null && status == ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
            AbfLog.error("Invalid login status = [%s]", status.getStatusStr());
            if (callback != null) {
                callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
            }
            return;
        }
        requestToken(groupId, userName, userPassword, callback);
    }

    @Override
    public void logOutRemote(final VoidCallback<Void> callback) {
        super.logOutRemote(new VoidCallback<Void>() {
            @Override
            public Void invoke() {
                // Runs only when the parent's logout calls back. Both encrypted entries are
                // removed before the caller's callback runs.
                storePseudoName(null);
                storePseudoPassword(null);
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
