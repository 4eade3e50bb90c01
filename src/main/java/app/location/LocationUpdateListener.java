/*
 * Connects location updates to geofencing: on each location, the updater's stopUpdatesIfGranted is
 * called first. The location and the stored activity then go to GeofenceManager.addGeofences,
 * which builds and registers fences in the background.
 */
package app.location;

import android.app.Activity;
import android.location.Location;

public class LocationUpdateListener implements LocationUpdater.LocationChangeListener {

    public final GeofenceManager manager;
    public final LocationUpdater client;
    public final Activity activity;

    public LocationUpdateListener(GeofenceManager manager, LocationUpdater client, Activity activity) {
        this.manager = manager;
        this.client = client;
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        client.stopUpdatesIfGranted();

        manager.addGeofences(activity, location);
    }
}
