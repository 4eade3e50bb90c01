/*
 * Starts location updates once the settings check succeeds, provided fine or coarse location
 * permission is granted and the owner has a location callback. Updates are requested from the
 * owner's fused client with the owner's request.
 */
package app.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import androidx.core.content.ContextCompat;

public class SettingsSuccessListener implements OnSuccessListener {

    public final LocationUpdater owner;

    @Override
    public void onSuccess(Object o) {
        LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) o;
        // 位置情報の許可状態を取得する
        if (ContextCompat.checkSelfPermission(owner.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(owner.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper() ties delivery to the looper of the thread running this listener,
            // which for Task listeners added without an executor is the main thread.
            if (owner.locationCallback != null) {
                //	位置情報の更新をリクエスト
                owner.fusedClient.requestLocationUpdates(owner.locationRequest, owner.locationCallback, Looper.myLooper());
            }
        }
    }

    public SettingsSuccessListener(LocationUpdater outer) {
        this.owner = outer;
    }
}
