package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Stand-in for the AWS Android SDK's CognitoCachingCredentialsProvider
 * (aws-android-sdk-core), which no registry serves: the Cognito identity pool whose guest
 * credentials the S3 client would sign with. The local S3 stand-in server asks for no signature,
 * so the provider only records the pool and its region.
 */
public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
