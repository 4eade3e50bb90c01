/*
 * Listens for Bluetooth adapter state changes and, while monitoring is active, starts
 * ABFBeaconMonitorStartIntentService with an int extra named action: 0 when the adapter turns on
 * and 1 when it turns off. The turning-on and turning-off states, and any other value, are only
 * logged. register creates a receiver, subscribes it to ACTION_STATE_CHANGED on the given context
 * and returns it.
 */
package com.talbeza.android.abfsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ABFBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // getInt returns 0 when the key is missing; no Bluetooth state constant equals 0, so
            // such an intent falls through to default.
            int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    // Bluetooth有効? (enabling)
                    AbfLog.debug("bluetooth state turning on");
                    break;

                case BluetoothAdapter.STATE_ON:
                    // Bluetooth有効
                    AbfLog.debug("bluetooth state on");
                    if (ABFSDK.getInstance(context).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
                        Intent startIntent = new Intent(context, ABFBeaconMonitorStartIntentService.class);
                        startIntent.putExtra("action", 0);
                        // From Oreo on, a service started from the background has to go through
                        // startForegroundService, and that service must then call startForeground.
                        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            context.startService(startIntent);
                        } else {
                            context.startForegroundService(startIntent);
                        }
                    }
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    // Bluetooth無効?(disabling)
                    AbfLog.debug("bluetooth state turning off");
                    break;

                case BluetoothAdapter.STATE_OFF:
                    // Bluetooth無効
                    AbfLog.debug("bluetooth state off");
                    if (ABFSDK.getInstance(context).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
                        Intent stopIntent = new Intent(context, ABFBeaconMonitorStartIntentService.class);
                        // Same start path as the on case, but with action 1.
                        stopIntent.putExtra("action", 1);
                        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            context.startService(stopIntent);
                        } else {
                            context.startForegroundService(stopIntent);
                        }
                    }
                    break;

                default:
                    // その他
                    AbfLog.debug("bluetooth state other");
                    break;
            }
        }
    }

    /**
     * The caller holds the returned receiver and has to unregister it from the same context to
     * stop the callbacks.
     */
    public static ABFBroadcastReceiver register(Context context) {
        ABFBroadcastReceiver receiver = new ABFBroadcastReceiver();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);

        return receiver;
    }

}
