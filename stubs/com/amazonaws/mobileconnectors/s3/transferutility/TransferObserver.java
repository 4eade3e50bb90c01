package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AWS Android SDK's TransferObserver: follows one transfer of
 * {@link TransferUtility} and hands its changes to the listener on the main thread. A listener set
 * after the transfer has moved on is told the current state at once.
 */
public class TransferObserver {

    private final int id;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public synchronized TransferState getState() {
        return state;
    }

    public synchronized void setTransferListener(final TransferListener listener) {
        this.listener = listener;
        final TransferState current = state;
        if (listener != null && current != TransferState.WAITING) {
            main.post(() -> listener.onStateChanged(id, current));
        }
    }

    synchronized void changeState(final TransferState newState) {
        state = newState;
        final TransferListener target = listener;
        if (target != null) {
            main.post(() -> target.onStateChanged(id, newState));
        }
    }

    synchronized void changeProgress(final long current, final long total) {
        final TransferListener target = listener;
        if (target != null) {
            main.post(() -> target.onProgressChanged(id, current, total));
        }
    }

    synchronized void fail(final Exception e) {
        final TransferListener target = listener;
        if (target != null) {
            main.post(() -> target.onError(id, e));
        }
        changeState(TransferState.FAILED);
    }
}
