/*
 * Keeps the SDK's login session: status, access token, token expiry, group id and account type.
 * These are cached in fields and persisted through PrefsStore, with the token and group id stored
 * encrypted. Setters update a field and its stored value together, and the token and expiry
 * getters fall back to storage while their field is null. getEffectiveStatus combines the stored
 * status with the token and expiry to report an expired session. logOutRemote asks the server to
 * end the session before clearing local state. As RequestManager's session provider, the class
 * reads the token and group id straight from storage.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public class ABFLogin implements RequestManager.SessionProvider {
    public enum ABFLoginStatus {
        ABF_LOGIN_STATUS_IDLE("Idle"),
        ABF_LOGIN_STATUS_LOGGED_IN("Logged In"),
        ABF_LOGIN_STATUS_EXPIRED("Expired"),
        ABF_LOGIN_STATUS_LOGIN_FAILED("ABFLog in Failed"),
        ABF_LOGIN_STATUS_LOGGED_OUT("Logged Out");

        public String statusStr;
        ABFLoginStatus(String statusStr) {
            this.statusStr = statusStr;
        }

        /**
         * Reverse lookup by display string. It returns null when nothing matches, and statusStr
         * must not be null.
         */
        public static ABFLoginStatus getLoginStatus(String statusStr){
            for (ABFLoginStatus st : values()) {
                if (statusStr.equals(st.statusStr))
                    return st;
            }
            return null;
        }

        public String getStatusStr() {
            return statusStr;
        }
    }
    public enum ABFAccountType {
        ABF_ACCOUNT_TYPE_UNSPECIFIED,
        ABF_ACCOUNT_TYPE_PSEUDO,
        ABF_ACCOUNT_TYPE_PSEUDO_USER,
        ABF_ACCOUNT_TYPE_GROUP;
    }

    /**
     * VoidCallback and TripleCallback are used in this class with R as Void, and the
     * implementations return null.
     */
    public interface VoidCallback <R> {
        R invoke();
    }
    public interface BiCallback <T1, T2, R> {
        R invoke(T1 arg1, T2 arg2);
    }
    public interface TripleCallback <T1, T2, T3, R> {
        R invoke(T1 arg1, T2 arg2, T3 arg3);
    }

    public ABFLoginStatus loginStatus;
    public ABFAccountType accountType;

    static final String KEY_ABF_LOGIN_STATUS = "ABF_LoginStatus";    // [ABFLog in status]
    static final String KEY_ABF_ACCESS_TOKEN = "ABF_AccessToken";    // [アクセストークン]
    static final String KEY_ABF_EXPIRES_AT = "ABF_ExpiresAt";    // [アクセストークンの有効期限]
    static final String KEY_ABF_GROUP_ID = "ABF_GroupId";    // [ユーザーがログインしているグループのID]

    /**
     * Account type is stored as a preference object like the login status, not encrypted.
     */
    static final String KEY_ABF_ACCOUNT_TYPE = "ABF_AccountType";

    public String accessToken;
    public String groupId;
    public String expiresAt;
    public Context context;

    /**
     * Restores the persisted status, or IDLE when none is stored. Because the field starts null,
     * setLoginStatus always writes the status back, so storage holds one after construction.
     */
    public ABFLogin(Context context) {
        this.context = context;
        ABFLoginStatus loginStatus = this.readLoginStatus(context);
        if (loginStatus == null) {
            setLoginStatus(context, ABFLoginStatus.ABF_LOGIN_STATUS_IDLE);
        }
        else {
            setLoginStatus(context, loginStatus);
        }
    }

    /**
     * Expects a numeric zone offset after the seconds, such as "+0000". Null input, or text that
     * fails to parse, yields null, which isExpired treats as expired.
     */
    public static Date parseDate(String dateString) {
        if (dateString == null) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            AbfLog.error("parse error for dateString", e);
        }
        return date;
    }

    private void storeAccountType(Context context, ABFAccountType accountType) {
        PrefsStore.putPrefObject(context, KEY_ABF_ACCOUNT_TYPE, accountType);
    }
    /**
     * A missing stored value maps to UNSPECIFIED, so this never returns null.
     */
    public static ABFAccountType loadAccountType(Context context) {
        ABFAccountType accountType = PrefsStore.getPrefObject(context, KEY_ABF_ACCOUNT_TYPE, ABFAccountType.class);
        if (accountType != null) {
            return accountType;
        }
        return ABFAccountType.ABF_ACCOUNT_TYPE_UNSPECIFIED;
    }
    private void resetAccountType(Context context) {
        storeAccountType(context, ABFAccountType.ABF_ACCOUNT_TYPE_UNSPECIFIED);
    }
    /**
     * Re-reads storage only while the cached status is IDLE, so a status stored elsewhere since
     * then becomes visible; any other cached value is returned without a read. The read sets the
     * field to null if nothing is stored.
     */
    private ABFLoginStatus loadLoginStatus(Context context) {
        if (this.loginStatus != ABFLoginStatus.ABF_LOGIN_STATUS_IDLE) {
            return this.loginStatus;
        }
        this.loginStatus = PrefsStore.getPrefObject(context, KEY_ABF_LOGIN_STATUS, ABFLoginStatus.class);
        return this.loginStatus;
    }

    /**
     * Writes the current field, which may be null, unlike storeAccountType, which takes the value
     * as an argument.
     */
    public void persistAccountType(Context context) {
        PrefsStore.putPrefObject(context, KEY_ABF_ACCOUNT_TYPE, this.accountType);
    }

    /**
     * Skips the write when the status is unchanged. inputLoginStatus must not be null, since its
     * statusStr is logged.
     */
    public void setLoginStatus(Context context, ABFLoginStatus inputLoginStatus) {
        if (loginStatus == inputLoginStatus) { return; }
        if (loginStatus != null) {
            AbfLog.debug("[%s] -> [%s]", loginStatus.statusStr, inputLoginStatus.statusStr);
        }
        else {
            AbfLog.debug("[%s]", inputLoginStatus.statusStr);
        }
        loginStatus = inputLoginStatus;
        PrefsStore.putPrefObject(context, KEY_ABF_LOGIN_STATUS, loginStatus);
    }

    /**
     * An equal non-null token skips the write. A null cache always writes, so clearing the token
     * stores null even when it is already null.
     */
    public void setAccessToken(Context context, String inputAccessToken) {
        if (accessToken != null && accessToken.equals(inputAccessToken)) { return; }
        AbfLog.debug("accessToken updated");
        accessToken = inputAccessToken;
        PrefsStore.putEncryptedString(context, KEY_ABF_ACCESS_TOKEN, inputAccessToken);
    }

    /**
     * Always writes, with no check for an unchanged value.
     */
    public void setExpiresAt(Context context, String inputExpiresAt) {
        expiresAt = inputExpiresAt;
        PrefsStore.putPrefString(context, KEY_ABF_EXPIRES_AT, inputExpiresAt);
    }
    /**
     * Without a LOGGED_IN status and a token, the callback runs at once and no request is sent.
     */
    public void logOutRemote(VoidCallback <Void> callbackForAgent) {
        ABFLoginStatus status = loadLoginStatus(context);
        if ((status != ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN)
                || (getAccessToken(context) == null)) {
            if (callbackForAgent != null) {
                callbackForAgent.invoke();
            }
            return;
        }

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("sdkVersion", AbfUtils.getSdkIdentifier());
        } catch (JSONException exception) {
            AbfLog.error("could not put string to parameters", exception);
            callbackForAgent.invoke();
            return;
        }
        RequestManager client = RequestManager.getInstance(this.context);
        // A fresh ABFLogin serves as the session provider, so the request's token and group id are
        // read from storage.
        client.putJsonWithSession(new ABFLogin(this.context), "/logout", requestData, new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
            @Override
            public Void onResult(VolleyError error, JSONObject data) {
                if (error != null) {
                    final String logStr = "Failed to log off: error = [%s]";
                    AbfLog.error(logStr, error.toString());
                }
                else {
                    AbfLog.debug("Logged off");
                }
                // Local state is cleared whether or not the server call failed, and only then is
                // the callback invoked.
                clearSession(ABFLogin.getContext(ABFLogin.this));
                if (callbackForAgent != null) {
                    callbackForAgent.invoke();
                }
                return null;
            }
        });
    }

    /**
     * Delegates the password change to RequestManager. On failure, the Volley error becomes an
     * ABFError and both strings are null; on success, the error is null and the returned username
     * and password are passed on. completion must not be null.
     */
    public void sendRequest(RequestManager.SessionProvider session, String oldPass, String newPass,
                     TripleCallback <ABFError, String, String, Void> completion) {
        RequestManager client = RequestManager.getInstance(this.context);
        final TripleCallback<ABFError, String, String, Void> comp = completion;
        client.changePassword(session, oldPass, newPass, new RequestManager.TripleResultCallback<VolleyError, String, String, Void>() {
            @Override
            public Void onResult(VolleyError userInfo, String username, String password) {
                if (userInfo != null) {
                    comp.invoke(ABFError.fromVolleyError(userInfo), null, null);
                }
                else {
                    comp.invoke(null, username, password);
                }
                return null;
            }
        });
    }

    /**
     * A missing or unparsable expiry counts as expired. Otherwise the session is expired only once
     * the current time is strictly after the expiry.
     */
    public boolean isExpired() {
        Date expiredAt = parseDate(this.getExpiresAt(context));
        if (expiredAt == null) {
            return true;
        }
        Date now = new Date();
        if (now.after(expiredAt)) {
            return true;
        }
        return false;
    }

    /**
     * Only LOGGED_IN with a stored token and a past expiry is reported as EXPIRED. For example,
     * LOGGED_IN with no token is returned unchanged as LOGGED_IN.
     */
    public ABFLoginStatus getEffectiveStatus() {
        ABFLoginStatus status = loadLoginStatus(context);
        String accessToken = getAccessToken(context);
        if (accessToken != null) {
            if (status != ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_IN) {
                return status;
            }
            if (isExpired()) {
                return ABFLoginStatus.ABF_LOGIN_STATUS_EXPIRED;
            }
        }
        return status;
    }

    /**
     * Static accessor that the logout callback uses to reach the enclosing instance's context.
     */
    public static Context getContext(ABFLogin inputInstance) {
        return inputInstance.context;
    }

    /**
     * Sets the status to LOGGED_OUT first, then resets account type, token, expiry and group id.
     * The token and group id setters write null to encrypted storage.
     */
    public void clearSession(Context context) {
        setLoginStatus(this.context, ABFLoginStatus.ABF_LOGIN_STATUS_LOGGED_OUT);
        resetAccountType(context);
        setAccessToken(this.context, (String)null);
        setExpiresAt(this.context, null);
        setGroupId(this.context, null);
    }
    public void setGroupId(Context context, String groupId) {
        if (this.groupId != null && this.groupId.equals(groupId)) { return; }
        AbfLog.debug("groupId = [%s]", groupId);

        this.groupId = groupId;
        PrefsStore.putEncryptedString(context, KEY_ABF_GROUP_ID, groupId);
    }
    /**
     * Raw read with no caching, which returns null when nothing is stored.
     */
    public ABFLoginStatus readLoginStatus(Context context) {
        return PrefsStore.getPrefObject(context, KEY_ABF_LOGIN_STATUS, ABFLoginStatus.class);
    }

    /**
     * Loads lazily from encrypted storage. While the stored value is null, every call reads
     * storage again.
     */
    public String getAccessToken(Context context) {
        if (accessToken == null) {
            accessToken = PrefsStore.getEncryptedString(context, KEY_ABF_ACCESS_TOKEN);
        }
        return accessToken;
    }
    public String getExpiresAt(Context context) {
        if (expiresAt == null) {
            expiresAt = PrefsStore.getPrefString(context, KEY_ABF_EXPIRES_AT);
        }
        return expiresAt;
    }

    /**
     * Logs out locally only and sends no server request, unlike logOutRemote.
     */
    public void logOut(Context context) {
        clearSession(context);
    }

    /**
     * Reads encrypted storage on every call instead of using the accessToken field.
     */
    @Override
    public String getSessionKey() {
        return PrefsStore.getEncryptedString(context, KEY_ABF_ACCESS_TOKEN);
    }

    /**
     * Reads the stored group id on every call, not the groupId field.
     */
    @Override
    public String getGroupID() {
        return PrefsStore.getEncryptedString(context, KEY_ABF_GROUP_ID);
    }
}
