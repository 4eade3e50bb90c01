package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

/**
 * Stand-in for the AWS Cognito user pool SDK's CognitoUserSession: the tokens of a signed-in user.
 * The stand-in issues the ID token only, as that is the one the code sends.
 */
public class CognitoUserSession {

    private final CognitoIdToken idToken;

    public CognitoUserSession(CognitoIdToken idToken) {
        this.idToken = idToken;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    /** Whether the ID token is still valid for at least five more minutes. */
    public boolean isValid() {
        return idToken.getExpiration().getTime() - System.currentTimeMillis() > 5 * 60 * 1000L;
    }
}
