/*
 * Keeps a list of up to 20 beacon regions, binds to ABFBeaconService and talks to it through
 * Messengers. When the connection arrives it sends a registration message carrying the client
 * Messenger, then a copy of the region list, then reports ready to the scan-state listener.
 * Messages coming back from the service go through IncomingHandler into enterRegion and
 * exitRegion, which track each region's entered flag, ask the service to start or stop ranging,
 * and notify the RegionListener. The region list, the bound flag and serviceMessenger are shared
 * by all of these paths. setRegions must fill the list before start binds, because the list is
 * sent only on connection or when updateListener re-sends it.
 */
package com.talbeza.android.abfsdk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class BeaconRegionManager {

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the manager, and that thread must have a Looper. The codes handled are 0 for enter,
     * 1 for exit, 2 for a determined state and 3 for ranged beacons; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AbfLog.info("HANDLE_MESSAGE_DID_ENTER_REGION");
                    enterRegion((BeaconRegionAdapter)msg.obj);
                    break;
                case 1:
                    AbfLog.info("HANDLE_MESSAGE_DID_EXIT_REGION");
                    exitRegion((BeaconRegionAdapter)msg.obj);
                    break;
                case 3:
                    AbfLog.info("HANDLE_MESSAGE_DID_RANGE_BEACONS_IN_REGION");
                    // The ranged region is passed straight through from msg.obj, with no
                    // findRegion lookup against the local list.
                    if (regionListener != null) {
                        regionListener.onBeaconsRanged((ABFBeaconRegion)msg.obj);
                    }
                    break;
                // A determined state reuses the enter and exit paths. Because those paths check
                // the entered flag, a repeated "inside" report for a region that is already
                // entered does nothing. An arg1 other than 0 or 1 is ignored.
                case 2:
                    AbfLog.info("HANDLE_MESSAGE_DID_DETERMINE_STATE_FOR_REGION");
                    // arg1: 1 = inside, 0 = outside
                    switch(msg.arg1) {
                        case 1:
                            enterRegion((BeaconRegionAdapter)msg.obj);
                            break;
                        case 0:
                            exitRegion((BeaconRegionAdapter)msg.obj);
                            break;
                    }
                    break;
                default:
                    // pass
            }
        }
    }

    /**
     * On disconnect only the messenger is cleared and bound stays true. Until stop or destroy
     * unbinds, start just reports ready and updateListener sends nothing.
     */
    private class BeaconServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            registerRegions();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    }

    private Context context;
    /**
     * Lazily created shared instance; the constructor is also public, so separate instances can
     * exist alongside it.
     */
    private static BeaconRegionManager instance;
    private Collection<ABFBeaconRegion> regions;
    private boolean bound;

    private RegionListener regionListener;
    private Handler handler;
    private Messenger clientMessenger;
    private Messenger serviceMessenger;
    private ServiceConnection serviceConnection;
    private ScanStateListener stateListener;

    /**
     * Keeps the Context from the first call; the contexts passed in later calls are ignored.
     */
    public static BeaconRegionManager getInstance(Context context){
        if(instance == null) {
            instance = new BeaconRegionManager(context);
        }
        return instance;
    }

    public BeaconRegionManager(Context context) {
        this.context = context;
        regions = new ArrayList<ABFBeaconRegion>();
        // The handler is created here, so the thread that constructs the manager decides where the
        // service's replies are handled.
        handler = new IncomingHandler();
        clientMessenger = new Messenger(handler);
    }

    /**
     * When the device status includes Bluetooth-off and the restart-required preference is false,
     * this reports unavailable and returns without binding. Otherwise it binds once; onReady then
     * comes later from registerRegions, not from this call. When already bound, onReady fires
     * immediately.
     */
    public void start(ScanStateListener listener) {
        AbfLog.verbose("");

        stateListener = listener;
        // 設定状態チェック
        if (ABFSDK.getInstance(context).getDeviceSettingStatus()
                .contains(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_BLUETOOTH_OFF)
            && !PrefsStore.getPrefBoolean(context, "ABF_FlagRestartRequired", false)) {
            if (stateListener != null) {
                stateListener.onUnavailable();
            }
            return;
        }
        if (!bound) {
            // service 開始
            Intent intent = new Intent(context, ABFBeaconService.class);
            serviceConnection = new BeaconServiceConnection();
            context.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE);
            // Set right after bindService without checking its result. serviceMessenger stays null
            // until onServiceConnected runs.
            bound = true;
        } else {
            if (stateListener != null) {
                stateListener.onReady();
            }
        }
    }

    /**
     * When bound and connected, this re-sends the registration and the regions and then fires
     * onReady. When bound but not yet connected, nothing is sent here, because the pending
     * connection will register. When not bound, it falls back to start.
     */
    public void updateListener(ScanStateListener listener) {
        AbfLog.verbose("");

        stateListener = listener;
        // 既にstart・bindおえ送り済
        if(bound){
            if (serviceMessenger != null) {
                registerRegions();
            }
        } else {
            // まだ呼ばれていなかったら改めてstartする
            start(listener);
        }
    }

    public void setRegionListener(RegionListener listener) {
        regionListener = listener;
    }

    /**
     * Clears the list first, so an empty map part-way through returns false and leaves only the
     * earlier entries. A missing or non-numeric major or minor makes Integer.valueOf throw
     * NumberFormatException, which leaves the value null. For example, {"UUID":u,
     * "identifierUUID":"a", "major":"10"} gives major 10 and minor null. Entries past 20, or
     * entries whose construction fails, are skipped, yet the method still returns true.
     */
    public boolean setRegions(List<Map<String, String>> regions) {
        AbfLog.verbose("");

        this.regions.clear();
        for (Map<String, String> param : regions) {
            if (param.size() <= 0) {
                AbfLog.error("uuid object is invalid");
                return false;
            }
            // UUIDを取得
            String UUID = param.get("UUID");
            // identifierを取得
            String identifier = param.get("identifierUUID");

            Integer major = null;
            try {
                major = Integer.valueOf(param.get("major"));
            } catch (NumberFormatException nfe) {
                // pass
            }
            Integer minor = null;
            try {
                minor = Integer.valueOf(param.get("minor"));
            } catch (NumberFormatException nfe) {
                // pass
            }
            ABFBeaconRegion region = addRegion(UUID, identifier, major, minor);
            if (region != null) {
                AbfLog.debug("registered region : uuid=[%s], major=[%d], minor=[%d], identifier=[%s]",
                        UUID, major, minor, identifier);
            }
        }

        return true;
    }

    /**
     * Passes code 4 to stopInternal; when not bound, this code skips stopping the service
     * directly.
     */
    public void destroy() {
        AbfLog.verbose("");

        stopInternal(4);
    }

    /**
     * Passes code 3; when not bound, this also stops ABFBeaconService through its static helper.
     */
    public void stop() {
        AbfLog.verbose("");

        stopInternal(3);
    }

    public boolean reset(List<Map<String, String>> regions) {
        AbfLog.verbose("");

        stop();
        if (!setRegions(regions)) {
            return false;
        }
        // Passing null replaces any earlier ScanStateListener, so no ready or unavailable callback
        // follows a reset.
        start(null);
        return true;
    }

    /**
     * Builds a new list of plain info objects, so callers cannot change the managed regions
     * through it.
     */
    public List<ABFBeaconRegionInfo> getRegionInfos() {
        ArrayList<ABFBeaconRegionInfo> infos = new ArrayList<ABFBeaconRegionInfo>();

        for (ABFBeaconRegion region : regions) {
            infos.add(toRegionInfo(region));
        }

        return infos;
    }

    /**
     * Stored in preferences first, so the value is kept even while not connected. It is forwarded
     * as message 7 in arg1 only when connected. The three setters below follow the same pattern
     * with codes 8, 9 and 10.
     */
    public void setForegroundScanPeriod(int scanPeriod) {
        PrefsStore.putPrefInt(context, "ABF_ForegroundScanPeriod", scanPeriod);
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 7);
                msg.arg1 = scanPeriod;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                AbfLog.error("message send error", e);
            }
        }
    }

    public void setForegroundBetweenScanPeriod(int betweenScanPeriod) {
        PrefsStore.putPrefInt(context, "ABF_ForegroundBetweenScanPeriod", betweenScanPeriod);
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 8);
                msg.arg1 = betweenScanPeriod;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                AbfLog.error("message send error", e);
            }
        }
    }

    public void setBackgroundScanPeriod(int scanPeriod) {
        PrefsStore.putPrefInt(context, "ABF_BackgroundScanPeriod", scanPeriod);
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 9);
                msg.arg1 = scanPeriod;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                AbfLog.error("message send error", e);
            }
        }
    }

    public void setBackgroundBetweenScanPeriod(int betweenScanPeriod) {
        PrefsStore.putPrefInt(context, "ABF_BackgroundBetweenScanPeriod", betweenScanPeriod);
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 10);
                msg.arg1 = betweenScanPeriod;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                AbfLog.error("message send error", e);
            }
        }
    }

    /**
     * Null stands for an unset major or minor and matches only another null; for example (null, 5)
     * gives false and (5, 5) gives true.
     */
    private boolean valuesMatch(Integer a, Integer b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    /**
     * A linear scan that returns the first region whose UUID, unique id, major and minor all match
     * the key, or null when none does.
     */
    private ABFBeaconRegion findRegion(BeaconRegionAdapter regionKey) {
        for (ABFBeaconRegion region : regions) {
            if (region.getProximityUuid().equals(regionKey.getProximityUuid())
                    && region.getUniqueId().equals(regionKey.getUniqueId())
                    && valuesMatch(region.getMajor(), regionKey.getMajor())
                    && valuesMatch(region.getMinor(), regionKey.getMinor())) {
                return region;
            }
        }

        return null;
    }

    private ABFBeaconRegion addRegion(String proximityUuid, String uniqueId, Integer major, Integer minor) {
        // Caps the list at 20, so the 21st call returns null without adding anything.
        if (regions.size() >= 20) return null;
        try {
            ABFBeaconRegion region = new ABFBeaconRegion(context, uniqueId, proximityUuid, major, minor);
            region.initStatus();
            region.setRangingEnabled(true);
            regions.add(region);
            return region;
        } catch (RuntimeException e) {
            AbfLog.error(e.toString(), e);
            return null;
        }
    }

    private ABFBeaconRegionInfo toRegionInfo(ABFBeaconRegion region) {
        ABFBeaconRegionInfo param = new ABFBeaconRegionInfo();
        param.UUID = region.getProximityUuid();
        param.major = region.getMajor();
        param.minor =  region.getMinor();
        param.identifier = region.getUniqueId();

        return param;
    }

    /**
     * Ignores keys not in the list and regions that are already entered, so duplicate enter events
     * notify the listener only once.
     */
    private void enterRegion(BeaconRegionAdapter regionKey) {
        // region に一致するリージョンが見つからなかった
        ABFBeaconRegion region = findRegion(regionKey);
        if (region == null) {
            return;
        }
        // すでに enter 済みのリージョンの場合
        if (region.hasEntered()) {
            return;
        }

        // 近接通知開始
        if (region.rangingEnabled()) {
            try{
                // Message 5 asks the service to start ranging for this region. The entered flag is
                // set afterwards, before the listener runs, so the listener sees the region as
                // entered.
                Message msg = Message.obtain(null, 5);
                msg.obj = region;
                serviceMessenger.send(msg);
            }catch(RemoteException e){
                AbfLog.error("message send error", e);
            }
        }
        region.setEntered(true);
        if (regionListener != null) {
            regionListener.onRegionEntered(region);
        }
    }

    /**
     * Mirrors enterRegion. It ignores unknown regions and regions that are not entered, sends
     * message 6 to stop ranging, clears the flag, then notifies the listener.
     */
    private void exitRegion(BeaconRegionAdapter regionKey) {
        // region に一致するリージョンが見つからなかった
        ABFBeaconRegion region = findRegion(regionKey);
        if (region == null) {
            return;
        }
        // まだ enter_region されていない
        if (!region.hasEntered()) {
            return;
        }

        // 近接通知停止
        if (region.rangingEnabled()) {
            try {
                Message msg = Message.obtain(null, 6);
                msg.obj = region;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                AbfLog.error("message send error", e);
            }
        }
        region.setEntered(false);
        if (regionListener != null) {
            regionListener.onRegionExited(region);
        }
    }

    private void registerRegions(){
        //初期化
        try {
            // Code 0 carries replyTo so the service can send its enter, exit and ranging messages
            // back to IncomingHandler. It is sent before the region list.
            Message msg = Message.obtain(null, 0);
            msg.replyTo = clientMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AbfLog.error("message send error", e);
        }
        // リージョンを通知
        try {
            // A separate copy is sent, so a later clear or setRegions on this.regions does not
            // change the list the service received.
            ArrayList<ABFBeaconRegion> cpy = new ArrayList<ABFBeaconRegion>();
            for (ABFBeaconRegion region : regions) {
                cpy.add(region);
            }
            Message msg = Message.obtain(null, 2);
            msg.obj = cpy;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AbfLog.error("message send error", e);
        }
        // Fires even when either send above failed, because each failure is only logged.
        if (stateListener != null) {
            stateListener.onReady();
        }
    }

    /**
     * First clears every entered flag and fires onRegionExited locally, without sending the
     * stop-ranging message. When bound and connected, it sends the given code and then code 1
     * before unbinding. At the end it empties the list, so setRegions must run again before the
     * next start.
     */
    private void stopInternal(int message) {
        AbfLog.verbose("");

        // リージョンに滞在していたらexitRegionさせる
        for (ABFBeaconRegion region : regions) {
            if (region.hasEntered()) {
                region.setEntered(false);
                if (regionListener != null) {
                    regionListener.onRegionExited(region);
                }
            }
        }

        if (bound) {
            if(serviceMessenger != null){
                // 終了
                try{
                    Message msg = Message.obtain(null, message);
                    serviceMessenger.send(msg);
                    msg = Message.obtain(null, 1);
                    serviceMessenger.send(msg);
                }catch(RemoteException e){
                    AbfLog.error("message send error", e);
                }
            }
            context.unbindService(serviceConnection);
            serviceConnection = null;
            bound = false;
        } else {
            if (message != 4) {
                ABFBeaconService.stopBeaconService(context);
            }
        }

        regions.clear();
    }

    /**
     * Callbacks delivered on the handler's thread for region entry, exit and ranged beacons.
     */
    public interface RegionListener {
        void onRegionEntered(ABFBeaconRegion region);

        void onRegionExited(ABFBeaconRegion region);

        void onBeaconsRanged(ABFBeaconRegion region);
    }

    /**
     * onReady follows a successful registration or a start while already bound; onUnavailable
     * means start found Bluetooth off.
     */
    public interface ScanStateListener {
        void onReady();

        void onUnavailable();
    }
}
