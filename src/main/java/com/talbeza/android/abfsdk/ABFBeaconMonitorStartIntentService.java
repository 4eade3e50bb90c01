package com.talbeza.android.abfsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

/**
 * Follows Bluetooth while monitoring runs; ABFBroadcastReceiver starts it with the int extra
 * "action". 0 (Bluetooth on): the cached beacon regions are handed to BeaconRegionManager again
 * and scanning restarts. 1 (Bluetooth off): ranging stops but monitoring stays on (service code 4).
 */
public class ABFBeaconMonitorStartIntentService extends IntentService {

    public ABFBeaconMonitorStartIntentService() {
        super("ABFBeaconMonitorStartIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Oreo on the receiver starts this through startForegroundService, so it must go to
        // the foreground at once; ForegroundNotifier does nothing before Oreo.
        new ForegroundNotifier(getApplicationContext()).startForegroundNotification(this,
                PrefsStore.getPrefString(getApplicationContext(), "ABF_ForegroundNotificationContent"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final int action = intent.getIntExtra("action", -1);
        final Context appContext = getApplicationContext();
        // BeaconRegionManager binds ABFBeaconService and handles its replies on the main thread,
        // so the work is handed there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BeaconRegionManager manager = BeaconRegionManager.getInstance(appContext);
                switch (action) {
                    case 0:
                        AbfLog.info("bluetooth on: restart beacon scanning");
                        // The regions of the running session, as BeaconUuidMonitor cached them
                        // (server list or stand-alone regions alike).
                        List<Map<String, String>> regions = new BeaconUuidMonitor(appContext).getUuidList();
                        if (regions != null && manager.setRegions(regions)) {
                            // Binds the service, or sends the regions again when still bound.
                            manager.updateListener(null);
                        }
                        break;
                    case 1:
                        AbfLog.info("bluetooth off: stop beacon ranging");
                        manager.destroy();
                        break;
                    default:
                        AbfLog.error("invalid action = [%d]", action);
                        break;
                }
            }
        });
    }
}
