/*
 * Turns a device location into geofences for the nearest shops and registers them with Play
 * services. addGeofences runs buildGeofences on an IO thread. buildGeofences measures the distance
 * to every cached shop that has coordinates and keeps up to 100 of them. It saves each as a place,
 * builds one enter/exit geofence per shop code, and at once queues an inside-fence job for shops
 * the location already lies within. The geofence list and the PendingIntent are fields shared
 * across calls: each run clears the list and removes everything registered under that
 * PendingIntent before adding the new set.
 */
package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.data.ShopCache;
import app.data.ShopDistanceComparator;
import app.storage.PlaceStore;
import app.storage.ShopPlace;
import app.shop.Shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.rentenor.crewmembersapp.location.GeofenceBroadcastReceiver;
import jp.co.rentenor.crewmembersapp.location.GeofenceTransitionsJobIntentService;

import util.log.Logger;

public class GeofenceManager {

    /**
     * Geofencing client bound to the constructor's context; every registration request in
     * buildGeofences is sent through it.
     */
    public GeofencingClient client;
    /**
     * Created on the first build that reaches registration and reused afterwards, so the
     * removeGeofences call in the next build finds the fences the previous one added.
     */
    public PendingIntent pendingIntent;
    public Context context;
    /**
     * Holds the geofences of the latest call; each registration replaces those registered
     * before.
     */
    public List<Geofence> geofences;

    /**
     * Shared slot for one manager; nothing in this class assigns it.
     */
    public static volatile GeofenceManager instance;

    public GeofenceManager(Context context) {
        geofences = new ArrayList<>();
        this.context = context;
        this.client = LocationServices.getGeofencingClient(this.context);
    }

    /**
     * buildGeofences runs on the IO scheduler and its signals are observed on the main thread,
     * where each one is only logged. An exception thrown inside buildGeofences, such as a failed
     * number parse, ends the stream through the onError log. When no shop qualifies the emitter
     * gets nothing, so neither onNext nor onComplete is logged.
     */
    public final void addGeofences(Activity activity, Location location) {
        Observable.create(emitter -> buildGeofences(location, activity, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Logger.debug("addGeofencingAsync onNext()");
                }, e -> {
                    Logger.error("addGeofencingAsync onError,, err=" + e.getMessage());
                }, () -> {
                    Logger.debug("addGeofencingAsync onCompleted()");
                }, d -> {
                    Logger.debug("addGeofencingAsync onSubscribe()");
                });
    }

    /**
     * 位置情報を元にジオフェンスをつくって登録
     */
    public void buildGeofences(Location location, Activity activity, ObservableEmitter<Object> emitter) {
        // 店舗ID・範囲を取得
        ShopCache shopCache = ShopCache.getInstance();
        final Double current_latitude = location.getLatitude();
        final Double current_longitude = location.getLongitude();
        List<Shop> nearShops = new ArrayList<>();
        // With no cached shops nearShops stays empty and all registration below is skipped,
        // leaving earlier geofences in place.
        if (ShopCache.shopsById != null && !ShopCache.shopsById.isEmpty()) {
            List<Shop> shopList = new ArrayList<>(ShopCache.shopsById.values());
            List<ShopCache.ShopDistance> shopDistances = new ArrayList<>();
            for (Shop shop: shopList) {
                String store_code = shop.code;  /* 店舗ID */
                String latitude = shop.latitude;
                String longitude = shop.longitude;
                // Shops missing either coordinate are dropped here, so every shop that reaches
                // nearShops has non-empty latitude and longitude strings.
                if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
                    // 現在地との距離を計算する
                    float results[] = new float[3];
                    // results[0] receives the straight-line distance in meters, the only element
                    // kept.
                    Location.distanceBetween(current_latitude, current_longitude,
                            Double.parseDouble(shop.latitude), Double.parseDouble(shop.longitude), results);

                    // ShopDistance
                    ShopCache.ShopDistance shopDistance = shopCache.new ShopDistance(shop, results[0]);
                    shopDistances.add(shopDistance);
                }
            }
            // 近い順にソートする
            Collections.sort(shopDistances, new ShopDistanceComparator(shopCache));

            // 近い順に100店舗設定する
            final int maxCount = 100;
            // Caps the selection: with 250 measurable shops count is min(100, 250) = 100, with 40
            // shops it is 40.
            final int count = Math.min(maxCount, shopDistances.size());
            for (int i = 0; i < count; i++) {
                final ShopCache.ShopDistance shopDistance = shopDistances.get(i);
                Shop shop = shopDistance.shop;
                if (shop != null) {
                    nearShops.add(shop);
                }
            }
        }

