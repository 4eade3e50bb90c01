package com.google.android.gms.location;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Part of the Play services location stand-in: the geofence {@link Geofence.Builder} builds, a
 * circle with the transitions it reports and the time it expires. It travels in a geofence event's
 * intent as a Bundle.
 */
final class CircularGeofence implements Geofence {

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    /** SystemClock.elapsedRealtime() at which the geofence expires, or NEVER_EXPIRE. */
    final long expiresAt;
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, long expiresAt,
                     int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAt = expiresAt;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /** Whether the fix lies within the radius of the centre (on the circle counts as inside). */
    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    boolean isExpired() {
        return expiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() >= expiresAt;
    }

    boolean reports(int transition) {
        return (transitionTypes & transition) != 0;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("requestId", requestId);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putFloat("radius", radius);
        bundle.putLong("expiresAt", expiresAt);
        bundle.putInt("transitionTypes", transitionTypes);
        return bundle;
    }

    static CircularGeofence fromBundle(Bundle bundle) {
        return new CircularGeofence(bundle.getString("requestId"), bundle.getDouble("latitude"),
                bundle.getDouble("longitude"), bundle.getFloat("radius"), bundle.getLong("expiresAt"),
                bundle.getInt("transitionTypes"));
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "m]";
    }
}
