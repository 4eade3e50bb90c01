package com.talbeza.android.abfsdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the SDK's circular regions as Play services geofences and reads the last known
 * location. The geofences list holds the fences last created, and requestIds holds the ids last
 * queued for removal. Geofence transitions come back through ABFGeofenceIntentService as
 * "ACTION_GEO_FENCE" broadcasts, which GeofenceReceiver hands to the RegionCallback.
 */
public class LocationManager2 {
    public Context context;
    public FusedLocationProviderClient fusedLocationClient;
    public GeofencingClient geofencingClient;
    public ArrayList<Geofence> geofences;
    public ArrayList<String> requestIds;

    /** Last location the fused client reported; getLastLocation falls back to it. */
    public Location lastLocation;

    public RegionCallback callback;

    public Handler handler;

    public static LocationManager2 instance;

    public LocationManager2(Context context) {
        this.context = context;
        this.geofences = new ArrayList<>();
        this.requestIds = new ArrayList<>();

        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.geofencingClient = LocationServices.getGeofencingClient(context);

        GeofenceReceiver receiver = new GeofenceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GEO_FENCE");
        // From API 33 a receiver flag can be given. With RECEIVER_NOT_EXPORTED, only broadcasts
        // from this app reach ACTION_GEO_FENCE.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 a receiver registered here is exported; the permission, which only
            // this app holds (signature level), keeps other apps' broadcasts out.
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.GEOFENCE_EVENT", null);
        }
    }

    /**
     * Returns null when fine location is not granted. Otherwise asks the fused client for the last
     * location: an answer already at hand is returned at once, a later one is kept for the next
     * call, which meanwhile gets the previous value (null before the first answer).
     */
    public Location getLastLocation() {
        if (!this.hasLocationPermission()) {
            AbfLog.error("ACCESS_FINE_LOCATION is not granted.");
            return null;
        }
        Task<Location> task = this.fusedLocationClient.getLastLocation();
        if (task.isComplete()) {
            if (task.isSuccessful()) {
                this.lastLocation = task.getResult();
            } else {
                AbfLog.error("getLastLocation error", task.getException());
            }
        } else {
            task.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    lastLocation = location;
                }
            });
        }
        return this.lastLocation;
    }

    public interface RegionCallback {
        void onRegionEntered(ABFCircularRegion region);

        void onRegionExited(ABFCircularRegion region);

        ABFCircularRegion getRegionById(String requestId);
    }

    /**
     * Logs the outcome of a geofence add or remove.
     */
    public OnCompleteListener<Void> resultLogger = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
                AbfLog.debug("success");
            } else if (task.getException() instanceof ApiException) {
                AbfLog.debug("error statusCode=[%d]", ((ApiException) task.getException()).getStatusCode());
            } else {
                AbfLog.debug("error = [%s]", String.valueOf(task.getException()));
            }
        }
    };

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
     * The fence watches enter and exit and never expires. The radius is widened from int to float,
     * so 150 becomes 150.0f. A null radius throws before the id check. A null identifier throws and
     * adds nothing.
     */
    private Geofence createGeofence(ABFCircularRegion region) {
        AbfLog.debug("latitude=[%f] longitude=[%f], radius=[%d] requestId=[%s]", region.latitude, region.longitude, region.radius, region.identifier);
        double latitude = region.latitude;
        double longitude = region.longitude;
        float floatValue = (float) region.radius.intValue();
        Geofence geofence = new Geofence.Builder()
                .setRequestId(region.identifier)
                .setCircularRegion(latitude, longitude, floatValue)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        this.geofences.add(geofence);
        return geofence;
    }

    private boolean hasLocationPermission() {
        // Only fine location counts. A check result of 0 is treated as granted.
        boolean granted = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        return granted;
    }


    private String queueRemoval(ABFCircularRegion region) {
        AbfLog.debug("latitude=[%f] longitude=[%f], radius=[%d] requestId=[%s]", region.latitude, region.longitude, region.radius, region.identifier);

        // The id is added even if it is null, and the null goes into the remove request.
        requestIds.add(region.identifier);

        return region.identifier;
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
     * Runs on the looper of the thread that called startMonitoring. what 1 means add and what 2
     * means remove; an empty list is ignored.
     */
    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int i = msg.what;
            if (i == 1) {
                ArrayList<Geofence> geofences = (ArrayList) msg.obj;
                if (geofences.size() == 0) {
                    return false;
                }
                // Null entries are skipped. A list made only of nulls makes build() throw.
                ArrayList<Geofence> geofenceList = new ArrayList<>();
                for (Geofence next : geofences) {
                    if (next != null) {
                        geofenceList.add(next);
                    }
                }
                GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofences(geofenceList)
                        .build();
                Intent intent = new Intent(context, ABFGeofenceIntentService.class);
                // Request code 0 and the same intent are used on every call, so repeated adds
                // resolve to one PendingIntent. It must stay mutable from Android 12 on, so that
                // the geofence event can be filled in.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 31) {
                    flags |= PendingIntent.FLAG_MUTABLE;
                }
                PendingIntent service = PendingIntent.getService(context, 0, intent, flags);
                // Without fine location the message counts as handled, but nothing is registered
                // and nothing is logged.
                if (!hasLocationPermission()) {
                    return true;
                }

                geofencingClient.addGeofences(geofencingRequest, service).addOnCompleteListener(resultLogger);
                return true;
            }
            if (i != 2) {
                AbfLog.error("message is invalid");
                return false;
            }
            ArrayList<String> geofenceRequestIds = (ArrayList) msg.obj;
            if (geofenceRequestIds.size() == 0) {
                return false;
            }
            geofencingClient.removeGeofences(geofenceRequestIds).addOnCompleteListener(resultLogger);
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
        this.sendAddMessage(this.geofences);
    }

    public void stopMonitoring(List<ABFCircularRegion> regions) {
        AbfLog.verbose("");

        this.requestIds.clear();
        for (ABFCircularRegion region : regions) {
            this.queueRemoval(region);
        }
        this.sendRemoveMessage(this.requestIds);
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
        // requestIds is refilled with just the deleted ids.
        this.requestIds.clear();
        for (Geofence deleteRegion : deleteRegions) {
            String id = this.registerRequestId(deleteRegion);
            deleteIds.add(id);
            // Dropped from the tracked list, so a later add does not register them again.
            this.geofences.remove(deleteRegion);
        }
        if (deleteIds.size() > 0) {
            this.sendRemoveMessage(deleteIds);
        }

        // リージョンリストに存在して監視対象外のリージョンに新しくGeofenceを設定する
        ArrayList<Geofence> newGeofences = new ArrayList<Geofence>();
        // filterNewRegionsが空配列を返すようなら、この先の処理は走らない。
        for (ABFCircularRegion newRegion : this.filterNewRegions(newRegions)) {
            Geofence geofence = this.createGeofence(newRegion);
            newGeofences.add(geofence);
        }

        if (newGeofences.size() > 0) {
            this.sendAddMessage(newGeofences);
        }
    }


    //新規と判定されたリージョンからリストを取得
    private List<ABFCircularRegion> filterNewRegions(List<ABFCircularRegion> regions) {
        ArrayList<ABFCircularRegion> list = new ArrayList<ABFCircularRegion>();
        for (ABFCircularRegion circularRegion : regions) {
            boolean idContained = false; // リージョンリスト内に対象リージョンが含まれていたかの判定
            for (Geofence g : geofences) {
                // A region with a null identifier never matches, so it is treated as new and then
                // throws in createGeofence.
                if (g.getRequestId().equals(circularRegion.identifier)) {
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
                if (g.getRequestId().equals(circularRegion.identifier)) {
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
}
