package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/**
 * Stand-in for the AWS Cognito user pool SDK's CognitoDevice, the type of
 * AuthenticationHandler.onSuccess's second argument. The stand-in tracks no devices and passes
 * null there, so none is ever made.
 */
public class CognitoDevice {

    private CognitoDevice() {
    }
}
