package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

/**
 * Stand-in for the AWS Cognito user pool SDK's CognitoIdToken: a user's ID token, a JWT whose
 * payload names the user, the pool (iss), the app client (aud) and the expiry (exp, seconds).
 */
public class CognitoIdToken {

    private final String jwt;

    public CognitoIdToken(String jwt) {
        this.jwt = jwt;
    }

    /** The token as sent in an Authorization header. */
    public String getJWTToken() {
        return jwt;
    }

    /** The exp claim, or the epoch when the token cannot be read. */
    public Date getExpiration() {
        try {
            String[] parts = jwt.split("\\.");
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            return new Date(new JSONObject(new String(payload, StandardCharsets.UTF_8)).getLong("exp") * 1000L);
        } catch (JSONException | RuntimeException e) {
            return new Date(0L);
        }
    }
}
