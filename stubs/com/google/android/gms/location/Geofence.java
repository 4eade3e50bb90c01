package com.google.android.gms.location;

/**
 * Stand-in for Play services' Geofence: a circular region, named by its request id, whose entry
 * or exit the geofence monitor reports. Built with {@link Builder}.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    /** Expiration duration of a geofence that stays until it is removed. */
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1f;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** Centre in degrees and radius in metres. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds from now until the geofence is dropped, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /** The transitions reported, GEOFENCE_TRANSITION_ENTER and/or GEOFENCE_TRANSITION_EXIT. */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (radius <= 0f) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (expirationDuration == 0L) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            long expiresAt = expirationDuration < 0 ? NEVER_EXPIRE
                    : android.os.SystemClock.elapsedRealtime() + expirationDuration;
            return new CircularGeofence(requestId, latitude, longitude, radius, expiresAt, transitionTypes);
        }
    }
}
