/*
 * Receives geofence transition intents on the IntentService worker thread and re-broadcasts each
 * triggering geofence within the app. Enter and exit events each produce one "ACTION_GEO_FENCE"
 * broadcast per geofence. Each broadcast carries the transition name and the geofence's request id
 * as string extras, so receivers can tell which fence changed and in which direction. Events with
 * an error and other transition types are logged and send nothing.
 */
package com.talbeza.android.abfsdk;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class ABFGeofenceIntentService extends IntentService {

    public ABFGeofenceIntentService() {
        super("ABFGeofenceIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        // Any error code other than -1 ends handling after logging, so no broadcast is sent for
        // that event.
        if (event.getErrorCode() != -1) {
            AbfLog.error("Geofence event error: %d", event.getErrorCode());
            return;
        }

        int transition = event.getGeofenceTransition();

        if(transition == Geofence.GEOFENCE_TRANSITION_ENTER){
            AbfLog.info("GEOFENCE_TRANSITION_ENTER");

            List<Geofence> enterGeofences = event.getTriggeringGeofences();
            for (int i = 0; i < enterGeofences.size(); i++) {
                Geofence geofence = enterGeofences.get(i);
                // The package is set to this app, so only its receivers registered for the action get
                // it. Two geofences entered at once give two broadcasts.
                Intent enterIntent = new Intent();
                enterIntent.setPackage(getPackageName());
                enterIntent.putExtra("GEOFENCE_TRANSITION", "GEOFENCE_TRANSITION_ENTER");
                enterIntent.putExtra("GEOFENCE_REQUEST_ID", geofence.getRequestId());
                enterIntent.setAction("ACTION_GEO_FENCE");
                getBaseContext().sendBroadcast(enterIntent);
            }
        }else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            AbfLog.info("GEOFENCE_TRANSITION_EXIT");

            List<Geofence> exitGeofences = event.getTriggeringGeofences();
            for (int i = 0; i < exitGeofences.size(); i++) {
                Geofence geofence = exitGeofences.get(i);
                // Same broadcast as on enter, differing only in the GEOFENCE_TRANSITION extra, so
                // receivers tell enter and exit apart by that value.
                Intent exitIntent = new Intent();
                exitIntent.setPackage(getPackageName());
                exitIntent.putExtra("GEOFENCE_TRANSITION", "GEOFENCE_TRANSITION_EXIT");
                exitIntent.putExtra("GEOFENCE_REQUEST_ID", geofence.getRequestId());
                exitIntent.setAction("ACTION_GEO_FENCE");
                getBaseContext().sendBroadcast(exitIntent);
            }
        } else {
            // Any other transition value reaches here and is only logged.
            AbfLog.debug("geofence receive transition invalid");
        }
    }
}
