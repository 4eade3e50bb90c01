/*
 * Runs the beacon scanning service. It sets up the shared AltBeacon BeaconManager from stored
 * preferences and takes commands from a bound client through a Messenger, whose IncomingHandler
 * dispatches on msg.what. It sends region enter, exit, state and ranging results back over the
 * client's reply Messenger. A start-monitoring command stores the region collection, replaces any
 * RegionBootstrap with one over those regions, and starts a Timer whose BackgroundModeTask
 * switches background scan mode every five seconds; the stop commands cancel the timer, disable
 * the bootstrap and clear the regions. Results are dropped while no reply Messenger is registered,
 * so the client must send the register message before it gets any events.
 */
package com.talbeza.android.abfsdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Acts as its own RangeNotifier and BootstrapNotifier, so the library calls the did* methods below
 * on this instance once ranging or a RegionBootstrap has been set up.
 */
public class ABFBeaconService extends Service implements RangeNotifier, BootstrapNotifier {
    /**
     * Shared by all instances; every library callback is reposted through it onto the main thread,
     * the same thread IncomingHandler runs on, so replyMessenger and regions are read on the
     * thread that writes them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BeaconManager beaconManager;
    public IncomingHandler incomingHandler;
    public Messenger messenger;
    public Messenger replyMessenger;
    /**
     * Set from msg.obj of the start-monitoring message and searched by findRegion when ranging
     * results arrive; it stays null until the first start-monitoring message.
     */
    public Collection<ABFBeaconRegion> regions;
    /**
     * 0 after a start-monitoring message resets it, 1 once BackgroundModeTask has turned
     * background mode off, 2 once it has turned it on; the task compares against it so
     * setBackgroundMode is called only when the wanted mode changes.
     */
    public int backgroundState;
    public Timer timer;
    public RegionBootstrap regionBootstrap;
    public Context appContext;
    /**
     * Same object as this, handed out by getSelf to RegionBootstrap and setRangeNotifier from
     * inside the inner handler class.
     */
    public ABFBeaconService serviceRef;
    public ForegroundNotifier foregroundNotifier;
    /**
     * Bound to the thread that creates the service, and used only to post notificationRunnable on
     * devices below API 23.
     */
    public Handler handler = new Handler();
    public Runnable notificationRunnable;
    /**
     * Counts runs of notificationRunnable; reset to 0 in onCreate, and no new run is scheduled
     * once it reaches 3.
     */
    public int retryCount;

