package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the AWS Cognito user pool SDK's CognitoUserPool
 * (aws-android-sdk-cognitoidentityprovider), which no registry serves. Sign-in is a plain local
 * stand-in: it succeeds for any user and password and issues an ID token that the local server
 * accepts. The token is a JWT signed with HS256 under the key in the system property
 * {@value #TOKEN_KEY_PROPERTY} (default {@value #DEFAULT_TOKEN_KEY}), with the claims sub,
 * cognito:username, aud (the app client id), iss (https://cognito-idp.&lt;region&gt;.amazonaws.com/
 * &lt;pool id&gt;), token_use "id", auth_time, iat and exp (one hour on). Sessions are kept per user
 * for the life of the pool object.
 */
public class CognitoUserPool {

    public static final String TOKEN_KEY_PROPERTY = "cognito.standin.key";
    public static final String DEFAULT_TOKEN_KEY = "local-cognito-stand-in";
    private static final long TOKEN_LIFETIME_SECONDS = 60 * 60;
    private static final String TAG = "CognitoUserPool";

    private final Context context;
    private final String userPoolId;
    private final String clientId;
    private final Regions region;
    private final Map<String, CognitoUserSession> sessions = new HashMap<>();

    /** clientSecret is not used: the stand-in computes no secret hash. */
    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userPoolId = userPoolId;
        this.clientId = clientId;
        this.region = region;
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    public String getUserPoolId() {
        return userPoolId;
    }

    public String getClientId() {
        return clientId;
    }

    Context getContext() {
        return context;
    }

    synchronized CognitoUserSession cachedSession(String userId) {
        return sessions.get(userId);
    }

    /** Signs userName in: issues a new ID token and keeps the session under userId. */
    synchronized CognitoUserSession signIn(String userId, String userName) {
        CognitoUserSession session = new CognitoUserSession(new CognitoIdToken(issueIdToken(userName)));
        sessions.put(userId, session);
        Log.d(TAG, "signed in " + userName + " to " + userPoolId);
        return session;
    }

    private String issueIdToken(String userName) {
        long now = System.currentTimeMillis() / 1000L;
        try {
            JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("sub", UUID.nameUUIDFromBytes((userPoolId + "/" + userName).getBytes(StandardCharsets.UTF_8)).toString())
                    .put("cognito:username", userName)
                    .put("aud", clientId)
                    .put("iss", "https://cognito-idp." + region.getName() + ".amazonaws.com/" + userPoolId)
                    .put("token_use", "id")
                    .put("auth_time", now)
                    .put("iat", now)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS);
            String signed = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            String key = System.getProperty(TOKEN_KEY_PROPERTY, DEFAULT_TOKEN_KEY);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return signed + "." + encode(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot issue ID token", e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
