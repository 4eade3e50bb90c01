package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

/**
 * Stand-in for the AWS Cognito user pool SDK's AuthenticationContinuation: handed to
 * AuthenticationHandler.getAuthenticationDetails; the caller sets the sign-in details and
 * continues, and the user then signs in and reports to the handler.
 */
public class AuthenticationContinuation {

    private final CognitoUser user;
    private final AuthenticationHandler handler;
    private AuthenticationDetails details;

    public AuthenticationContinuation(CognitoUser user, AuthenticationHandler handler) {
        this.user = user;
        this.handler = handler;
    }

    public void setAuthenticationDetails(AuthenticationDetails details) {
        this.details = details;
    }

    /** Signs in with the details set; without any, the handler gets onFailure. */
    public void continueTask() {
        user.authenticate(details, handler);
    }
}
