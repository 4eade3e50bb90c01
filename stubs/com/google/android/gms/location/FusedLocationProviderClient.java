package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' FusedLocationProviderClient. The last location is the newest last
 * known location of the platform's GPS and network providers; updates are platform location
 * updates of the providers the request's priority uses (see {@link LocationProviders}), no faster
 * than its fastest interval, handed to the callback on the given looper. One callback has at most
 * one running request in the process; requesting again replaces it.
 */
public class FusedLocationProviderClient {

    /** Running requests by callback, for all clients of the process. */
    private static final Map<LocationCallback, Updates> running = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest known location, or a null result when the device knows none; fails with the
     * platform's SecurityException when the app holds no location permission.
     */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(LocationProviders.newestKnown(locationManager));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Starts updates for the callback on looper (the main looper when null), replacing a request
     * the callback already has.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        synchronized (running) {
            Updates old = running.remove(callback);
            if (old != null) {
                old.stop();
            }
            Updates updates = new Updates(callback, request, looper != null ? looper : Looper.getMainLooper());
            try {
                updates.start();
            } catch (SecurityException e) {
                updates.stop();
                return Tasks.forException(e);
            }
            running.put(callback, updates);
        }
        return Tasks.forResult(null);
    }

    /** Stops the callback's updates; succeeds also when it had none. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (running) {
            Updates updates = running.remove(callback);
            if (updates != null) {
                updates.stop();
            }
        }
        return Tasks.forResult(null);
    }

    /** One running request: a platform listener on each provider the priority uses. */
    private final class Updates implements LocationListener {
        final LocationCallback callback;
        final LocationRequest request;
        final Looper looper;
        final List<String> providers;

        Updates(LocationCallback callback, LocationRequest request, Looper looper) {
            this.callback = callback;
            this.request = request;
            this.looper = looper;
            this.providers = LocationProviders.forPriority(request.getPriority());
        }

        void start() {
            for (String provider : providers) {
                if (LocationProviders.exists(locationManager, provider)) {
                    locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, this, looper);
                }
            }
            final LocationAvailability availability = new LocationAvailability(anyEnabled());
            new Handler(looper).post(() -> callback.onLocationAvailability(availability));
        }

        void stop() {
            locationManager.removeUpdates(this);
        }

        boolean anyEnabled() {
            for (String provider : providers) {
                if (LocationProviders.exists(locationManager, provider) && locationManager.isProviderEnabled(provider)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(anyEnabled()));
        }
    }
}
