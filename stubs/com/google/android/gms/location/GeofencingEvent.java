package com.google.android.gms.location;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play services' GeofencingEvent: reads back the extras the {@link GeofenceMonitor}
 * puts into the intent it sends, either a transition with the geofences that caused it or an error
 * code (1000 when location was turned off and the geofences were dropped).
 */
public class GeofencingEvent {

    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GeofencingEvent.ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GeofencingEvent.TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.GeofencingEvent.GEOFENCES";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * The event in the intent, or null for a null intent. An intent the monitor did not send gives
     * an event without error, transition (-1) or geofences.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra(EXTRA_GEOFENCES);
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                geofences.add(CircularGeofence.fromBundle(bundle));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1), Collections.unmodifiableList(geofences));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** The error's status code, or -1 when the event has none. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    /** The extras of a transition event. */
    static Intent transitionIntent(int transition, List<CircularGeofence> geofences) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (CircularGeofence geofence : geofences) {
            bundles.add(geofence.toBundle());
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putParcelableArrayListExtra(EXTRA_GEOFENCES, bundles);
        return intent;
    }

    /** The extras of an error event. */
    static Intent errorIntent(int errorCode) {
        return new Intent().putExtra(EXTRA_ERROR_CODE, errorCode);
    }
}
