package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/**
 * Stand-in for the AWS Cognito user pool SDK's MultiFactorAuthenticationContinuation, the type of
 * AuthenticationHandler.getMFACode's argument. The stand-in's sign-in asks for no MFA code, so
 * none is ever made.
 */
public class MultiFactorAuthenticationContinuation {

    private MultiFactorAuthenticationContinuation() {
    }
}
