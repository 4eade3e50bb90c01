package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AWS Android SDK's TransferUtility (aws-android-sdk-s3), which no registry
 * serves: runs uploads one after the other on a background thread through the given S3 client
 * (which sends them to the local server) and reports each through its {@link TransferObserver}.
 */
public class TransferUtility {

    private static final String TAG = "TransferUtility";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TransferUtility");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final AmazonS3 s3;

    public TransferUtility(AmazonS3 s3, Context context) {
        this.s3 = s3;
    }

    /** Queues the upload of file to bucket/key and returns its observer. */
    public TransferObserver upload(final String bucket, final String key, final File file) {
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement());
        worker.execute(() -> {
            long total = file.length();
            observer.changeState(TransferState.IN_PROGRESS);
            observer.changeProgress(0L, total);
            try {
                s3.putObject(bucket, key, file);
                observer.changeProgress(total, total);
                observer.changeState(TransferState.COMPLETED);
            } catch (RuntimeException e) {
                Log.w(TAG, "upload of " + key + " failed: " + e);
                observer.fail(e);
            }
        });
        return observer;
    }
}
