/*
 * Ignores a successful geofence registration; the manager passed to the constructor is not kept.
 */
package app.location;

import com.google.android.gms.tasks.OnSuccessListener;

public class VoidSuccessListener implements OnSuccessListener<Void> {

    public VoidSuccessListener(GeofenceManager outer) {
    }

    @Override
    public void onSuccess(Void unused) {
    }
}
