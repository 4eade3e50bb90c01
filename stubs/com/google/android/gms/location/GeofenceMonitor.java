/*
 * Keeps the geofence service inside the app process: geofences live in one in-memory map and are
 * checked only on fixes that the passive provider passes on. Play services obtains location for
 * geofencing itself, so unlike it, this stub fires no transition while nothing else on the device
 * requests location. Only enter and exit are handled; there is no dwell transition.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the Play services location stand-in: the process's geofence service. It keeps the
 * registered geofences, listens to every platform fix through the passive provider while it has
 * any, and on each fix works out which geofences the device entered or left. For each
 * PendingIntent and transition it sends one intent whose extras {@link GeofencingEvent#fromIntent}
 * reads back. A geofence fires at once when added if the newest known fix already matches the
 * request's initial trigger; without a known fix, the first fix decides. When location is turned
 * off, every PendingIntent gets an error event (1000) and all geofences are dropped.
 */
final class GeofenceMonitor implements LocationListener {

    static final int SUCCESS = 0;
    static final int GEOFENCE_NOT_AVAILABLE = 1000;
    static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;
    static final int GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION = 1004;

    private static final String TAG = "GeofenceMonitor";
    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    /**
     * Geofences exist only in this object, so they end with the process. Play services keeps them
     * after the app's process dies, until they expire, are removed or location is turned off.
     */
    private static GeofenceMonitor instance;

    private final Context context;
    private final LocationManager locationManager;
    /** Registered geofences by request id, in the order they were added. */
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private boolean listening;

    private final BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!locationManager.isLocationEnabled()) {
                dropAll();
            }
        }
    };

    /** One registered geofence, where to report it and whether the device was inside at the last fix. */
    private static final class Fence {
        final CircularGeofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        /** null until the first fix after adding. */
        Boolean inside;

        Fence(CircularGeofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }
    }

    private GeofenceMonitor(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static synchronized GeofenceMonitor get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GeofenceMonitor(app);
        }
        return instance;
    }

    static String describe(int status) {
        switch (status) {
            case GEOFENCE_NOT_AVAILABLE:
                return "GEOFENCE_NOT_AVAILABLE";
            case GEOFENCE_TOO_MANY_GEOFENCES:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            case GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION:
                return "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION";
            default:
                return "status " + status;
        }
    }

    /** Registers the request's geofences for intent; returns SUCCESS or the reason it refused. */
    synchronized int add(GeofencingRequest request, PendingIntent intent) {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION;
        }
        if (!locationManager.isLocationEnabled()) {
            return GEOFENCE_NOT_AVAILABLE;
        }
        Set<String> ids = new LinkedHashSet<>(fences.keySet());
        Set<PendingIntent> intents = new LinkedHashSet<>();
        intents.add(intent);
        for (Fence fence : fences.values()) {
            intents.add(fence.intent);
        }
        for (Geofence geofence : request.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        if (ids.size() > MAX_GEOFENCES) {
            return GEOFENCE_TOO_MANY_GEOFENCES;
        }
        if (intents.size() > MAX_PENDING_INTENTS) {
            return GEOFENCE_TOO_MANY_PENDING_INTENTS;
        }

        List<Fence> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            Fence fence = new Fence((CircularGeofence) geofence, intent, request.getInitialTrigger());
            fences.put(geofence.getRequestId(), fence);
            added.add(fence);
        }
        startListening();

        Location known = null;
        try {
            known = LocationProviders.newestKnown(locationManager);
        } catch (SecurityException e) {
            Log.w(TAG, "no last known location: " + e);
        }
        if (known != null) {
            evaluate(added, known);
        }
        return SUCCESS;
    }

    synchronized void remove(List<String> requestIds) {
        for (String id : requestIds) {
            fences.remove(id);
        }
        if (fences.isEmpty()) {
            stopListening();
        }
    }

    synchronized void remove(PendingIntent intent) {
        fences.values().removeIf(fence -> fence.intent.equals(intent));
        if (fences.isEmpty()) {
            stopListening();
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        Iterator<Fence> it = fences.values().iterator();
        while (it.hasNext()) {
            if (it.next().geofence.isExpired()) {
                it.remove();
            }
        }
        evaluate(new ArrayList<>(fences.values()), location);
        if (fences.isEmpty()) {
            stopListening();
        }
    }

    /** Updates each fence's inside state from the fix and sends the transitions it reports. */
    private void evaluate(List<Fence> candidates, Location location) {
        Map<PendingIntent, Map<Integer, List<CircularGeofence>>> events = new LinkedHashMap<>();
        for (Fence fence : candidates) {
            boolean inside = fence.geofence.contains(location);
            int transition = 0;
            if (fence.inside == null) {
                if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (fence.inside != inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            fence.inside = inside;
            if (transition != 0 && fence.geofence.reports(transition)) {
                Map<Integer, List<CircularGeofence>> byTransition = events.get(fence.intent);
                if (byTransition == null) {
                    byTransition = new LinkedHashMap<>();
                    events.put(fence.intent, byTransition);
                }
                List<CircularGeofence> list = byTransition.get(transition);
                if (list == null) {
                    list = new ArrayList<>();
                    byTransition.put(transition, list);
                }
                list.add(fence.geofence);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<CircularGeofence>>> entry : events.entrySet()) {
            for (Map.Entry<Integer, List<CircularGeofence>> event : entry.getValue().entrySet()) {
                Log.d(TAG, "transition " + event.getKey() + " " + event.getValue());
                send(entry.getKey(), GeofencingEvent.transitionIntent(event.getKey(), event.getValue()));
            }
        }
    }

    /** Sends the event; a cancelled PendingIntent loses its geofences. */
    private void send(PendingIntent intent, Intent extras) {
        try {
            intent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled, its geofences are removed");
            Iterator<Fence> it = fences.values().iterator();
            while (it.hasNext()) {
                if (it.next().intent.equals(intent)) {
                    it.remove();
                }
            }
        }
    }

    /** Location was turned off: every PendingIntent hears of it and all geofences go. */
    private synchronized void dropAll() {
        Set<PendingIntent> intents = new LinkedHashSet<>();
        for (Fence fence : fences.values()) {
            intents.add(fence.intent);
        }
        fences.clear();
        stopListening();
        for (PendingIntent intent : intents) {
            send(intent, GeofencingEvent.errorIntent(GEOFENCE_NOT_AVAILABLE));
        }
    }

    private void startListening() {
        // Where the device has no passive provider, nothing is listened to, yet add still returns
        // SUCCESS. Such geofences can then fire only from the newest known fix when they are
        // added.
        if (listening || !LocationProviders.exists(locationManager, LocationManager.PASSIVE_PROVIDER)) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        context.registerReceiver(modeReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION),
                Context.RECEIVER_NOT_EXPORTED);
        listening = true;
    }

    private void stopListening() {
        if (!listening) {
            return;
        }
        locationManager.removeUpdates(this);
        context.unregisterReceiver(modeReceiver);
        listening = false;
    }
}
