// Stand-in for the push SDK's result receiver (com.evdenor.manager.PIOAPIResultReceiver, not
// served by any registry): PIOAPIConnectorService reports each request's outcome through it.
package com.evdenor.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import evdenor.core.PushLog;
import evdenor.core.RequestCallback;

/**
 * Hands the outcome of one push server request to its callbacks: a result code from 200 to 299
 * is a success carrying the response body, anything else a failure carrying the reason.
 */
public class PIOAPIResultReceiver extends ResultReceiver {

    public static final String KEY_RESPONSE = "response";
    public static final String KEY_ERROR = "error";

    /** Callbacks told of the outcome. */
    public final List<RequestCallback> d = new ArrayList<>();

    public PIOAPIResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        boolean success = resultCode >= 200 && resultCode < 300;
        String response = resultData != null ? resultData.getString(KEY_RESPONSE) : null;
        String error = resultData != null ? resultData.getString(KEY_ERROR) : null;
        PushLog.verbose("PIOAPIRR oRR code: " + resultCode);
        for (RequestCallback callback : new ArrayList<>(d)) {
            if (success) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(error != null ? error : "HTTP " + resultCode);
            }
        }
    }
}
