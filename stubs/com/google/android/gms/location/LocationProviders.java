package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Play services location stand-in: which platform providers a request priority uses,
 * and the newest location the platform knows. Shared by the fused, settings and geofencing clients.
 */
final class LocationProviders {

    private LocationProviders() {
    }

    /**
     * The platform providers a priority listens to, among those the device has: high accuracy uses
     * GPS and the network provider, balanced and low power the network provider alone, no power only
     * the passive provider (fixes other requests cause).
     */
    static List<String> forPriority(int priority) {
        List<String> wanted = new ArrayList<>();
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                wanted.add(LocationManager.GPS_PROVIDER);
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                wanted.add(LocationManager.PASSIVE_PROVIDER);
                break;
            default:
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        return wanted;
    }

    /** Whether the device has the provider at all. */
    static boolean exists(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider);
    }

    /**
     * The newest last known location of the GPS and network providers, or null when neither knows
     * one. Without a location permission the platform throws SecurityException.
     */
    static Location newestKnown(LocationManager manager) {
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!exists(manager, provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
