package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Stand-in for Play services' GeofencingClient. It hands geofences to the process's
 * {@link GeofenceMonitor}, which watches the platform's location fixes and sends the registered
 * PendingIntent with a {@link GeofencingEvent} on each transition. A refused registration fails
 * with an ApiException whose status code is the monitor's reason (1000 location off, 1001 more
 * than 100 geofences, 1002 more than 5 PendingIntents, 1004 no fine location permission).
 */
public class GeofencingClient {

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Adds the request's geofences; one with a request id already registered replaces it. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        int status = GeofenceMonitor.get(context).add(request, pendingIntent);
        if (status != GeofenceMonitor.SUCCESS) {
            return Tasks.forException(new ApiException(new Status(status, GeofenceMonitor.describe(status))));
        }
        return Tasks.forResult(null);
    }

    /** Removes the geofences with these request ids; unknown ids are ignored. */
    public Task<Void> removeGeofences(List<String> requestIds) {
        GeofenceMonitor.get(context).remove(requestIds);
        return Tasks.forResult(null);
    }

    /** Removes every geofence registered with this PendingIntent. */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        GeofenceMonitor.get(context).remove(pendingIntent);
        return Tasks.forResult(null);
    }
}
