package com.amazonaws.services.s3.model;

import com.amazonaws.AmazonClientException;

/**
 * Stand-in for the AWS Android SDK's AmazonS3Exception: S3 answered a request with an error
 * status (e.g. 404 for a missing key).
 */
public class AmazonS3Exception extends AmazonClientException {

    private final int statusCode;

    public AmazonS3Exception(String message, int statusCode) {
        super(message + " (Status Code: " + statusCode + ")");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
