package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;

/**
 * Stand-in for the AWS Cognito user pool SDK's AuthenticationHandler
 * (aws-android-sdk-cognitoidentityprovider): what CognitoUser.getSessionInBackground reports to,
 * on the main thread. The stand-in asks for sign-in details and then reports success; it never
 * asks for an MFA code or a challenge.
 */
public interface AuthenticationHandler {

    /** Signed in, or a still valid session was cached. newDevice is null: devices are not tracked. */
    void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice);

    /** No valid session: set the details on the continuation and continue it. */
    void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId);

    void getMFACode(MultiFactorAuthenticationContinuation continuation);

    void authenticationChallenge(ChallengeContinuation continuation);

    void onFailure(Exception exception);
}
