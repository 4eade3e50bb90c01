/*
 * Turns geofence work, queued by GeofenceBroadcastReceiver or built by createInsideFenceIntent,
 * into a shop code and asks ShopRequestTask to request that shop. onHandleWork first checks for
 * the custom inside-fence action and takes the code from its extra. Otherwise it parses a
 * GeofencingEvent, logs and stops on error, requests the first triggering geofence on entry and
 * only logs on exit. onCreate builds the task and registers this service as its listener, and
 * onDestroy clears it.
 */
package jp.co.rentenor.crewmembersapp.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.net.callback.SyncListener;
import app.store.request.ShopRequestTask;
import app.util.ApiException2;
import util.log.Logger;

import java.util.Iterator;
import java.util.List;

/**
 * GeofenceBroadcastReceiverで受けたジオフェンスのイベントを処理する.<br>
 * 店舗への接近時は店舗コードでリクエストを行う
 */
public class GeofenceTransitionsJobIntentService
        extends JobIntentService
        implements SyncListener {
    /**
     * createInsideFenceIntent and onHandleWork share this action and extra key, so both sides must
     * use the same strings.
     */
    private static final String ACTION_FENCE_INSIDE = "ACTION_FENCE_INSIDE";
    private static final String EXTRA_SHOP_CODE = "EXTRA_SHOP_CODE";

    /**
     * The service lifecycle runs onCreate before onHandleWork, so startApproachingShop can use
     * this field without a null check.
     */
    public ShopRequestTask shopController;

    @Override
    public void onHandleWork(Intent intent) {
        String shopCode = "";
        // Checking the action first keeps intents from createInsideFenceIntent away from
        // GeofencingEvent parsing; their shop code comes straight from the extra and is null if
        // the extra is absent.
        if (intent.getAction() != null && intent.getAction().equals(ACTION_FENCE_INSIDE)) {
            shopCode = intent.getStringExtra(EXTRA_SHOP_CODE);
            logDebug("Inside fence shopCode:" + shopCode);
            startApproachingShop(shopCode);
        } else {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            // エラー時の処理
            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                getResources();
                String errorMessage;
                switch (errorCode) {
                    case 1000:
                        errorMessage = "GEOFENCE_NOT_AVAILABLE";
                        break;
                    case 1001:
                        errorMessage = "GEOFENCE_TOO_MANY_GEOFENCES";
                        break;
                    case 1002:
                        errorMessage = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                        break;
                    default:
                        errorMessage = "GEOFENCE_UNKNOWN_ERROR";
                        break;
                }
                Logger.error(errorMessage);

                // On error no transition is read and the closing log line is skipped.
                return;
            }

            // 状態を取得
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // 反応したジオフェンスを取得
            List<Geofence> triggerGeofences = geofencingEvent.getTriggeringGeofences();
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                logDebug("Transition Enter geofences size:" + triggerGeofences.size());
                // 最初のジオフェンスのみ処理する
                Iterator<Geofence> iterator = triggerGeofences.iterator();
                if (iterator.hasNext()) {
                    // The geofence's request id serves as the shop code.
                    shopCode = iterator.next().getRequestId();
                    logDebug("Transition Enter shopCode:" + shopCode);
                    startApproachingShop(shopCode);
                }
            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // Exit only logs each fence, and shopCode ends as the last fence's id, which the
                // closing log line shows.
                for (Geofence geofence : triggerGeofences) {
                    shopCode = geofence.getRequestId();
                    logDebug("Transition Exit shopCode:" + shopCode);
                }
            } else {
                logDebug("transition invalidtype :" + geofenceTransition);
            }
        }
        logDebug("GeofenceTransitionsJobIntentService#onHandleWork end shopCode:" + shopCode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        shopController = new ShopRequestTask(getApplicationContext());
        shopController.listener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shopController != null) {
            // Detaches this service so the task no longer holds it as its listener.
            shopController.listener = null;
        }
    }

    public final void startApproachingShop(String shopCode) {
        logDebug("startApploachingShop code:" + shopCode);
        // Results come back through notifyValue or notifyResult, and both only log.
        shopController.requestWithAuthCheck(true, 3, shopCode);
    }

    /**
     * Builds an intent that onHandleWork treats as already inside the given shop's fence; it is
     * handled only once it passes through enqueueFenceWork.
     */
    public static Intent createInsideFenceIntent(String shopCode) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FENCE_INSIDE);
        intent.putExtra(EXTRA_SHOP_CODE, shopCode);
        return intent;
    }

    /**
     * onHandleWork( ) でこのサービスが処理する作業を送る
     */
    public static void enqueueFenceWork(Context context, Intent work) {
        // JobIntentService needs the same job id on every enqueue for a given service class, so
        // 573 must stay fixed and not be used by another service.
        JobIntentService.enqueueWork(context, GeofenceTransitionsJobIntentService.class, 573, work);
    }

    @Override
    public void notifyResult(String action, ApiException2 e) {
        logDebug("onError action:" + action + " e:" + e.toString());
    }

    @Override
    public void notifyValue(String action, Object result) {
        logDebug("onCompletion action:" + action);
    }

    public final void logDebug(String s) {
        Logger.debug("GEO-DBG " + s);
    }
}
