package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/**
 * Stand-in for the AWS Cognito user pool SDK's ChallengeContinuation, the type of
 * AuthenticationHandler.authenticationChallenge's argument. The stand-in's sign-in sets no
 * challenge, so none is ever made.
 */
public class ChallengeContinuation {

    private ChallengeContinuation() {
    }
}
