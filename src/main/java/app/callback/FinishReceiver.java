/*
 * Broadcast receiver that, on any intent it receives, unregisters the activity's stored receiver,
 * clears that field and finishes the activity.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.rentenor.crewmembersapp.activity.FinishReceiverActivity;

public class FinishReceiver extends BroadcastReceiver {

    public final FinishReceiverActivity activity;

    public FinishReceiver(FinishReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String logMessage = "initReceiver().mFinishReceiver.onReceive(" + context + "," + intent + ")";
        // activity.receiver must still reference the registered receiver when this runs, since it
        // is unregistered before the field is cleared.
        activity.unregisterReceiver(activity.receiver);
        activity.receiver = null;
        activity.finish();
    }

}
