package com.amazonaws.services.s3.model;

/**
 * Stand-in for the AWS Android SDK's PutObjectResult: the answer to a stored object.
 */
public class PutObjectResult {

    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    /** The ETag the server gave the object, or null when it sent none. */
    public String getETag() {
        return eTag;
    }
}
