/*
 * Entry point for geofence broadcasts; a null intent is logged and dropped.
 */
package jp.co.rentenor.crewmembersapp.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.log.Logger;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // BroadcastReceiverで受け、直ちにJobIntentServiceに送り処理をする
        if (intent == null) {
            Logger.error("GEO-DBG onReceive Intent = null!");
            return;
        }
        // The intent is enqueued unchanged, so the service parses the GeofencingEvent from it
        // later.
        GeofenceTransitionsJobIntentService.enqueueFenceWork(context, intent);
    }
}
