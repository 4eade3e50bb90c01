/*
 * Starts and stops fused location updates for an activity. start checks that location is switched
 * on, that the device location mode fits the accuracy level and that a location permission is
 * granted. It then builds a location request and asks the settings client to check it, handing the
 * outcome to SettingsSuccessListener or ResolutionFailureListener. removeLocationUpdates removes
 * the current callback and, once removal completes, clears updatesRunning. removingCallback lets a
 * later start see whether the current callback is still being removed. Static coordinate fields
 * are shared by every instance.
 */
package app.location;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.data.NearbySearchHandler;
import app.shop.ShopInfo;
import app.util.CommonUtils;
import util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 위치 업데이트 요청 및 중단
 */
public class LocationUpdater {
    public interface LocationChangeListener {
        void onLocationChanged(Location location);
    }

    public static Location lastLocation = null;
    /**
     * -1 is the initial value, held until other code writes a coordinate.
     */
    public static double latitude = -1, longitude = -1;
    public static double previousLatitude = -1, previousLongitude = -1;

    // 위치 정확도 단계 (LocationRequest 우선순위와 위치 모드 확인에 사용)
    private static final int PRIORITY_HIGH_ACCURACY = 0;
    /**
     * Internal levels, mapped onto LocationRequest priorities when the request is built; a value
     * outside 0 to 2 maps to PRIORITY_NO_POWER there.
     */
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 1;
    private static final int PRIORITY_LOW_POWER = 2;

    public Activity activity;
    public Context appContext;

    public FusedLocationProviderClient fusedClient;
    public SettingsClient settingsClient;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public LocationSettingsRequest settingsRequest;

    public int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    public String tag;
    public ResultCallback2 callback;
    public HashMap<String, LocationChangeListener> listeners;

    /**
     * Set once start has issued the settings check; removeLocationUpdates returns at once while it
     * is false.
     */
    public boolean updatesRunning = false;
    /**
     * Callback handed to the latest removal that has not completed yet; start compares against it
     * so a callback being removed is not reused.
     */
    private LocationCallback removingCallback;

    /**
     * 생성자
     */
    public LocationUpdater(Activity activity) {
        appContext = activity.getApplicationContext();
        this.activity = activity;

        fusedClient = LocationServices.getFusedLocationProviderClient(appContext);
        settingsClient = LocationServices.getSettingsClient(appContext);

        // A new instance has no callback yet, so this branch runs on every construction.
        if (locationCallback == null) {
            locationCallback = new LocationUpdateCallback(this);
        }
    }

    public interface ResultCallback2 {
        void onReady();
        void onVicinityShop(ShopInfo shop);
    }


    /**
     * 업데이트 시작
     */
    @SuppressLint("MissingPermission")
    public boolean start() {
        boolean result = true;
        // Resets the public field on each call, so any earlier value is overwritten and the
        // balanced case below is the one taken.
        priority = PRIORITY_BALANCED_POWER_ACCURACY;
        if (CommonUtils.isLocationEnabled(appContext) == false) {
            Logger.warn("No gpsEnable");
            return false;
        }
        // LOCATION_MODE_OFF:0, LOCATION_MODE_SENSORS_ONLY:1, LOCATION_MODE_BATTERY_SAVING:2, LOCATION_MODE_HIGH_ACCURACY:3
        int locationMode = 0;
        // If the setting cannot be read, locationMode stays 0, which is LOCATION_MODE_OFF, so the
        // balanced check fails and start returns false.
        try {
            locationMode = android.provider.Settings.Secure.getInt(appContext.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        boolean enableLocation = false;
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
                if (locationMode == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) enableLocation = true;
                break;
            // Example: mode 1 (sensors only) or 0 (off) leaves enableLocation false and start
            // returns false, while mode 2 (battery saving) or 3 (high accuracy) passes.
            case PRIORITY_BALANCED_POWER_ACCURACY:
                if (locationMode != android.provider.Settings.Secure.LOCATION_MODE_SENSORS_ONLY &&
                        locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF)
                    enableLocation = true;
                break;
            case PRIORITY_LOW_POWER:
                if (locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF) enableLocation = true;
                break;
            default:
                enableLocation = true;
                break;
        }
        if (!enableLocation) {
            Logger.warn("No gpsEnable");
            return false;
        }
        // Either fine or coarse permission is enough; start fails only when both are denied.
        if (ContextCompat.checkSelfPermission(appContext, permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(appContext, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.error("requestUpdate location permission error");
            return false;
        }
        Logger.debug("FavoriteGoods-DBG requestLocationUpdates");
        // Replaces a callback that a completed removal cleared, or one whose removal is still
        // pending, so new updates are not tied to a callback being removed.
        if (locationCallback == null || locationCallback == removingCallback) {
            locationCallback = new LocationUpdateCallback(this);
        }
        locationRequest = new LocationRequest();
        locationRequest.setPriority(priority == PRIORITY_HIGH_ACCURACY ? LocationRequest.PRIORITY_HIGH_ACCURACY : (priority == PRIORITY_BALANCED_POWER_ACCURACY ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY : (priority == PRIORITY_LOW_POWER ? LocationRequest.PRIORITY_LOW_POWER : LocationRequest.PRIORITY_NO_POWER)));
        // Updates are asked for every 60,000 ms (one minute), but may arrive as often as every
        // 5,000 ms when locations are available sooner.
        locationRequest.setInterval(1 * 60 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        ArrayList<LocationRequest> requests = new ArrayList<>();
        if (locationRequest != null) {
            requests.add(locationRequest);
        }
        settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        Logger.debug("FavoriteGoods-DBG startLocationUpdates start");

        // Location updates are not requested here; the success and failure listeners, each given
        // this updater, handle the check's outcome, and binding them to the activity removes them
        // when it stops.
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(activity, new SettingsSuccessListener(this))
                .addOnFailureListener(activity, new ResolutionFailureListener(this));
        // Set as soon as the check is issued, before its outcome is known, so a later
        // removeLocationUpdates call goes ahead whatever the check returns.
        updatesRunning = true;
        return result;
    }

    /**
     * 현재 위치 값을 가져오는 listener 삭제
     */
    public final void removeLocationUpdates() {
        // This does nothing unless start has returned true since the last completed
        // removal.
        if (updatesRunning == false) return;
        // Held in a final local so the completion listener can compare it with whatever
        // locationCallback and removingCallback hold when removal finishes.
        final LocationCallback removed = locationCallback;
        removingCallback = removed;
        fusedClient.removeLocationUpdates(removed)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The flag and callback clear only once removal completes, and only if
                        // start has not replaced the callback meanwhile. start creates a new
                        // callback when this one is null or still being removed.
                        if (locationCallback == removed) {
                            updatesRunning = false;
                            locationCallback = null;
                        }
                        if (removingCallback == removed) {
                            removingCallback = null;
                        }
                    }
                });
    }

    /**
     * 위치 권한이 있을 때만 위치 업데이트 중단
     */
    public void stopUpdatesIfGranted() {
        // Same permission rule as start: return only when neither fine nor coarse location is
        // granted.
        if (ContextCompat.checkSelfPermission(appContext, permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(appContext, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        removeLocationUpdates();
    }

    @Override
    public void finalize() {
        NearbySearchHandler.getInstance().clearNearbyService();
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        locationCallback = null;
        activity = null;
    }
}
