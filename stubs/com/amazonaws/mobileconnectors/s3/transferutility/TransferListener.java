package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS Android SDK's TransferListener: what a transfer reports to, on the main
 * thread.
 */
public interface TransferListener {

    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    /** The transfer failed; onStateChanged with FAILED follows. */
    void onError(int id, Exception ex);
}
