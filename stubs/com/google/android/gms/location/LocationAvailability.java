package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationAvailability: whether any provider a running update request
 * listens to is on.
 */
public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
