package com.amazonaws;

/**
 * Stand-in for the AWS Android SDK's AmazonClientException (aws-android-sdk-core): a request to an
 * AWS service that could not be made or whose answer could not be read.
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
