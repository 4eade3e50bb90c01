/*
 * Handles login for a group account. It posts the credentials, the optional group and the SDK
 * identifier to "/login" through RequestManager, then stores the login status, account type,
 * access token, group id, expiry and an admin flag taken from the response role. Remote logout
 * resets the admin flag before passing control to the caller's callback.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupLogin extends ABFLogin {
    private Context context;

    public GroupLogin(Context context) {
        super(context);
        this.context = context;
        accountType = ABFAccountType.ABF_ACCOUNT_TYPE_GROUP;
    }

    /**
     * 最終ログインユーザーが管理者かどうかのフラグを設定します
     * @param isAdmin 設定する管理者フラグ
     */
    private void storeAdminFlag(boolean isAdmin) {
        PrefsStore.putPrefBoolean(context, "ABF_AdminUser", isAdmin);
    }

    @Override
    public void logOutRemote(final VoidCallback<Void> callback) {
        // Wraps the caller's callback, so the admin flag is reset to false once the inherited
        // remote logout completes and before the caller is notified.
        super.logOutRemote(new VoidCallback<Void>() {
            @Override
            public Void invoke() {
                //管理者フラグをfalseにする
                storeAdminFlag(false);

                if (callback != null) {
                    callback.invoke();
                }
                return null;
            }
        });
    }

    public void login(final String userId, final String password, final String groupId, final BiCallback<ABFError, String, Void> callback) {
        // When already logged in, this logs out locally and reports an internal error instead of
        // logging in again, so the caller has to retry.
        ABFLoginStatus status = getEffectiveStatus();
        if (status == ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
            AbfLog.error("Invalid status = [%s]", status.getStatusStr());
            logOut(context);
            if (callback != null) {
                callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
            }
            return;
        }
        // Stored before the request is sent, even when null, and later overwritten by the group
        // from the response.
        setGroupId(context, groupId);
        JSONObject params = new JSONObject();
        try {
            if (groupId != null) params.put("group", groupId); // groupIdがnullの場合パラメーターを設定しない
            params.put("email", userId);
            params.put("password", password);
            params.put("sdkVersion", AbfUtils.getSdkIdentifier());
        } catch (JSONException e) {
            AbfLog.error("could not put string to parameters", e);
            // If building the parameters fails, it returns without invoking the callback.
            return;
        }

        RequestManager client = RequestManager.getInstance(context);
        client.postJson("/login", params, new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
            @Override
            public Void onResult(VolleyError error, JSONObject result) {
                String accessToken = null;
                String pid = null;

                // On a request error only the status becomes LOGIN_FAILED; the other stored values
                // are left as they were.
                if (error != null) {
                    setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGIN_FAILED);
                    if (callback != null) {
                        callback.invoke(ABFError.fromVolleyError(error), null);
                    }
                    return null;
                }

                setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN);

                // アカウントタイプを永続化
                persistAccountType(context);
                accessToken = AbfUtils.getJsonString(result, "access_token");
                // An empty string from the response is stored as null, and the same is done for
                // group and expiresAt below.
                if (TextUtils.isEmpty(accessToken)) accessToken = null;
                setAccessToken(context, accessToken);

                pid = AbfUtils.getJsonString(result, "group");
                if (TextUtils.isEmpty(pid)) pid = null;
                setGroupId(context, pid);

                // expiresAtを保存する
                String expiresAt = AbfUtils.getJsonString(result, "expiresAt");
                if (TextUtils.isEmpty(expiresAt)) expiresAt = null;
                setExpiresAt(context, expiresAt);

                // ログインユーザーの権限を保存
                String role = AbfUtils.getJsonString(result, "role");
                // Any role ending in "admin" counts as an administrator; for example "group_admin"
                // gives true and "member" gives false.
                boolean isAdmin = role.endsWith("admin");
                storeAdminFlag(isAdmin);

                AbfLog.debug("input providerId = [%s] response providerId = [%s]", groupId, pid);
                // On a mismatch, such as input "g1" and response "g2", the session is already
                // stored as logged in with "g2", but the callback gets INVALID_GROUP. A null input
                // group accepts any group in the response.
                if (groupId != null && !groupId.equals(pid)) {
                    // APIのレスポンスに保存されているProviderIdと引数で渡されたものが異なる場合
                    // (ログインに成功しているがエラーを返す)
                    if (callback != null) {
                        callback.invoke(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_GROUP), null);
                    }
                    return null;
                }
                if (callback != null) {
                    callback.invoke(null, accessToken);
                }
                return null;
            }
        });
    }
}
