package com.talbeza.android.abfsdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.api.internal.zaq;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.location.zzag;
import com.google.android.gms.internal.location.zzah;
import com.google.android.gms.internal.location.zzao;
import com.google.android.gms.internal.location.zzas;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.location.zzbh;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.zzal;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.internal.SignInClientImpl;
import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps one location client per instance and mirrors what has been asked of it. The geofences list
 * holds the fences last created, and requestIds holds the ids last queued for removal. While the
 * client is not connected, add and remove requests only set pendingAdd or pendingRemove, and
 * onConnected sends them later.
 */
public class LocationManager2 implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    public Context context;
    public GoogleApiClient client;
    public ArrayList<Geofence> geofences;
    public ArrayList<String> requestIds;

    public boolean connected;
    public boolean pendingAdd;
    public boolean pendingRemove;

    public RegionCallback callback;

    public Handler handler;

    public static LocationManager2 instance;

    public LocationManager2(Context context) {
        this.context = context;
        this.geofences = new ArrayList<>();
        this.requestIds = new ArrayList<>();
        this.connected = false;
        this.pendingAdd = false;
        this.pendingRemove = false;

        // GoogleApiClient.Builder相当の処理でLocationServices.API用のクライアントを構築する
        Context context1 = this.context;
        Set set = new HashSet();
        Set set2 = new HashSet();
        ArrayMap optionalApis = new ArrayMap<>();
        Map apis = new ArrayMap<>();
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.zaao;
        Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> abstractClientBuilder = zaa.zaph;
        ArrayList<GoogleApiClient.ConnectionCallbacks> arrayList = new ArrayList<>();
        ArrayList<GoogleApiClient.OnConnectionFailedListener> arrayList2 = new ArrayList<>();
        Looper mainLooper = context1.getMainLooper();
        String packageName = context1.getPackageName();
        String className = context1.getClass().getName();
        Preconditions.checkNotNull(this, "Listener must not be null");
        arrayList.add(this);
        Preconditions.checkNotNull(this, "Listener must not be null");
        arrayList2.add(this);
        Api locationApi = LocationServices.API;
        Preconditions.checkNotNull(locationApi, "Api must not be null");
        apis.put(locationApi, null);
        // The location API must carry a client builder, because the loop below calls it to build
        // the client. Without one, construction fails here.
        if (locationApi.zaau == null) {
            throw null;
        }
        List list = Collections.emptyList();
        set2.addAll(list);
        set.addAll(list);
        // This cannot fail, since LocationServices.API was put into apis just above.
        Preconditions.checkArgument(!apis.isEmpty(), "must call addApi() to add at least one API");
        SignInOptions signInOptions = SignInOptions.DEFAULT;
        if (apis.containsKey(zaa.API)) {
            signInOptions = (SignInOptions) apis.get(zaa.API);
        }

        ClientSettings clientSettings = new ClientSettings(
                null,
                set,
                optionalApis,
                0,
                null,
                packageName,
                className,
                signInOptions,
                false
        );

        Map<Api<?>, ClientSettings.OptionalApiSettings> optionalApiSettings = clientSettings.zaoc;
        ArrayMap optionalFlags = new ArrayMap<>();
        ArrayMap clients = new ArrayMap<>();
        ArrayList<zaq> clientCallbacks = new ArrayList<>();
        Api signInApi = null;
        for (Api api2 : (Set<Api>) apis.keySet()) {
            Object obj = apis.get(api2);
            boolean optional = optionalApiSettings.get(api2) != null;
            optionalFlags.put(api2, optional);
            zaq clientCallback = new zaq(api2, optional);
            clientCallbacks.add(clientCallback);
            Preconditions.checkState(api2.zaau != null, "This API was constructed with a SimpleClientBuilder. Use getSimpleClientBuilder");
            Api.Client builtClient = api2.zaau.buildClient(context1, mainLooper, clientSettings, obj, clientCallback, clientCallback);
            clients.put(api2.getClientKey(), builtClient);
            // Only one API per client may provide sign-in. A second one throws, naming both APIs.
            if (builtClient.providesSignIn()) {
                if (signInApi != null) {
                    String mName = api2.mName;
                    String mName2 = signInApi.mName;
                    throw new IllegalStateException(mName + " cannot be used with " + mName2);
                }
                signInApi = api2;
            }
        }
        if (signInApi != null) {
            Preconditions.checkState(true, "Must not set an account in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead", signInApi.mName);
            // Both scope sets were filled from the same empty list, so they are always equal here.
            Preconditions.checkState(set.equals(set2), "Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.", signInApi.mName);
        }
        int signInMode = zaaw.zaa(clients.values(), true);
        ReentrantLock reentrantLock = new ReentrantLock();
        GoogleApiClient apiClient = new zaaw(
                context1,
                reentrantLock,
                mainLooper,
                clientSettings,
                googleApiAvailability,
                abstractClientBuilder,
                optionalFlags,
                arrayList,
                arrayList2,
                clients,
                -1,
                signInMode,
                clientCallbacks
        );

        synchronized (GoogleApiClient.zabq) {
            GoogleApiClient.zabq.add(apiClient);
        }

        this.client = apiClient;

        // Connecting is asynchronous. connected stays false until onConnected runs, so any start
        // or update called before then only sets a pending flag.
        apiClient.connect();

        GeofenceReceiver receiver = new GeofenceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GEO_FENCE");
        // From API 33 a receiver flag can be given. With RECEIVER_NOT_EXPORTED, only broadcasts
        // from this app reach ACTION_GEO_FENCE.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns null when the client is not connected, when fine location is not granted, or when
     * the service call throws. Any exception is swallowed without a log.
     */
    public Location getLastLocation() {
        Location location = null;
        if (this.client.isConnected() && this.hasLocationPermission()) {
            FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;
            GoogleApiClient googleApiClient = this.client;
            if (fusedLocationApi == null) {
                throw null;
            }
            Preconditions.checkArgument(googleApiClient != null, "GoogleApiClient parameter is required.");
            zzaz locationClient = googleApiClient.getClient(LocationServices.CLIENT_KEY);
            Preconditions.checkState(locationClient != null, "GoogleApiClient is not configured to use the LocationServices.API Api. Pass thisinto GoogleApiClient.Builder#addApi() to use this feature.");
            try {
                zzas locationClientImpl = locationClient.zzde;
                locationClientImpl.zzcb.zzcc.checkConnected();
                location = ((zzao) locationClientImpl.zzcb.getService()).zza(locationClientImpl.zzcu.getPackageName());
            } catch (Exception e) {
            }
        } else {
            AbfLog.error("GoogleApiClient is not connected.");
        }
        return location;
    }

    public interface RegionCallback {
        void onRegionEntered(ABFCircularRegion region);

        void onRegionExited(ABFCircularRegion region);

        ABFCircularRegion getRegionById(String requestId);
    }

    public void handleStatus(Status status) {
        if (status.isSuccess()) {
            AbfLog.debug("success");
        } else {
            AbfLog.debug("error statusCode=[%d]", Integer.valueOf(status.zzh));
        }
    }

    public void setCallback(RegionCallback callback) {
        this.callback = callback;
    }

    /**
     * Not synchronized. The first context passed is kept, and the context given on later calls is
     * ignored.
     */
    public static LocationManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager2(context);
        }
        return instance;
    }


    public class GeofenceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_GEO_FENCE".equals(intent.getAction())) {
                String transition = intent.getStringExtra("GEOFENCE_TRANSITION");
                String requestId = intent.getStringExtra("GEOFENCE_REQUEST_ID");
                // Whatever getRegionById returns, null included, is passed on to the callback as
                // is. Any transition other than enter or exit is only logged.
                if ("GEOFENCE_TRANSITION_ENTER".equals(transition)) {
                    AbfLog.info("INTENT_PARAM_VALUE_GEOFENCE_TRANSITION_ENTER : requestId = [%s]", requestId);
                    if (callback != null) {
                        ABFCircularRegion region = callback.getRegionById(requestId);
                        callback.onRegionEntered(region);
                    }
                } else if ("GEOFENCE_TRANSITION_EXIT".equals(transition)) {
                    AbfLog.info("INTENT_PARAM_VALUE_GEOFENCE_TRANSITION_EXIT : requestId = [%s]", requestId);
                    if (callback != null) {
                        ABFCircularRegion region = callback.getRegionById(requestId);
                        callback.onRegionExited(region);
                    }
                } else {
                    AbfLog.debug("transition invalid");
                }
            }
        }
    }

    /**
     * Also appends the new fence to this.geofences, and the diff in updateRegions relies on that.
     * The radius is widened from int to float, so 150 becomes 150.0f. A null radius throws before
     * the id check. A null requestId throws and adds nothing.
     */
    private Geofence createGeofence(ABFCircularRegion region) {
        AbfLog.debug("latitude=[%f] longitude=[%f], radius=[%d] requestId=[%s]", region.latitude, region.longitude, region.radius, region.requestId);
        double latitude = region.latitude;
        double longitude = region.longitude;
        float floatValue = (float) region.radius.intValue();
        String requestId = region.requestId;
        if (requestId != null) {
            zzbh geofence = new zzbh(
                    requestId,
                    3,
                    (short) 1,
                    latitude,
                    longitude,
                    floatValue,
                    -1L,
                    0,
                    -1
            );
            this.geofences.add(geofence);
            return geofence;
        }
        throw new IllegalArgumentException("Request ID not set.");
    }

    private boolean hasLocationPermission() {
        // Only fine location counts. A check result of 0 is treated as granted.
        boolean granted = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        return granted;
    }


    private String queueRemoval(ABFCircularRegion region) {
        AbfLog.debug("latitude=[%f] longitude=[%f], radius=[%d] requestId=[%s]", region.latitude, region.longitude, region.radius, region.requestId);

        // The id is added even if it is null, and the null goes into the remove request.
        requestIds.add(region.requestId);

        return region.requestId;
    }

    //保持しているGeofenceの登録をハンドラへ依頼する
    private void sendAddMessage(ArrayList<Geofence> geofences) {
        // The handler exists only between startMonitoring and stopMonitoring. Outside that window
        // the request is dropped silently. The list itself is sent, not a copy, so the handler
        // reads its contents at the moment it runs.
        if (this.handler == null) {
            return;
        }
        Message obtain = Message.obtain();
        obtain.what = 1;
        obtain.obj = geofences;
        this.handler.sendMessage(obtain);
    }

    //既に作ってGeofencingからIdを得る
    private String registerRequestId(Geofence geofence) {

        AbfLog.debug("requestId=[%s]", geofence.getRequestId());

        requestIds.add(geofence.getRequestId());
        return geofence.getRequestId();
    }

    //既に作ってGeofencingを消す
    private void sendRemoveMessage(ArrayList<String> geofenceRequestIds) {
        if (this.handler == null) {
            return;
        }
        Message obtain = Message.obtain();
        obtain.what = 2;
        obtain.obj = geofenceRequestIds;
        this.handler.sendMessage(obtain);
    }

    /**
     * Runs on the looper of the thread that called startMonitoring. A message handled while
     * disconnected returns false and is never sent again. what 1 means add and what 2 means
     * remove.
     */
    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!connected) {
                return false;
            }
            int i = msg.what;
            if (i == 1) {
                ArrayList<Geofence> geofences = (ArrayList) msg.obj;
                if (geofences.size() == 0) {
                    return false;
                }
                ArrayList<zzbh> geofenceList = new ArrayList<>();
                // Null entries are skipped. Every other entry must be the concrete type that
                // createGeofence builds, or the check below throws.
                if (!geofences.isEmpty()) {
                    Iterator it = geofences.iterator();
                    while (it.hasNext()) {
                        Geofence next = (Geofence) it.next();
                        if (next != null) {
                            Preconditions.checkNotNull(next, "geofence can't be null.");
                            Preconditions.checkArgument(next instanceof zzbh, "Geofence must be created using Geofence.Builder.");
                            geofenceList.add((zzbh) next);
                        }
                    }
                }
                // A list made only of nulls ends here with an exception.
                Preconditions.checkArgument(!geofenceList.isEmpty(), "No geofence has been added to this request.");

                GeofencingRequest geofencingRequest = new GeofencingRequest(geofenceList, 1, "");
                Intent intent = new Intent(context, ABFGeofenceIntentService.class);
                // Request code 0 and the same intent are used on every call, so repeated adds
                // resolve to one PendingIntent.
                PendingIntent service = PendingIntent.getService(context, 0, intent, 268435456);
                // Without fine location the message counts as handled, but nothing is registered
                // and nothing is logged.
                if (!hasLocationPermission()) {
                    return true;
                }

                GeofencingApi geofencingApi = LocationServices.GeofencingApi;
                GoogleApiClient client = LocationManager2.this.client;

                if (geofencingApi == null) {
                    throw null;
                }
                // The result comes back to the singleton's onResult, which only logs the status.
                client.execute(new zzag(client, geofencingRequest, service)).setResultCallback(getInstance(context));
                return true;
            }
            if (i != 2) {
                AbfLog.error("message is invalid");
                return false;
            }
            ArrayList geofenceRequestIds = (ArrayList) msg.obj;
            if (geofenceRequestIds.size() == 0) {
                return false;
            }

            GeofencingApi geofencingApi2 = LocationServices.GeofencingApi;
            GoogleApiClient client2 = LocationManager2.this.client;

            if (geofencingApi2 == null) {
                throw null;
            }
            Preconditions.checkNotNull(geofenceRequestIds, "geofence can't be null.");
            Preconditions.checkArgument(!geofenceRequestIds.isEmpty(), "Geofences must contains at least one id.");
            zzal removeRequest = new zzal(geofenceRequestIds, null, "");
            // No result callback is set, so the outcome of a removal is not observed.
            client2.execute(new zzah(client2, removeRequest));
            return true;
        }
    };

    public void startMonitoring(List<ABFCircularRegion> regions) {
        AbfLog.verbose("");

        // The handler must exist before sendAddMessage, or the add would be dropped.
        this.handler = new Handler(this.handlerCallback);
        // Replaces the tracked set. If a region throws in createGeofence, the regions before it
        // stay in the list.
        this.geofences.clear();
        for (ABFCircularRegion region : regions) {
            this.createGeofence(region);
        }
        if (this.connected) {
            this.sendAddMessage(this.geofences);
        } else {
            this.pendingAdd = true;
        }
    }

    public void stopMonitoring(List<ABFCircularRegion> regions) {
        AbfLog.verbose("");

        this.requestIds.clear();
        for (ABFCircularRegion region : regions) {
            this.queueRemoval(region);
        }
        if (this.connected) {
            this.sendRemoveMessage(this.requestIds);
        } else {
            this.pendingRemove = true;
        }
        // A message already queued is still delivered, because it holds its own reference to the
        // handler.
        this.handler = null;
    }

    //未設定リージョンだけ新規作成し、リージョンリストに存在しないGeofenceを削除する
    public void updateRegions(List<ABFCircularRegion> newRegions) {
        AbfLog.verbose("");

        ArrayList<String> deleteIds = new ArrayList<String>();

        // 登録済み（現在監視中）でリージョンリストに存在しないGeofenceを削除する
        List<Geofence> deleteRegions = this.filterExistingGeofences(newRegions);
        // requestIds is refilled with just the deleted ids, so a removal still pending in
        // onConnected sends exactly these.
        this.requestIds.clear();
        for (Geofence deleteRegion : deleteRegions) {
            String id = this.registerRequestId(deleteRegion);
            deleteIds.add(id);
            // Dropped from the tracked list, so a later pending add does not register them again.
            this.geofences.remove(deleteRegion);
        }
        if (deleteIds.size() > 0) {
            if (this.connected) {
                this.sendRemoveMessage(deleteIds);
            } else {
                this.pendingRemove = true;
            }
        }

        // リージョンリストに存在して監視対象外のリージョンに新しくGeofenceを設定する
        ArrayList<Geofence> newGeofences = new ArrayList<Geofence>();
        // filterNewRegionsが空配列を返すようなら、この先の処理は走らない。
        for (ABFCircularRegion newRegion : this.filterNewRegions(newRegions)) {
            Geofence geofence = this.createGeofence(newRegion);
            newGeofences.add(geofence);
        }

        if (newGeofences.size() > 0) {
            if (this.connected) {
                this.sendAddMessage(newGeofences);
            } else {
                // On connect the whole geofences list is sent, not only newGeofences.
                this.pendingAdd = true;
            }
        }
    }


    //新規と判定されたリージョンからリストを取得
    private List<ABFCircularRegion> filterNewRegions(List<ABFCircularRegion> regions) {
        ArrayList<ABFCircularRegion> list = new ArrayList<ABFCircularRegion>();
        for (ABFCircularRegion circularRegion : regions) {
            boolean idContained = false; // リージョンリスト内に対象リージョンが含まれていたかの判定
            for (Geofence g : geofences) {
                // A region with a null requestId never matches, so it is treated as new and then
                // throws in createGeofence.
                if (g.getRequestId().equals(circularRegion.requestId)) {
                    idContained = true;
                    break;
                }
            }
            if (!idContained) {
                list.add(circularRegion);
            }
        }
        return list;
    }

    //削除と判定されるリージョンからリストを作成
    private List<Geofence> filterExistingGeofences(List<ABFCircularRegion> regions) {
        ArrayList<Geofence> list = new ArrayList<Geofence>();
        for (Geofence g : geofences) {
            boolean idContained = false; // リージョンリスト内に対象リージョンが含まれていたかの判定
            for (ABFCircularRegion circularRegion : regions) {
                if (g.getRequestId().equals(circularRegion.requestId)) {
                    idContained = true;
                    break;
                }
            }
            if (!idContained) {
                list.add(g);
            }
        }
        return list;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        AbfLog.debug("");

        this.connected = true;
        // Removals go before adds. Each flag is cleared after its send whether or not a handler
        // was there to take it.
        if (this.pendingRemove) {
            this.sendRemoveMessage(this.requestIds);
            this.pendingRemove = false;
        }
        if (this.pendingAdd) {
            this.sendAddMessage(this.geofences);
            this.pendingAdd = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AbfLog.debug("");

        // No reconnect is attempted here. Requests made after this point wait for the next
        // onConnected.
        this.connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AbfLog.error("%s", result.toString());
        this.connected = false;
    }

    @Override
    public void onResult(Result result) {
        // Only the add request sets this callback, so every result arriving here is treated as a
        // Status.
        this.handleStatus((Status) result);
    }
}
