package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' SettingsClient. It checks the platform providers that the requests'
 * priorities use (see {@link LocationProviders}): all on gives a {@link LocationSettingsResponse};
 * one the device lacks fails with SETTINGS_CHANGE_UNAVAILABLE; one that is off fails with
 * RESOLUTION_REQUIRED, whose resolution opens the system location settings.
 */
public class SettingsClient {

    private final Context context;
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean missing = false;
        boolean off = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            for (String provider : LocationProviders.forPriority(locationRequest.getPriority())) {
                if (!LocationProviders.exists(locationManager, provider)) {
                    missing = true;
                } else if (!locationManager.isProviderEnabled(provider)) {
                    off = true;
                }
            }
        }
        if (missing) {
            return Tasks.forException(new ApiException(new Status(
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "location provider not present")));
        }
        if (off) {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location provider off", settings)));
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