    @Override
    public void onCreate() {
        AbfLog.verbose("");
        super.onCreate();

        this.appContext = this;
        this.serviceRef = this;

        this.backgroundState = 0;

        this.incomingHandler = new IncomingHandler();
        // onBind returns this Messenger's binder, so every message a bound client sends ends up in
        // incomingHandler.handleMessage.
        this.messenger = new Messenger(this.incomingHandler);

        this.foregroundNotifier = new ForegroundNotifier(appContext);

        this.beaconManager = BeaconManager.getInstanceForApplication(this.getApplicationContext());
        // Each onCreate appends one more parser with this layout to the parser list of the
        // application-wide manager.
        this.beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // A static, library-wide setting: a region exit is reported only after 30000 ms pass
        // without a sighting.
        BeaconManager.setRegionExitPeriod(30000L);
        // Each scan timing is read from preferences with a fallback in milliseconds; for example,
        // with nothing stored the foreground scan lasts 550 ms and pauses 2500 ms, and the
        // background scan lasts 1100 ms and pauses 5000 ms. Messages 7 to 10 can change these
        // values later.
        int foregroundScanPeriod = PrefsStore.getPrefInt(appContext, "ABF_ForegroundScanPeriod", 550);
        this.beaconManager.setForegroundScanPeriod(foregroundScanPeriod);
        int foregroundBetweenScanPeriod = PrefsStore.getPrefInt(appContext, "ABF_ForegroundBetweenScanPeriod", 2500);
        this.beaconManager.setForegroundBetweenScanPeriod(foregroundBetweenScanPeriod);
        int backgroundScanPeriod = PrefsStore.getPrefInt(appContext, "ABF_BackgroundScanPeriod", 1100);
        this.beaconManager.setBackgroundScanPeriod(backgroundScanPeriod);
        int backgroundBetweenScanPeriod = PrefsStore.getPrefInt(appContext, "ABF_BackgroundBetweenScanPeriod", 5000);
        this.beaconManager.setBackgroundBetweenScanPeriod(backgroundBetweenScanPeriod);

        // Below API 23 the service goes foreground at once with notification id 1, then reposts a
        // notification under the same id a few more times.
        if (Build.VERSION.SDK_INT < 23) {
            //
            // 通知を発行
            // （コンパット対応版）
            //
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, null);
            // The setters fill the builder's internal notification before build(), so build()
            // picks up icon 0 and when Long.MIN_VALUE.
            builder.setSmallIcon(0);
            builder.setWhen(Long.MIN_VALUE);
            Notification startNotif = builder.build();
            startForeground(1, startNotif);

            // リトライ回数のリセット
            retryCount = 0;
            // ハンドラー、ランナブルの生成と開始
            notificationRunnable = new Runnable() {
                @Override
                public void run() {
                    // Builds a notification like the one given to startForeground and posts it
                    // under the same id 1, so it replaces the foreground notification.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, null);
                    builder.setSmallIcon(0);
                    builder.setWhen(Long.MIN_VALUE);
                    Notification startNotif = builder.build();
                    NotificationManager mNotificationManager = (NotificationManager)getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(1, startNotif);
                    // リトライカウントのカウントアップ
                    retryCount ++;
                    // ハンドラー登録取り消し
                    handler.removeCallbacks(notificationRunnable);
                    // リトライ回数が上限値未満の場合は、次のリトライ登録
                    if (retryCount < 3) {
                        handler.postDelayed(notificationRunnable, 500);
                    }
                }
            };
            // The first run happens at once; each run schedules the next 500 ms later while
            // retryCount is below 3. The runs therefore come at about 0, 500 and 1000 ms
            // (retryCount 1, 2, 3), and after the third no new run is scheduled.
            handler.postDelayed(notificationRunnable, 0);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AbfLog.verbose("");
        // refreshMonitoringStatus is always evaluated because it comes first in the condition. The
        // not-started notification text is shown when monitoring is active, and on every start
        // below Oreo whatever the status is.
        if (ABFSDK.getInstance(this.appContext).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING || !AbfUtils.isOreoOrLater()) {
            this.foregroundNotifier.startForegroundNotification(this, PrefsStore.getPrefString(this.appContext, "ABF_ForegroundNotificationNotStartedContent"));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AbfLog.verbose("");
        // Clients reach the service only through this Messenger binder; every command is a Message
        // handled by IncomingHandler.
        IBinder imBinder = this.messenger.getBinder();
        return imBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AbfLog.verbose("");
        return super.onUnbind(intent);
    }

    @Override
    @TargetApi(14)
    public void onTaskRemoved(Intent rootIntent) {
        AbfLog.verbose("");

        // When the app's task is removed, ABFSDKActivity is launched. FLAG_ACTIVITY_NEW_TASK is
        // required because a Service has no task of its own to start an activity into.
        Intent restartServiceIntent = new Intent(this, ABFSDKActivity.class);
        restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(restartServiceIntent);
    }

    @Override
    public void onDestroy() {
        AbfLog.verbose("");

        super.onDestroy();

        // If monitoring is still active, the service starts itself again as it is destroyed:
        // through startForegroundService from Oreo on, and through plain startService below Oreo.
        if (ABFSDK.getInstance(this.appContext).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            Intent intent = new Intent(this.appContext, ABFBeaconService.class);
            if (AbfUtils.isOreoOrLater()) {
                this.startForegroundService(intent);
                this.foregroundNotifier.startForegroundNotification(ABFBeaconService.this, PrefsStore.getPrefString(this.appContext, "ABF_ForegroundNotificationNotStartedContent"));
            } else {
                this.startService(intent);
            }
        }
    }

    @Override
    public void didDetermineStateForRegion(final int i, final Region region) {
        AbfLog.verbose("");
        // Reposted so the reply Messenger is read on the main thread, the same as in the other
        // callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final BeaconRegionAdapter key = new BeaconRegionAdapter(region);
                try {
                    // what=2 is the state event, with the state the library reported in arg1; the
                    // enter event uses 0, exit uses 1 and ranging uses 3, each with a
                    // BeaconRegionAdapter or region in obj.
                    Message msg = Message.obtain(null, 2);
                    msg.arg1 = i;
                    msg.obj = key;

                    if (getReplyMessenger() != null) {
                        getReplyMessenger().send(msg);
                    }
                } catch (RemoteException e) {
                    AbfLog.error("message send error", e);
                }
            }
        });
    }

    @Override
    public void didEnterRegion(final Region region) {
        AbfLog.verbose("");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final BeaconRegionAdapter key = new BeaconRegionAdapter(region);
                try {
                    Message msg = Message.obtain(null, 0);
                    msg.obj = key;

                    if (getReplyMessenger() != null) {
                        getReplyMessenger().send(msg);
                    }
                } catch (RemoteException e) {
                    AbfLog.error("message send error", e);
                }
            }
        });
    }

    @Override
    public void didExitRegion(final Region region) {
        AbfLog.verbose("");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final BeaconRegionAdapter key = new BeaconRegionAdapter(region);
                try {
                    Message msg = Message.obtain(null, 1);
                    msg.obj = key;

                    if (getReplyMessenger() != null) {
                        getReplyMessenger().send(msg);
                    }
                } catch (RemoteException e) {
                    AbfLog.error("message send error", e);
                }
            }
        });
    }

    @Override
    public void didRangeBeaconsInRegion(final Collection<org.altbeacon.beacon.Beacon> beacons, final Region rangedRegion) {
        AbfLog.verbose("");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Converts each library beacon to the SDK's Beacon and looks up the registered
                // ABFBeaconRegion that matches the ranged region. Results for an unknown region,
                // or for a region whose hasEntered is false, are dropped without a message.
                final ArrayList<Beacon> listBeacons = new ArrayList<Beacon>();
                for (org.altbeacon.beacon.Beacon altBeacon : beacons) {
                    Beacon beacon = new Beacon(getContext(), altBeacon);
                    listBeacons.add(beacon);
                }

                BeaconRegionAdapter keyRegion = new BeaconRegionAdapter(rangedRegion);

                final ABFBeaconRegion region = getRegionForKey(keyRegion);
                if (region == null) {
                    return;
                }
                if (!region.hasEntered()) {
                    return;
                }
                // Stores this round's beacons on the registered region object itself, which is
                // then sent as msg.obj with what=3.
                region.setBeacons(listBeacons);

                try {
                    final Message msg = Message.obtain(null, 3);
                    msg.obj = region;

                    if (getReplyMessenger() != null) {
                        getReplyMessenger().send(msg);
                    }
                } catch (RemoteException e) {
                    AbfLog.error("message send error", e);
                }
            }
        });
    }

    private ABFBeaconRegion getRegionForKey(BeaconRegionAdapter regionKey) {
        return findRegion(regionKey);
    }

    /**
     * Linear scan in which the first match wins. Uuid and unique id are compared with equals, and
     * major and minor with isSameValue, where two nulls count as equal. For example, a region
     * registered without a major matches a key whose major is null, but not a key whose major is
     * 5.
     */
    private ABFBeaconRegion findRegion(BeaconRegionAdapter key) {
        for (ABFBeaconRegion r : this.regions) {
            if (r.getProximityUuid().equals(key.getProximityUuid()) && r.getUniqueId().equals(key.getUniqueId())) {
                if (isSameValue(r.getMajor(), key.getMajor())
                        && isSameValue(r.getMinor(), key.getMinor())) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Compares two Integers while handling null: both null gives true, exactly one null gives
     * false, and otherwise equals compares the values, so two separately boxed 128 values still
     * match.
     */
    private boolean isSameValue(Integer major, Integer minor) {
        if (major == null && minor == null) {
            return true;
        }
        else if (major == null || minor == null) {
            return false;
        }
        return major.equals(minor);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void stopForegroundIfNeeded() {
        // stopForeground(true) also removes the notification; below Oreo this method does nothing,
        // so the foreground state stays.
        if (AbfUtils.isOreoOrLater()) {
            stopForeground(true);
        }
    }

    // 以下、インナークラス、無名クラス等

    public class BackgroundModeTask extends TimerTask {
        /**
         * Private, so only code inside ABFBeaconService creates tasks; IncomingHandler schedules a
         * fresh one on each start-monitoring message.
         */
        private BackgroundModeTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread every 5000 ms. While AbfUtils.isDisabled is true the
            // manager is kept out of background mode (state 1); otherwise it is put in background
            // mode (state 2). For example, the first run after a start sees state 0 and sets a
            // mode, and later runs do nothing until isDisabled changes.
            if (AbfUtils.isDisabled(getApplicationContext())) {
                if (getBackgroundState() != 1) {
                    AbfLog.debug("setBackgroundMode = [false]");
                    getBeaconManager().setBackgroundMode(false);
                    setBackgroundState(1);
                }
            } else if (getBackgroundState() != 2) {
                AbfLog.debug("setBackgroundMode = [true]");
                getBeaconManager().setBackgroundMode(true);
                setBackgroundState(2);
            }
        }
    }

    /**
     * Dispatches client commands by msg.what: 0 and 1 set and clear the reply Messenger, 2 to 4
     * start and stop monitoring, 5 and 6 start and stop ranging one region, and 7 to 10 change
     * scan periods.
     */
    public class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    AbfLog.info("HANDLE_MESSAGE_START_MONITORING_REGION");
                    if (PrefsStore.getPrefBoolean(getContext(), "ABF_FlagRestartRequired", false)) {
                        // 再起動が必要であることを通知する場合
                        foregroundNotifier.startForegroundNotification(ABFBeaconService.this, PrefsStore.getPrefString(getContext(), "ABF_ForegroundNotificationNotStartedContent"));
                    } else {
                        // 通常動作
                        foregroundNotifier.startForegroundNotification(ABFBeaconService.this, PrefsStore.getPrefString(getContext(), "ABF_ForegroundNotificationContent"));
                    }

                    // The cast is unchecked, and the collection is kept as it is, so the clear
                    // done later by messages 3 and 4 empties this same collection object.
                    setRegions((Collection<ABFBeaconRegion>) msg.obj);

                    List<Region> regionList = new ArrayList<Region>();
                    for (ABFBeaconRegion region : getRegions()) {
                        regionList.add(region.getAltRegion());
                    }
                    // With an empty collection any existing RegionBootstrap keeps running.
                    // Otherwise the old one is disabled before the new one is built, so one
                    // bootstrap watches the regions at a time.
                    if (regionList.size() > 0) {
                        if (getRegionBootstrap() != null) {
                            getRegionBootstrap().disable();
                            setRegionBootstrap(null);
                        }
                        // Building the RegionBootstrap starts monitoring the listed regions and
                        // sends enter, exit and state callbacks to this service.
                        setRegionBootstrap(new RegionBootstrap(getSelf(), regionList));
                        AbfLog.debug("RegionBootstrap created: regionList=" + regionList);
                    }

                    // Any earlier timer is cancelled and the state is reset to 0, so the first
                    // BackgroundModeTask run, 5000 ms later, always applies a mode; after that it
                    // repeats every 5000 ms.
                    if (getTimer() != null) {
                        getTimer().cancel();
                        setTimer(null);
                    }
                    setBackgroundState(0);
                    setTimer(new Timer());
                    getTimer().schedule(new BackgroundModeTask(), 5000, 5000);

                    break;

                case 3:
                    // Does the same teardown as case 4, then also leaves the foreground state,
                    // which takes effect only on Oreo and later.
                    AbfLog.info("HANDLE_MESSAGE_STOP_MONITORING_REGION");
                    if (getTimer() != null) {
                        getTimer().cancel();
                        setTimer(null);
                    }
                    if (getRegionBootstrap() != null) {
                        getRegionBootstrap().disable();
                        setRegionBootstrap(null);
                    }

                    if (getRegions() != null) {
                        getRegions().clear();
                    }
                    stopForegroundForService();
                    break;

                case 4:
                    // Unlike case 3, this leaves the foreground notification in place.
                    AbfLog.info("HANDLE_MESSAGE_STOP_RANGING_BY_BLUETOOTH");
                    if (getTimer() != null) {
                        getTimer().cancel();
                        setTimer(null);
                    }
                    if (getRegionBootstrap() != null) {
                        getRegionBootstrap().disable();
                        setRegionBootstrap(null);
                    }

                    if (getRegions() != null) {
                        getRegions().clear();
                    }
                    break;

                case 5:
                    AbfLog.info("HANDLE_MESSAGE_START_RANGING");
                    try {
                        // Registers this service as the range notifier before ranging starts, so
                        // results arrive in didRangeBeaconsInRegion; a null obj does nothing.
                        ABFBeaconRegion startRangingRegion = (ABFBeaconRegion) msg.obj;
                        if (startRangingRegion != null) {
                            getBeaconManager().setRangeNotifier(getSelf());
                            getBeaconManager().startRangingBeaconsInRegion(startRangingRegion.getAltRegion());
                        }
                    } catch (RemoteException e) {
                        AbfLog.error("startRangingBeaconsInRegion error", e);
                    }
                    break;

                case 6:
                    AbfLog.info("HANDLE_MESSAGE_STOP_RANGING");
                    try {
                        ABFBeaconRegion stopRangingRegion = (ABFBeaconRegion) msg.obj;
                        if (stopRangingRegion != null) {
                            getBeaconManager().stopRangingBeaconsInRegion(stopRangingRegion.getAltRegion());
                            // The notifier is cleared only after the last ranged region is
                            // stopped, so other regions still being ranged keep reporting.
                            if (getBeaconManager().getRangedRegions().isEmpty()) {
                                getBeaconManager().setRangeNotifier(null);
                            }
                        }
                    } catch (RemoteException e) {
                        AbfLog.error("stopRangingBeaconsInRegion error", e);
                    }
                    break;

                case 0:
                    AbfLog.info("HANDLE_MESSAGE_REGISTER_CALLBACK_MESSENGER");
                    // Only one reply Messenger is kept, so a second register message replaces the
                    // earlier client.
                    replyMessenger = msg.replyTo;
                    break;

                case 1:
                    AbfLog.info("HANDLE_MESSAGE_UNREGISTER_CALLBACK_MESSENGER");
                    replyMessenger = null;
                    break;

                case 7:
                    AbfLog.info("HANDLE_MESSAGE_SETTING_SET_FOREGROUND_SCAN_PERIOD");
                    try {
                        // arg1 is an int in milliseconds, widened to long. updateScanPeriods
                        // applies it to the running scanner. The value is not saved to preferences
                        // here, so a new onCreate reads the stored value or the fallback again.
                        long p = msg.arg1;
                        getBeaconManager().setForegroundScanPeriod(p);
                        getBeaconManager().updateScanPeriods();

                    } catch (RemoteException e) {
                        AbfLog.error("updateScanPeriods error", e);
                    }
                    break;

                case 8:
                    AbfLog.info("HANDLE_MESSAGE_SETTING_SET_FOREGROUND_BETWEEN_SCAN_PERIOD");
                    try {
                        // Same pattern as case 7, for the foreground pause between scans.
                        long p = msg.arg1;
                        getBeaconManager().setForegroundBetweenScanPeriod(p);
                        getBeaconManager().updateScanPeriods();

                    } catch (RemoteException e) {
                        AbfLog.error("updateScanPeriods error", e);
                    }
                    break;

                case 9:
                    AbfLog.info("HANDLE_MESSAGE_SETTING_SET_BACKGROUND_SCAN_PERIOD");
                    try {
                        // Same pattern as case 7, for the background scan length.
                        long p = msg.arg1;
                        getBeaconManager().setBackgroundScanPeriod(p);
                        getBeaconManager().updateScanPeriods();

                    } catch (RemoteException e) {
                        AbfLog.error("updateScanPeriods error", e);
                    }
                    break;

                case 10:
                    AbfLog.info("HANDLE_MESSAGE_SETTING_SET_BACKGROUND_BETWEEN_SCAN_PERIOD");
                    try {
                        // Same pattern as case 7, for the background pause between scans.
                        long p = msg.arg1;
                        getBeaconManager().setBackgroundBetweenScanPeriod(p);
                        getBeaconManager().updateScanPeriods();

                    } catch (RemoteException e) {
                        AbfLog.error("updateScanPeriods error", e);
                    }
                    break;

                // Unknown codes are ignored.
                default:
                    break;
            }
        }
    }

    private Context getContext() {
        return this.appContext;
    }

    private Messenger getReplyMessenger() {
        return replyMessenger;
    }

    private BeaconManager getBeaconManager() {
        return beaconManager;
    }

    private void setRegions(Collection<ABFBeaconRegion> regions) {
        this.regions = regions;
    }

    private Collection<ABFBeaconRegion> getRegions() {
        return regions;
    }

    private int getBackgroundState() {
        return backgroundState;
    }

    private void setBackgroundState(int backgroundState) {
        this.backgroundState = backgroundState;
    }

    private Timer getTimer() {
        return timer;
    }

    private void setTimer(Timer timer) {
        this.timer = timer;
    }

    private RegionBootstrap getRegionBootstrap() {
        return regionBootstrap;
    }

    private void setRegionBootstrap(RegionBootstrap regionBootstrap) {
        this.regionBootstrap = regionBootstrap;
    }

    private ABFBeaconService getSelf() {
        return this.serviceRef;
    }

    private void stopForegroundForService() { this.stopForegroundIfNeeded(); }

    // staticメソッド

    public static void startBeaconService(final Context context) {
        // Starts the service only below Oreo; on Oreo and later this call does nothing.
        if (!AbfUtils.isOreoOrLater()) {
            Intent intent = new Intent(context, ABFBeaconService.class);
            context.startService(intent);
        }
    }

    public static void stopBeaconService(final Context context)
    {
        // Stops the service only on Oreo and later; below Oreo this call does nothing.
        if (AbfUtils.isOreoOrLater()) {
            Intent intent = new Intent(context, ABFBeaconService.class);
            context.stopService(intent);
        }
    }
}
