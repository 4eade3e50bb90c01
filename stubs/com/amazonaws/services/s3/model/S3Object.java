package com.amazonaws.services.s3.model;

import java.io.InputStream;

/**
 * Stand-in for the AWS Android SDK's S3Object: an object read from a bucket, whose content the
 * caller reads and closes (closing ends the connection).
 */
public class S3Object {

    private final String bucketName;
    private final String key;
    private final InputStream content;

    public S3Object(String bucketName, String key, InputStream content) {
        this.bucketName = bucketName;
        this.key = key;
        this.content = content;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getObjectContent() {
        return content;
    }
}
