package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for the entry point of Google Play services' location API (play-services-location):
 * it hands out the fused location, geofencing and settings clients. Location here is a device
 * service, so the clients read the platform {@link android.location.LocationManager}, which a
 * Robolectric run can set (last known locations, providers on or off, simulated fixes).
 */
public final class LocationServices {

    private LocationServices() {
    }

    /** A client for the last known location and for location updates. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** A client that registers geofences with the process's geofence monitor. */
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    /** A client that checks whether the location providers a request needs are on. */
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
