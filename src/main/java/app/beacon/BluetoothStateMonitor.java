package app.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import util.log.Logger;

/**
 * Follows the Bluetooth adapter's state for the beacon scanner. It registers on the application
 * context, so it lives as long as the scanner singleton, keeps the newest adapter state and logs
 * each change. A scan that stops because Bluetooth is turned off is not restarted here; the next
 * sensing run starts a new one.
 */
public class BluetoothStateMonitor extends BroadcastReceiver {

    /** The newest BluetoothAdapter.STATE_* value. */
    public int state;

    public BluetoothStateMonitor(Activity activity) {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        state = adapter.getState();
        activity.getApplicationContext().registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Logger.log(BeaconScanner.tag(), "Bluetooth state changed: " + state);
    }
}
