/*
 * Logs a failed geofence registration with its localized message and stack trace; the manager
 * passed to the constructor is not kept.
 */
package app.location;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public class LogFailureListener implements OnFailureListener {

    public LogFailureListener(GeofenceManager outer) {
    }

    @Override
    public void onFailure(Exception e) {
        String errorMessage = e.getLocalizedMessage();
        Log.e("LogFailureListener", "Geofence registration failed: " + errorMessage, e);
    }
}
