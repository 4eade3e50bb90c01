package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.Map;

/**
 * Stand-in for the AWS Cognito user pool SDK's AuthenticationDetails: the user name and password
 * a sign-in uses, with optional validation data.
 */
public class AuthenticationDetails {

    private final String userId;
    private final String password;
    private final Map<String, String> validationData;

    public AuthenticationDetails(String userId, String password, Map<String, String> validationData) {
        this.userId = userId;
        this.password = password;
        this.validationData = validationData;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public Map<String, String> getValidationData() {
        return validationData;
    }
}
