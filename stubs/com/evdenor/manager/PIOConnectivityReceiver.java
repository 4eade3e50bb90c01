// Stand-in for the push SDK's connectivity receiver (com.evdenor.manager.PIOConnectivityReceiver,
// not served by any registry).
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import evdenor.core.ConnectivityListener;
import evdenor.core.NetworkStatus;
import evdenor.core.PushLog;

/**
 * On each connectivity broadcast, checks whether a network is up and tells the listeners kept
 * in NetworkStatus (the pending registration, the event batch sync, engagement requests).
 */
public class PIOConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStatus status = NetworkStatus.INSTANCE;
        if (status.context == null) {
            status.context = context.getApplicationContext();
        }
        boolean connected = status.isNetworkAvailable();
        PushLog.verbose("PIOConnR oR connected: " + connected);
        // A copy, since a listener may register others while being told.
        for (ConnectivityListener listener : new ArrayList<>(status.listeners)) {
            listener.onConnectivityChanged(connected);
        }
    }
}