        if (!nearShops.isEmpty()) {
            // Reset only when there is something to register, so the list ends up holding just
            // this run's fences.
            geofences.clear();
            // The shared PlaceStore is created lazily, using the activity.
            if (PlaceStore.instance == null) {
                PlaceStore.instance = new PlaceStore(activity);
            }
            PlaceStore placeStore = PlaceStore.instance;
            for (Shop shop : nearShops) {
                // The stored place always uses 300 meters, whatever the shop's radius field says.
                final ShopPlace place = new ShopPlace(shop.code, shop.name, new LatLng(Double.parseDouble(shop.latitude), Double.parseDouble(shop.longitude)), 300f);
                // 店舗の場所を保存し、保存できたものだけ一覧に追加
                synchronized (placeStore.places) {
                    // The lock on the places list keeps insert and add together for other code
                    // using the same lock; an id below 0 leaves the place out of the in-memory
                    // list.
                    long id = placeStore.insertPlace(place);
                    if (id > -1L) {
                        place.id = id;
                        placeStore.places.add(place);
                    }
                }

                String latitude = shop.latitude;
                String longitude = shop.longitude;
                if (latitude != null && longitude != null && !latitude.isEmpty() && !longitude.isEmpty()) {
                    // GeofenceリクエストID
                    String request_id = shop.code;
                    // 緯度
                    Double lat = Double.valueOf(shop.latitude);
                    // 経度
                    Double lng = Double.valueOf(shop.longitude);
                    // Fence radius in meters, falling back to 300 when radius is null
                    // (NullPointerException) or not a number (NumberFormatException, an
                    // IllegalArgumentException). For example, "150" gives 150f and "abc" gives
                    // 300f.
                    float diameter = 300f;
                    try {
                        diameter = Float.valueOf(shop.radius);
                    } catch (IllegalArgumentException | NullPointerException ignore) {
                    }

                    // Only latitude 0 to 90 and longitude 0 to 180 pass; any other pair builds no
                    // geofence for this shop.
                    if (lat > 90 || 0 > lat || lng > 180 || 0 > lng) {
                        String err = "Lat/Lon are invalid (out of range) lat:" + lat + " lon:" + lng;
                    } else {
                        // 重複していたらスキップ
                        boolean geo_exist = false;
                        // Request ids are shop codes, so a second shop with the same code adds no
                        // fence.
                        if (!geofences.isEmpty()) {
                            for (Geofence geofence: geofences) {
                                if (TextUtils.equals(geofence.getRequestId(), request_id)) {
                                    geo_exist = true;
                                    break;
                                }
                            }
                        }
                        if (!geo_exist) {
                            geofences.add(new Geofence.Builder()
                                    // Geofenceの境界ID
                                    .setRequestId(request_id)
                                    // Geofenceの境界エリア（緯度、経度、半径 meter）
                                    .setCircularRegion(
                                            lat,
                                            lng,
                                            diameter
                                    )
                                    // Geofenceの有効期限（ミリ秒 ずっと有効は「 Geofence.NEVER_EXPIRE 」）
                                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                    // Geofenceの境界線から出入りする遷移の種類
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                                    .build()
                            );
                        }
                    }
                }

                // 触れているかの判定
                Location target = new Location(shop.name);
                boolean diameter_flag = false;
                if (!shop.latitude.isEmpty() && !shop.longitude.isEmpty()) {
                    Double lat_in = Double.valueOf(shop.latitude);
                    Double lng_in = Double.valueOf(shop.longitude);
                    float diameter_in = 300f;
                    try {
                        diameter_in = Float.valueOf(shop.radius);
                    } catch (IllegalArgumentException | NullPointerException ignore) {
                    }
                    target.setLatitude(lat_in);
                    target.setLongitude(lng_in);
                    float distance = location.distanceTo(target);
                    // Inside means strictly nearer than the parsed radius: 120 m from a shop with
                    // radius "150" counts, 150 m does not.
                    if (distance < diameter_in) {
                        diameter_flag = true;
                    }
                }

                if (diameter_flag) {
                    // 店舗範囲内に居る時にイベントを呼び出す
                    Intent serviceIntent = GeofenceTransitionsJobIntentService.createInsideFenceIntent(shop.code);
                    // Each shop the location already lies within is queued to the transitions
                    // service under the fixed job id 573, whether or not its geofence registers.
                    JobIntentService.enqueueWork(activity, GeofenceTransitionsJobIntentService.class,
                            573, serviceIntent);
                }
            }

            GeofencingClient geofencingClient = client;
            // INITIAL_TRIGGER_ENTER makes Play services report an enter for fences the device is
            // already inside when they are registered.
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build();

            // Geofenceの反応をBroadcastReceiverで受け取るためにPendingIntentを作成
            if (pendingIntent == null) {
                // Broadcasts from the registered fences go to GeofenceBroadcastReceiver;
                // FLAG_UPDATE_CURRENT with request code 0 targets the same PendingIntent on every
                // call.
                pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(activity, GeofenceBroadcastReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                String pendingIntentText = "pi = " + pendingIntent;
            }

            // Removal runs first and the add is chained with continueWithTask, which runs even
            // when removal fails. Only the outcome of the add reaches the success and failure
            // listeners.
            geofencingClient.removeGeofences(pendingIntent)
                    .continueWithTask(t -> geofencingClient.addGeofences(request, pendingIntent))
                    .addOnSuccessListener(new VoidSuccessListener(this))
                    .addOnFailureListener(new LogFailureListener(this));

            // Signals the subscriber as soon as the request is sent; the registration result
            // arrives later through the task listeners.
            emitter.onNext(new Object());
            emitter.onComplete();
        }
    }
}
