package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

/**
 * Stand-in for the AWS Android SDK's AmazonS3 interface (aws-android-sdk-s3), which no registry
 * serves: the object calls the code and TransferUtility make.
 */
public interface AmazonS3 {

    PutObjectResult putObject(String bucketName, String key, File file);

    S3Object getObject(String bucketName, String key);

    void deleteObject(String bucketName, String key);
}
