/*
 * Wires the SDK's singleton collaborators together and offers two entry points: registering the
 * device for push and recording tracked events. The constructor hands one context to the providers
 * and managers, picks a notification service, fills RegistrationManager's parameter providers
 * once, and links RegistrationRequest and BatchSyncManager to the shared NetworkStatus and
 * EventStore listener lists. refreshRegistration may start location updates or ask for location
 * permission, then unregisters from ADM, skips, or starts GCM or ADM registration, depending on
 * the stored service and project ID. trackEvent numbers an event, gathers EventStore's provider
 * parameters into its extras, inserts it into the events table and notifies EventStore listeners.
 */
package evdenor.core;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.evdenor.manager.PIOConnectivityReceiver;
import com.evdenor.manager.PIOEvent;
import com.evdenor.manager.PIOGCMRegistrationIntentService;
import com.evdenor.manager.PIOPermissionsActivity;
import com.evdenor.manager.EvdeNorBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EvdeNorManager {

    /**
     * Assigned only by getInstance, never by the constructor, so it stays null until the first
     * getInstance call.
     */
    public static EvdeNorManager instance;
    public Context context;
    /**
     * Read by refreshRegistration for the useLocation flag; it is set at the end of the
     * constructor, so it stays null when the constructor returns early.
     */
    public IdentityStore prefs;

    // -------------  Constructors -------------------- //
    public EvdeNorManager(Context context) {
        UrlProvider urlProvider = UrlProvider.INSTANCE;
        CategoryProvider categoryProvider = CategoryProvider.INSTANCE;
        LocationProvider locationProvider = LocationProvider.INSTANCE;
        PreferencesCollector preferencesCollector = PreferencesCollector.INSTANCE;
        UserDataCollector userDataCollector = UserDataCollector.INSTANCE;
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.INSTANCE;

        PushLog.info("Push IO Manager - 6.33.2");

        // A null context returns before any wiring, leaving context and prefs null and no
        // singleton touched.
        if (context == null) {
            PushLog.error("PIOM Null Context received");
            return;
        }

        // The permission name is built from the package name, e.g. package com.example.app checks
        // com.example.app.permission.EVDENOR_MESSAGE; a missing grant only logs warnings and setup
        // goes on.
        final String permission = context.getPackageName() + ".permission.EVDENOR_MESSAGE";
        final int res = ContextCompat.checkSelfPermission(context, permission);
        boolean permissionGranted = res == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            PushLog.warn("PIOM EVDENOR_MESSAGE permission was not found.");
            PushLog.warn("PIOM This permission is required to handle push notifications.");
        }
        this.context = context;
        preferencesCollector.context = context;
        new HashMap<>();
        preferencesCollector.prefs = new PreferenceStore(context);

        RegistrationManager registrationManager = RegistrationManager.INSTANCE;
        registrationManager.context = context;
        registrationManager.identityStore = new IdentityStore(context);
        context.getSharedPreferences("evdenor_store", 0).edit();
        // Detection runs when no service is stored yet or when this process's RegistrationManager
        // has not run it; serviceDetected lives on the enum singleton, so it starts false in each
        // new process.
        if (registrationManager.identityStore.getNotificationService() == null
                || !registrationManager.serviceDetected) {
            PushLog.debug("PIORegM dNS Detecting notification service...");
            // GCM is preferred; ADM is only tried when GCM is not available
            boolean gcmFound = false;
            // Class.forName throws first when the Play Services library is absent, so the
            // availability call is reached only with the library present; a result of 0 selects
            // GCM and any other code falls through to the ADM check.
            try {
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                int availability = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(registrationManager.context);
                PushLog.verbose("PIORegM dNS gcm " + availability);
                if (availability == 0) {
                    PushLog.info("PIORegM dNS Google Play Services found, using GCM for notification service.");
                    registrationManager.identityStore.editor.putString("notification_service", "GCM");
                    registrationManager.identityStore.editor.apply();
                    gcmFound = true;
                } else {
                    PushLog.warn("PIORegM dNS Google Play services library not found: " + availability);
                }
            } catch (ClassNotFoundException e) {
                PushLog.error("PIORegM dNS Google Play services library not found.");
                PushLog.error("PIORegM dNS This library is a required dependency as of EvdeNor SDK 2.11.0");
            }
            if (!gcmFound) {
                PushLog.warn("PIORegM dNS GCM not found. Trying ADM.");
                // getPermissionInfo throws NameNotFoundException when no package defines the ADM
                // receive permission; the stored service is then left as it was, so on a first run
                // it stays null.
                try {
                    registrationManager.context.getPackageManager()
                            .getPermissionInfo("com.amazon.device.messaging.permission.RECEIVE", 0);
                    PushLog.info("PIORegM dNS Device has 'com.amazon.device.messaging.permission.RECEIVE' permission defined, using ADM for notification service.");
                    registrationManager.identityStore.editor.putString("notification_service", "ADM");
                    registrationManager.identityStore.editor.apply();
                } catch (PackageManager.NameNotFoundException e) {
                    PushLog.warn("PIORegM dNS ADM not found.");
                    PushLog.warn("PIORegM dNS Device supports no known notification services.");
                }
            }
            // Set even when neither service was found, so a later construction in this process
            // skips detection as long as a service is stored.
            registrationManager.serviceDetected = true;
        }

        // RegistrationRequest is created lazily and shared; its context, its NetworkStatus
        // listener entry and its callback to RegistrationManager are all set here.
        if (RegistrationRequest.instance == null) {
            RegistrationRequest.instance = new RegistrationRequest();
        }
        RegistrationRequest registrationTask = RegistrationRequest.instance;
        registrationManager.registrationTask = registrationTask;
        Context registrationContext = registrationTask.context = registrationManager.context;
        NetworkStatus connectivityMonitor = NetworkStatus.INSTANCE;
        connectivityMonitor.context = registrationContext;
        // NetworkStatus keeps one listener list per process; RegistrationRequest is added here and
        // BatchSyncManager further down, so both hear connectivity changes.
        connectivityMonitor.listeners.add(registrationTask);
        registrationManager.registrationTask.callback = registrationManager;

        // The isEmpty guard fills the provider list only once per process, so repeated
        // constructions add no duplicates; locationProvider.init is called with the context before
        // that provider joins the list.
        if (registrationManager.paramsProviders.isEmpty()) {
            if (registrationManager.context == null) {
                PushLog.warn("PIORM rCP Context missing.. call init");
            } else {
                registrationManager.paramsProviders.add(categoryProvider);
                registrationManager.paramsProviders.add(preferencesCollector);
                registrationManager.paramsProviders.add(deviceInfoProvider);
                registrationManager.paramsProviders.add(AdIdDataProvider.INSTANCE);
                registrationManager.paramsProviders.add(urlProvider);
                locationProvider.init(registrationManager.context);
                registrationManager.paramsProviders.add(locationProvider);
                registrationManager.paramsProviders.add(userDataCollector);
            }
        }

        // urlProvider.identityStore is assigned inside the argument list, so it is set before its
        // notification service is read and passed to ConfigLoader.load.
        urlProvider.config = ConfigLoader.load(context,
                (urlProvider.identityStore = new IdentityStore(context)).getNotificationService());
        categoryProvider.context = context;
        categoryProvider.identityStore = new IdentityStore(context);
        userDataCollector.identityStore = new IdentityStore(context);
        deviceInfoProvider.context = context;
        deviceInfoProvider.identityStore = new IdentityStore(context);

        CrashLoader.INSTANCE.checkCrashes(context);

        EventStore eventStore = EventStore.INSTANCE;
        PushLog.verbose("PIOEM init");
        eventStore.context = context;
        // BatchSyncManager is created lazily and shared; it is registered both with NetworkStatus
        // and as an EventStore listener, so it hears connectivity changes and every event
        // trackEvent saves.
        if (BatchSyncManager.instance == null) {
            BatchSyncManager.instance = new BatchSyncManager();
        }
        BatchSyncManager batchSyncManager = BatchSyncManager.instance;
        eventStore.batchSyncManager = batchSyncManager;
        Context eventContext = eventStore.context;
        batchSyncManager.context = eventContext;
        NetworkStatus eventConnectivityMonitor = NetworkStatus.INSTANCE;
        eventConnectivityMonitor.context = eventContext;
        eventConnectivityMonitor.listeners.add(batchSyncManager);
        // eventContext is the same context stored in eventStore.context above, so these lines
        // rebuild the identity stores on that same context.
        deviceInfoProvider.context = eventContext;
        deviceInfoProvider.identityStore = new IdentityStore(eventContext);
        userDataCollector.identityStore = new IdentityStore(eventContext);
        EventStore.INSTANCE.addListener(batchSyncManager);
        Context processorContext = eventStore.context;
        // The null check keeps to one processor, because its constructor adds itself to the
        // ReceiverHub and EventStore listener lists on every construction.
        if (LifecycleEventProcessor.instance == null) {
            LifecycleEventProcessor.instance = new LifecycleEventProcessor(processorContext);
        }
        eventStore.prefs = new PreferenceStore(context);
        locationProvider.init(context);
        // EventStore gets only the location provider, so trackEvent's extras hold location
        // parameters alone.
        eventStore.paramsProviders.add(locationProvider);

        context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0).edit();
        this.prefs = new IdentityStore(context);
        // A connectivity receiver is registered on each construction; getInstance's caching keeps
        // construction to once per process.
        context.registerReceiver(new PIOConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * synchronized so two threads cannot both see null and build two managers; storing the
     * application context keeps the singleton from holding an Activity.
     */
    public static synchronized EvdeNorManager getInstance(Context context) {
        if (instance == null) {
            instance = new EvdeNorManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Update location (if granted)
     * Send registration update
     */
    @Deprecated
    public void refreshRegistration() {
        RegistrationManager registrationManager = RegistrationManager.INSTANCE;
        // useLocation defaults to true, so location is tried unless that key was saved as false.
        boolean useLocation = this.prefs.preferences.getBoolean("useLocation", true);
        PermissionType permissionType = null;
        if (useLocation) {
            LocationProvider locationProvider = LocationProvider.INSTANCE;
            PushLog.verbose("PIOLocM sLFLU Android Version: " + Build.VERSION.SDK_INT);
            // From API 23 location permission is granted at runtime, so the manifest and the grant
            // are checked here; below 23 updates start directly.
            if (Build.VERSION.SDK_INT >= 23) {
                // Find the location permission declared in the manifest, fine location first
                String locationPermission = "android.permission.ACCESS_COARSE_LOCATION";
                Context locationContext = locationProvider.context;
                // The labeled block keeps fine location when the manifest lists it before coarse,
                // keeps coarse when coarse comes first, and otherwise reaches the null assignment;
                // e.g. a manifest listing only INTERNET ends with null and the not-defined log.
                declared:
                {
                    if (locationContext == null) {
                        PushLog.debug("PIOCU iPD context is null");
                    } else {
                        PackageManager packageManager = locationContext.getPackageManager();
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(
                                    locationProvider.context.getPackageName(), 4096);
                            if (packageInfo != null) {
                                String[] requestedPermissions = packageInfo.requestedPermissions;
                                PushUtils.logValues(requestedPermissions);
                                if (requestedPermissions != null && requestedPermissions.length > 0) {
                                    for (String requested : requestedPermissions) {
                                        if (requested.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                                            locationPermission = "android.permission.ACCESS_FINE_LOCATION";
                                            break declared;
                                        }
                                        if (requested.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
                                            break declared;
                                        }
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            PushLog.error("PIOCU iPD Error listing permissions for package: "
                                    + locationProvider.context.getPackageName());
                            PushLog.error("PIOCU iPD " + e.getMessage());
                        }
                    }
                    locationPermission = null;
                }
                if (TextUtils.isEmpty(locationPermission)) {
                    PushLog.debug("PIOLocM rLU LOCATION permission not defined in Manifest.");
                } else if (ContextCompat.checkSelfPermission(locationProvider.context, locationPermission) != 0) {
                    PushLog.info("PIOLocM rLU location permission not granted. Requesting permission now...");
                    if (!TextUtils.isEmpty(locationPermission)) {
                        // Maps the permission string to a PermissionType by its permission field;
                        // with no match permissionType stays null and null is sent as the extra.
                        for (PermissionType type : PermissionType.values()) {
                            if (locationPermission.equalsIgnoreCase(type.permission)) {
                                permissionType = type;
                                break;
                            }
                        }
                    }
                    Intent intent = new Intent(locationProvider.context, PIOPermissionsActivity.class);
                    intent.setFlags(268435456);
                    intent.putExtra("permission", permissionType);
                    try {
                        locationProvider.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PushLog.info("PIOLocM rLU Permissions Activity not found:  " + e.getMessage());
                    }
                } else {
                    locationProvider.startLocationUpdates();
                }
            } else {
                locationProvider.startLocationUpdates();
            }
        }

        UrlProvider urlProvider = UrlProvider.INSTANCE;
        String projectId = urlProvider.getProjectId();
        // sameProject compares the configured project ID with the one saved in project_id by the
        // last registration; a null configured ID counts as different.
        boolean sameProject = projectId != null && projectId.equals(registrationManager.identityStore.getProjectId());
        // With ADM and a saved project that differs, this call only sends the unregister intent
        // and registers nothing.
        if ("ADM".equals(registrationManager.identityStore.getNotificationService())
                && registrationManager.identityStore.getProjectId() != null && !sameProject) {
            PushLog.verbose("PIORegM sR ADM project ID has changed, unregister.");
            Intent intent = new Intent("com.amazon.device.messaging.intent.UNREGISTER");
            intent.putExtra("app", PendingIntent.getBroadcast(registrationManager.context, 0, new Intent(),
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
            if ("GCM".equals(registrationManager.identityStore.getNotificationService())) {
                intent.putExtra("sender", registrationManager.identityStore.getProjectId());
            }
            Intent serviceIntent = PushUtils.toExplicitServiceIntent(registrationManager.context, intent);
            if (serviceIntent != null) {
                try {
                    registrationManager.context.startService(serviceIntent);
                } catch (Exception e) {
                    PushLog.error("PIORegM sR " + e.getMessage());
                    PushLog.error("PIORegM sR " + e.getCause());
                }
            } else {
                PushLog.error("PIORegM sR Unable to unregister from ADM");
            }
        } else if (registrationManager.identityStore.getNotificationService() == null) {
            PushLog.warn("PIORegM rWNS No supported notification service was detected, skipping registration.");
        } else {
            String senderId = urlProvider.getProjectId();
            PushLog.info(String.format("PIORegM rWNS Registering device with '%s' servers...",
                    registrationManager.identityStore.getNotificationService()));
            // The retry receiver only hears the retry action carrying this app's package name as
            // category; a new receiver is registered on each call that reaches this branch.
            registrationManager.retryReceiver = new EvdeNorBroadcastReceiver();
            IntentFilter filter = new IntentFilter("com.evdenor.manager.push.intent.RETRY");
            filter.addCategory(registrationManager.context.getPackageName());
            registrationManager.context.registerReceiver(registrationManager.retryReceiver, filter);
            Intent registrationIntent;
            if ("GCM".equalsIgnoreCase(registrationManager.identityStore.getNotificationService())) {
                registrationIntent = new Intent(registrationManager.context, PIOGCMRegistrationIntentService.class);
                registrationIntent.putExtra("sender", senderId);
            } else {
                Intent admIntent = new Intent("com.amazon.device.messaging.intent.REGISTER");
                registrationIntent = PushUtils.toExplicitServiceIntent(registrationManager.context, admIntent);
            }
            // project_id is saved before registration starts, so the next call's sameProject check
            // compares against this sender ID whatever the registration's outcome.
            registrationManager.identityStore.editor.putString("project_id", senderId);
            registrationManager.identityStore.editor.apply();
            if (registrationIntent != null) {
                registrationIntent.putExtra("app",
                        PendingIntent.getBroadcast(registrationManager.context, 0, new Intent(),
                                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
                // GCM registration is queued through JobIntentService under fixed job ID 5000 for
                // PIOGCMRegistrationIntentService; ADM is started as a plain service, with
                // exceptions only logged.
                if ("GCM".equalsIgnoreCase(registrationManager.identityStore.getNotificationService())) {
                    JobIntentService.enqueueWork(registrationManager.context,
                            PIOGCMRegistrationIntentService.class, 5000, registrationIntent);
                } else {
                    try {
                        registrationManager.context.startService(registrationIntent);
                    } catch (Exception e) {
                        PushLog.error("PIORegM rWNS " + e.getMessage());
                    }
                }
                PushLog.info("PIORegM rWNS Your EvdeNor Device ID is: "
                        + registrationManager.identityStore.getDeviceUuid());
            } else {
                PushLog.warn("PIORegM rWNS Device supports no known notification services.");
            }
        }
    }

    /**
     * Track an event.
     */
    public void trackEvent(String name) {
        PIOEvent event = new PIOEvent();
        EventStore eventStore = EventStore.INSTANCE;

        // 1. Get current event ID stored in preferences
        String prev = eventStore.prefs.preferences.getString("PIOEventIDStorageKey", null);
        // IDs count up from the stored one: nothing stored gives 10001, stored 10005 gives 10006,
        // and a stored 0 or negative value falls back to 10001; a non-numeric stored value makes
        // parseInt throw.
        int eventId = 10001;

        if (!TextUtils.isEmpty(prev)) {  // otherwise starts with 10001
            int id = Integer.parseInt(prev);
            if (id > 0) {
                eventId = id + 1;
            }
        }
        // 2. Make it into String as event ID
        String eventIdStr = String.valueOf(eventId);

        // 3. store event ID into preferences
        PreferenceStore prefs = eventStore.prefs;
        prefs.editor.putString("PIOEventIDStorageKey", eventIdStr);

        // commit writes synchronously, so the new ID is persisted before the event is built and
        // inserted.
        prefs.editor.commit();

        event.a_4 = eventIdStr;
        event.b = name;
        // Each event gets its own random UUID as its sessionID value.
        event.d = UUID.randomUUID().toString();
        event.e_3 = PushUtils.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        PushLog.debug("PIOEM tE " + event.b);
        PushLog.verbose("PIOEM pED");
        Map<String, String> eventData = eventStore.eventData;
        // The shared map is cleared per event so extras carry nothing from an earlier event; a
        // later provider overwrites an earlier one on the same key.
        if (eventData != null) {
            eventData.clear();
        }
        PushLog.verbose("PIOEM pED dumping event data..");
        for (ParamsProvider provider : eventStore.paramsProviders) {
            // Providers are asked with RequestType2.EVENT; a null result adds nothing.
            Map<String, String> params = provider.getParams(RequestType2.EVENT);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    eventStore.eventData.put(entry.getKey(), entry.getValue());
                    PushLog.verbose("PIOEM pED [" + entry.getKey() + ", " + entry.getValue() + " ]");
                }
            }
        }
        Map<String, String> collected;
        String extras;
        // extras becomes JSON of the collected data only when the event has no c value and
        // something was collected; otherwise event.c is stored, which may be null.
        if (event.c == null && (collected = eventStore.eventData) != null && !collected.isEmpty()) {
            extras = PushUtils.toJson(eventStore.eventData);
        } else {
            extras = event.c;
        }
        PushLog.verbose("PIOEM sE extras: " + extras);
        ContentValues values = new ContentValues();
        values.put("eventID", event.a_4);
        values.put("eventName", event.b);
        values.put("sessionID", event.d);
        values.put("timestamp", event.e_3);
        values.put("extra", extras);
        // Listeners run only after a successful insert, so BatchSyncManager and
        // LifecycleEventProcessor never get an event from here that was not saved.
        boolean saved = EventDatabase.getInstance(eventStore.context).insert("events", values);
        PushLog.verbose("PIOEM sE result: " + saved);
        if (saved && eventStore.listeners != null) {
            PushLog.verbose("PIOEM tE CallbackList not null");
            for (EventStore.EventListener listener : eventStore.listeners) {
                PushLog.verbose("PIOEM tE Callback: " + listener.getClass().getSimpleName());
                listener.onEvent(event);
            }
        }
    }
}
