/*
 * Receives location results for a LocationUpdater and passes them on. Each result is written to
 * the updater's static location fields, the time is stamped into the owner's tag, and the owner's
 * callback and every registered listener are notified. Then the owner's removeLocationUpdates is
 * called.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

public class LocationUpdateCallback extends LocationCallback {

    /**
     * Updater whose callback, listeners and tag this callback reads and writes.
     */
    public final LocationUpdater owner;

    /**
     * 端末位置情報更新イベント（onLocationResult） で取得できる
     * 位置情報を他クラスで利用できるようにする
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {
        LocationUpdater.lastLocation = locationResult.getLastLocation();
        // 現在位置を記録
        LocationUpdater.latitude = LocationUpdater.previousLatitude = LocationUpdater.lastLocation.getLatitude();
        LocationUpdater.longitude = LocationUpdater.previousLongitude = LocationUpdater.lastLocation.getLongitude();

        //	現在時刻を記録
        owner.tag = DateFormat.getTimeInstance().format(new Date());

        // 位置情報の各値を文字列にする
        Location lastLocation = LocationUpdater.lastLocation;
        if (lastLocation != null) {
            String[] labels = {"Latitude", "Longitude", "Accuracy", "Altitude", "Speed", "Bearing"};
            double[] values = new double[6];
            values[0] = lastLocation.getLatitude();
            values[1] = LocationUpdater.lastLocation.getLongitude();
            values[2] = LocationUpdater.lastLocation.getAccuracy();
            values[3] = LocationUpdater.lastLocation.getAltitude();
            values[4] = LocationUpdater.lastLocation.getSpeed();
            values[5] = LocationUpdater.lastLocation.getBearing();
            for (int i = 0; i < 6; i++) {
                String label = labels[i];
                String value = String.valueOf(values[i]);
            }
        }

        // onReady runs before the listeners, so the callback already sees the updated static
        // fields.
        if (owner.callback != null) {
            owner.callback.onReady();
        }
        if (owner.listeners != null) {
            Set<String> ids = owner.listeners.keySet();

            for (String id : ids) {
                owner.listeners.get(id).onLocationChanged(locationResult.getLastLocation());
            }
        }
        // Runs after every notification, so listeners handle the location before updates are
        // removed.
        owner.removeLocationUpdates();
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    /**
     * Keeps the updater that requested the updates.
     */
    public LocationUpdateCallback(LocationUpdater outer) {
        super();
        owner = outer;
    }
}
