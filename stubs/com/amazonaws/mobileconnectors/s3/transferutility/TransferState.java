package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS Android SDK's TransferState (aws-android-sdk-s3): the stages of a transfer.
 */
public enum TransferState {
    /** Queued, not started yet. */
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
