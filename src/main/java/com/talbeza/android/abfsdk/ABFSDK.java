/*
 * Central SDK object that runs beacon and circular-region monitoring, either against a content
 * server or, in stand-alone mode, against beacon regions the app supplies. The public start
 * methods log in, fetch the beacon UUID list and then the location list, and store the monitoring
 * status and mode in preferences. notifyApplicationOnCreate uses those stored values to resume
 * after a restart. Region and ranging events pass through checkLoginStatus into campaign and
 * contents requests. Their results become local notifications or didReceiveContents calls on the
 * listener. Server errors go through toMonitoringStatus and updateMonitoringStatus, which stop the
 * managers and log out.
 */
package com.talbeza.android.abfsdk;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABFSDK {
    /**
     * Stored under KEY_MONITORING_STATUS by setMonitoringStatus. Only MONITORING counts as active:
     * the start methods refuse to run while it is set, and updateMonitoringStatus ignores every
     * change unless the current value is MONITORING. A null field, meaning nothing is stored yet,
     * is reported as NOT_STARTED by refreshMonitoringStatus.
     */
    public enum ABFMonitoringStatus {
        // 未開始
        ABF_MONITORING_STATUS_NOT_STARTED("Not Started"),
        // モニタリング中
        ABF_MONITORING_STATUS_MONITORING("Monitoring"),
        // アカウント期限切れ
        ABF_MONITORING_STATUS_ACCOUNT_EXPIRED("Account Expired"),
        // アカウント不正
        ABF_MONITORING_STATUS_ACCOUNT_INVALID("Account Invalid"),
        // プロバイダーID不正
        ABF_MONITORING_STATUS_PROVIDER_ID_INVALID("ProviderID invalid"),
        // ログイン状態不正
        ABF_MONITORING_STATUS_LOGIN_STATUS_INVALID("Login status invalid"),
        // パーミッションエラー
        ABF_MONITORING_STATUS_PERMISSION_ERROR("Permission Error"),
        // その他のエラー
        ABF_MONITORING_STATUS_GENETIC_ERROR("Generic Error");

        /**
         * Label returned by getDescription and written into log lines. It is public and not final,
         * so its value is whatever was last assigned.
         */
        public String mDescription;

        ABFMonitoringStatus(String description) {
            this.mDescription = description;
        }

        /**
         * 識別子の説明を返します。
         * @param status {@link ABFMonitoringStatus}
         * @return 引数で渡した{@link ABFMonitoringStatus}の出力向け説明
         */
        static public String getDescription(ABFMonitoringStatus status) {
            // Reads the field directly, so passing null throws NullPointerException. Callers in
            // this class either check for null first or pass only MONITORING.
            return status.mDescription;
        }
    }

    /**
     * SERVER is stored after a login-based start succeeds, STAND_ALONE after
     * startMonitoringWithBeaconRegions succeeds, and INVALID when stopMonitoring finishes.
     * getMonitoringMode also reports a missing stored value as INVALID, while the ranging callback
     * simply ignores beacons when the field is null.
     */
    public enum ABFMonitoringMode {
        ABF_MONITORING_MODE_SERVER("Server Mode"),
        ABF_MONITORING_MODE_STAND_ALONE("Stand Alone Mode"),
        ABF_MONITORING_MODE_INVALID("Mode Invalid");

        public String mDescription;

        ABFMonitoringMode(String description) {
            this.mDescription = description;
        }

        /**
         * モードの説明を返します。
         * @param mode {@link ABFMonitoringMode}
         * @return 引数で渡した{@link ABFMonitoringMode}の出力向け説明
         */
        static public String getDescription(ABFMonitoringMode mode) {
            return mode.mDescription;
        }
    }

    /**
     * Preference keys. The group id, access token and expiry are written and read through
     * PrefsStore's encrypted accessors. Status and mode use the object accessors, the restart flag
     * uses the boolean accessor, and the notification settings use the string and int accessors.
     */
    private static final String KEY_GROUP_ID = "ABF_GroupId";
    private static final String KEY_ACCESS_TOKEN = "ABF_AccessToken";
    private static final String KEY_EXPIRES_AT = "ABF_ExpiresAt";
    private static final String KEY_MONITORING_STATUS = "ABF_MonitoringStatus";
    private static final String KEY_MONITORING_MODE = "ABF_MonitoringMode";
    /**
     * Set to true by resumeMonitoring when fine location permission is missing, and cleared only
     * by stopMonitoring. While it is true, getMonitoringStatus returns PERMISSION_ERROR whatever
     * status is stored. restartMonitoring does not clear it.
     */
    private static final String KEY_FLAG_RESTART_REQUIRED = "ABF_FlagRestartRequired";

    // フォアグラウンド通知に関する設定項目の名前(Prefs保存)
    private static final String KEY_FOREGROUND_NOTIFICATION_TITLE = "ABF_ForegroundNotificationTitle";
    private static final String KEY_FOREGROUND_NOTIFICATION_CONTENT = "ABF_ForegroundNotificationContent";
    private static final String KEY_FOREGROUND_NOTIFICATION_NOT_STARTED_CONTENT = "ABF_ForegroundNotificationNotStartedContent";
    private static final String KEY_FOREGROUND_NOTIFICATION_ICON_RES_ID = "ABF_ForegroundNotificationIconResId";

    // フォアグラウンド通知のChannelに関する設定項目の名前(Prefs保存)
    private static final String KEY_FOREGROUND_NOTIFICATION_CHANNEL_ID = "ABF_ForegroundNotificationChannelId";
    /**
     * setForegroundNotification compares the stored channel id with the new one, so it can delete
     * the old channel before saving the new id and name.
     */
    private static final String KEY_FOREGROUND_NOTIFICATION_CHANNEL_NAME = "ABF_ForegroundNotificationChannelName";

    /**
     * Field names and range operators used to parse server responses and build search queries.
     * KEY_GTE and KEY_LTE are the lower and upper bounds of the range form of
     * searchCustomItemsByModuleId, and KEY_ID is the server's object id for contents items, user
     * info and tables.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_ITEM_NAME = "itemName";
    private static final String KEY_LTE = "$lte";
    private static final String KEY_GTE = "$gte";
    private static final String KEY_TABLE_ID = "tableId";

    /**
     * Created lazily by getInstance. The Context passed on that first call is the one every later
     * call uses, because later calls return this instance unchanged.
     */
    public static ABFSDK sInstance;
    /**
     * Application callback target. Every use checks it for null first, so events raised while it
     * is unset are dropped and are not replayed later.
     */
    public ABFSDKListener mListener;
    /**
     * Set by notifyApplicationOnCreate before resumeMonitoring runs, so a lost location permission
     * found during the resume can be reported to it.
     */
    public ABFApplicationOnCreateListener mApplicationListener;
    /**
     * Holds the beacon UUID list. The start paths and resumeMonitoring create it, every start
     * failure sets it back to null, and clearUuidListManager drops it. While it is null,
     * refreshMonitoredRegions returns early.
     */
    public BeaconUuidMonitor mBeaconUuidMonitor;
    /**
     * Supplies the circular regions and the item id for an entered region. While it is null, the
     * region campaign and contents requests answer INVALID_STATUS, and refreshMonitoredRegions
     * skips the location refresh.
     */
    public CampaignLocationStore mCampaignLocationStore;
    /**
     * Per-beacon cache of requesting, registered and not-registered marks, saved to preferences.
     * The beacon region listener uses this field with no null check, so it must exist before
     * scanning reports events. getOrCreateDetectedBeaconCache creates it on demand for the request
     * callbacks.
     */
    public RangedBeaconStore mRangedBeaconStore;
    /**
     * In-memory copy of the stored status. It is assigned only through setMonitoringStatus and
     * loadMonitoringStatus, so it always matches preferences after a write.
     */
    public ABFMonitoringStatus mMonitoringStatus;
    /**
     * Assigned only through setMonitoringMode and loadMonitoringMode, so it matches the stored
     * mode after each write.
     */
    public ABFMonitoringMode mMonitoringMode;
    /**
     * Current login strategy. The start method or resumeMonitoring chooses it from the stored
     * account type. It is set to null when a login fails and after some remote logouts. Several
     * methods call it without a null check once checkLoginStatus has passed.
     */
    public ABFLogin mLogin;
    public Context mContext;
    /**
     * Gives RequestManager the group id and session key. Both values are read fresh from encrypted
     * preferences on each call, so a key stored by setSessionKey is used by the next request.
     */
    public RequestManager.SessionProvider mSessionProvider;
    /**
     * Beacons already reported as low battery or normal battery. A beacon sits in at most one of
     * the two lists. A report is sent only when a beacon is added to a list it was not yet in.
     */
    public ArrayList<BeaconIdentity> mLowBatteryBeacons;
    public ArrayList<BeaconIdentity> mNormalBatteryBeacons;
    public ABFSDKSettings mSettings;
    /**
     * Runs PeriodicCheckTask. The timer is created and scheduled in the constructor and is not
     * cancelled anywhere in this class.
     */
    public Timer mPeriodicCheckTimer;

    /**
     * success is also called when the beacon scanner reports it is unavailable, so the flags in
     * the status are the way to learn whether Bluetooth or location is off.
     */
    public interface ABFStartMonitoringListener {
        void success(ABFDeviceSettingStatus status);
        void failure(ABFError error);
    }

    /**
     * Used by changePassword. success follows only after the new session key and expiry have been
     * stored.
     */
    public interface ABFChangePasswordListener {
        void success();
        void failure(ABFError error);
    }

    /**
     * Used by getAccountUserInfo. success always receives an info object, with missing fields
     * filled by empty defaults.
     */
    public interface ABFGetAccountInfoListener {
        void success(ABFAccountUserInfo abfAccountUserInfo);
        void failure(ABFError error);
    }

    /**
     * Called when stopMonitoring has finished. It is called at once when monitoring was not
     * running.
     */
    public interface ABFStopMonitoringListener {
        void completionHandler();
    }

    public interface ABFNotificationParameterListener {
        /**
         * プッシュ通知で使用するパラメータを設定する。
         * @param notificationTitle プッシュ通知に表示するタイトル
         * @param iconResID プッシュ通知に表示するアイコンのリソースID
         * @param notificationSound プッシュ通知の着信音
         * @param notificationVibrate バイブ着信のデータ
         * @param notificationLights LED着信のデータ
         * @param launchClassName 起動するクラス名
         */
        void setNotificationParameter(String notificationTitle, int iconResID, String notificationSound,
                                      long[] notificationVibrate, int[] notificationLights,
                                      String launchClassName);
    }

    /**
     * Held in mApplicationListener. It is called only by resumeMonitoring, with the LOCATION_OFF
     * flag when fine location permission is missing.
     */
    public interface ABFApplicationOnCreateListener {
        /**
         * 停止しているモニタリングが再開する際に権限のエラーなどモニタリングが正常に再開されない場合に通知される。
         * @param flag 正常に再開されるために解消しなければならないフラグ
         */
        void onLossPermission(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags flag);
    }

    /**
     * Used by setAccountUserInfo. success means the server accepted the PUT of the user fields.
     */
    public interface ABFCreatePseudoUserListener {
        void success();
        void failure(ABFError error);
    }

    /**
     * 画像取得時に利用されるリスナー
     */
    public interface ABFGetImageListener {
        void success(Bitmap bitmap);
        void failure(ABFError error);
    }

    /**
     * カスタムユーザーデータ投稿時に利用されるリスナー
     */
    public interface ABFPostCustomUserDataListener {
        void success();
        void failure(ABFError error);
    }

    /**
     * カスタムテーブルリスト取得時に利用されるリスナー
     */
    public interface ABFGetCustomTableListListener {
        void success(List<ABFCustomTable> tableList);
        void failure(ABFError error);
    }

    /**
     * カスタムアイテムリスト取得時に利用されるリスナー
     */
    public interface ABFGetCustomItemListListener {
        void success(List<ABFCustomItem> itemList);
        void failure(ABFError error);
    }

    /**
     * カスタムアイテム詳細取得時に利用されるリスナー
     */
    public interface ABFGetCustomItemDetailListener {
        void success(List<ABFCustomItemDetail> itemDetailList);
        void failure(ABFError error);
    }

    /**
     * checkLoginStatus後にログイン状態を返す
     */
    public interface LoginCheckCallback {
        void onLoginChecked(ABFError error);
    }

    /**
     * Generic single-argument callback. The start helpers use it with an ABFError input, where
     * null means success, and a Void result.
     */
    public interface ResultCallback2<T1, R> {
        R onResult(T1 input);
    }

    /**
     * キャンペーン取得結果を返す
     */
    public interface BeaconCampaignCallback {
        /**
         * Receives null when a campaign response could not be parsed. Both fetch methods treat
         * null like NOT_FOUND and still request contents.
         */
        void onError(ABFError error);

        /**
         * requestId is the id the server returned. fetchCampaignsForBeacon uses it for the
         * contents request that follows.
         */
        void onCampaigns(List<ContentsInfo> campaigns, String requestId);
    }

    /**
     * コンテンツ取得結果を返す
     */
    public interface ContentsCallback {
        /**
         * Receives null when a contents response could not be parsed. That becomes an onResult
         * with null contents when campaigns are present, and an onResult with null campaigns and
         * contents otherwise.
         */
        void onError(ABFError error);

        /**
         * groupName is filled only on the beacon path, from requestBeacon in the response. The
         * region path passes null.
         */
        void onContents(List<ABFContentsItem> contents, String requestId, String groupName);
    }

    /**
     * キャンペーンとコンテンツの取得結果を返す
     */
    public interface CampaignCallback {
        /**
         * Called only when the campaign request failed with a code other than NOT_FOUND, or when
         * both the campaign and the contents requests failed.
         */
        void onError(ABFError error);

        /**
         * campaigns is null when the campaign request found nothing or could not be parsed.
         * contents is null when the contents request failed. Both may be non-null lists with no
         * entries.
         */
        void onResult(List<ContentsInfo> campaigns, List<ABFContentsItem> contents, String requestId, String groupName);
    }

    /**
     * Identity used by the battery lists. The add methods compare uuid with String.equals and
     * major and minor by int value, not with equals on this class.
     */
    public class BeaconIdentity {
        public String uuid;
        public Integer major;
        public Integer minor;

        public BeaconIdentity(String uuid, Integer major, Integer minor) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }
    }

    /**
     * Runs every 5 seconds on the Timer's own thread. mWasActive remembers the last result of
     * AbfUtils.isDisabled, so refreshMonitoredRegions runs only on a tick where that result
     * changes to true, and only while monitoring in server mode. For example, the results false,
     * true, true, false, true trigger two refreshes.
     */
    public class PeriodicCheckTask extends TimerTask {
        public boolean mWasActive;

        private PeriodicCheckTask() {
        }

        @Override
        public void run() {
            // 状態が切り替わった時だけ監視リージョンを更新する
            if (AbfUtils.isDisabled(mContext)) {
                if (!mWasActive) {
                    mWasActive = true;

                    if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING &&
                            mMonitoringMode == ABFMonitoringMode.ABF_MONITORING_MODE_SERVER) {
                        refreshMonitoredRegions();
                    }
                }
            } else if (mWasActive) {
                mWasActive = false;
            }
        }
    }

    /**
     * Starts the beacon service and the lifecycle tracker, restores status and mode from
     * preferences, starts the 5-second check timer, and installs the beacon and circular region
     * listeners. It does not resume scanning. notifyApplicationOnCreate does that through
     * resumeMonitoring.
     */
    public ABFSDK(Context context) {
        mContext = context;

        // Started on every construction, before any status is loaded, so the service runs even
        // when monitoring has never been started.
        ABFBeaconService.startBeaconService(mContext);

        ActivityLifecycleTracker.getInstance(mContext);

        // SessionProviderの作成
        mSessionProvider = new RequestManager.SessionProvider() {
            // Each getter reads encrypted preferences on every call, with no caching. Values
            // written later to these keys take effect on the next request made with this provider.
            @Override
            public String getGroupID() {
                return PrefsStore.getEncryptedString(mContext, KEY_GROUP_ID);
            }

            @Override
            public String getSessionKey() {
                return PrefsStore.getEncryptedString(mContext, KEY_ACCESS_TOKEN);
            }
        };

        mLowBatteryBeacons = new ArrayList<BeaconIdentity>();
        mNormalBatteryBeacons = new ArrayList<BeaconIdentity>();

        // Shared settings object. It is read later for the ranging restriction and, through
        // getInstance, for access-log and GPS options.
        mSettings = ABFSDKSettings.getInstance(mContext);

        // モニタリング状態の読み込み
        loadMonitoringStatus();
        // モニタリングモードの読み込み
        loadMonitoringMode();

        // Delay and period are both 5000 ms, so the first region check runs 5 seconds after
        // construction.
        mPeriodicCheckTimer = new Timer();
        mPeriodicCheckTimer.schedule(new PeriodicCheckTask(), 5000L, 5000L);

        // Entered and exited regions are added to or removed from mRangedBeaconStore and saved
        // before the app listener is told. These callbacks use mRangedBeaconStore without a null
        // check, so a start path or resumeMonitoring must have created it before scanning reports
        // events.
        BeaconRegionManager.getInstance(mContext).setRegionListener(new BeaconRegionManager.RegionListener() {
            @Override
            public void onRegionEntered(ABFBeaconRegion region) {
                AbfLog.debug("region = [%s]", region.getAltRegion().toString());

                mRangedBeaconStore.addRegion(region);
                mRangedBeaconStore.saveToPrefs(mContext);
                if (mListener != null) {
                    mListener.didEnterBeaconRegion(region);
                }
            }

            @Override
            public void onRegionExited(ABFBeaconRegion region) {
                AbfLog.debug("region = [%s]", region.getAltRegion().toString());

                mRangedBeaconStore.removeRegion(region);
                mRangedBeaconStore.saveToPrefs(mContext);
                if (mListener != null) {
                    mListener.didExitBeaconRegion(region);
                }
            }

            @Override
            public void onBeaconsRanged(ABFBeaconRegion region) {
                AbfLog.debug("region=[%s], monitoringMode=[%s]", region.getAltRegion().toString(), mMonitoringMode);

                // A null mode means nothing was stored. The ranged beacons are then ignored and no
                // listener call happens.
                if (mMonitoringMode == null) {
                    return;
                }

                Collection<Beacon> beacons = region.getBeacons();
                // Server mode classifies each beacon, which requests contents for unknown ones,
                // and queues registered beacons for the access log. Stand-alone mode only saves
                // the cache. INVALID and any other mode return without telling the listener.
                switch (mMonitoringMode) {
                    case ABF_MONITORING_MODE_SERVER: {
                        // When this setting is on, only beacons the server has already marked
                        // registered reach didRangeBeacons. Beacons still being requested or just
                        // seen are held back on this pass. For example, ranging [A registered, B
                        // new] passes only [A].
                        boolean restrictToRegistered = mSettings.isRestrictRangingRegisteredBeaconsOnly();
                        ArrayList<Beacon> beaconList = new ArrayList<Beacon>();
                        classifyBeacons(beacons, region, beaconList);

                        // Only registered beacons are queued for upload here. A new beacon is
                        // logged later, when its contents request answers.
                        BeaconLogUploader.getInstance(mContext).addPendingBeacons(beaconList);
                        if (restrictToRegistered) {
                            // 登録済みのビーコンのみを通知する
                            beacons = beaconList;
                        }
                        break;
                    }

                    case ABF_MONITORING_MODE_STAND_ALONE:
                        // In stand-alone mode no server request is made. The current cache is only
                        // saved so it survives a restart.
                        mRangedBeaconStore.saveToPrefs(mContext);
                        break;

                    default:
                        return;
                }

                // Nothing is reported for an empty result, which includes a restricted list with
                // no registered beacon in it.
                if (beacons.size() > 0 && mListener != null) {
                    mListener.didRangeBeacons(beacons, region);
                }
            }
        });

        // On entry, a login check gates a campaign-then-contents request for the region.
        // didEnterCircularRegion is called right after the check is started, without waiting for
        // the network results. Exits are passed straight to the listener.
        CircularRegionMonitor.getInstance(mContext).setListener(new CircularRegionMonitor.RegionListener() {
            @Override
            public void onRegionEntered(final ABFCircularRegion region) {
                // For a LOGGED_IN login the callback runs synchronously here. For an expired
                // session it runs after the re-login.
                checkLoginStatus(new LoginCheckCallback() {
                    @Override
                    public void onLoginChecked(ABFError error) {
                        if (error != null) {
                            AbfLog.error("%s", error.getErrorCode().name());
                            return;
                        }

                        // ログイン状態であれば、キャンペーンを取得→コンテンツを取得する
                        fetchCampaignsForRegion(region, new CampaignCallback() {

                            @Override
                            public void onError(ABFError error) {
                                // NOT_FOUND and INVALID_ACCESS_TOKEN end monitoring through
                                // updateMonitoringStatus. ACCOUNT_EXPIRED starts a re-login with
                                // no follow-up request, so this entry's campaigns are not fetched
                                // again. Other codes are only logged.
                                switch (error.getErrorCode()) {
                                    case ABF_ERROR_CODE_NOT_FOUND:
                                        AbfLog.error("404 NotFoundAccount");
                                        updateMonitoringStatus(toMonitoringStatus(error));
                                        break;

                                    case ABF_ERROR_CODE_INVALID_ACCESS_TOKEN:
                                        AbfLog.error("Invalid Access Token");
                                        updateMonitoringStatus(toMonitoringStatus(error));
                                        break;

                                    case ABF_ERROR_CODE_ACCOUNT_EXPIRED:
                                        // re-logging in
                                        AbfLog.debug("Account Expired");
                                        // A null callback means a failed re-login is handled only
                                        // inside reloginIfNeeded, by the status update there.
                                        reloginIfNeeded(null);
                                        break;

                                    default:
                                        AbfLog.warn("%s", error.getErrorCode().name());
                                        break;
                                }
                            }

                            @Override
                            public void onResult(List<ContentsInfo> campaigns, List<ABFContentsItem> contents, String requestId, String groupName) {
                                // キャンペーンの取得が失敗しても、コンテンツの取得に問題がなければここに入る
                                notifyCampaigns(campaigns, contents, null);

                                // groupName on this path comes from requestContentsForRegion,
                                // which always passes null, so this log line does not print.
                                if (groupName != null) {
                                    AbfLog.debug("ABF get campaign with GPS: groupName = " + groupName);
                                }
                                // notifyCampaigns may already have removed the items it notified,
                                // so this check sees only what is left. The group name passed to
                                // didReceiveContents is null here, unlike on the beacon path.
                                if (contents != null && contents.size() > 0 && mListener != null) {
                                    mListener.didReceiveContents(contents, ABFTriggerType.ABF_TRIGGER_TYPE_GPS, null, true, null);
                                }
                            }
                        });
                    }
                });

                if (mListener != null) {
                    mListener.didEnterCircularRegion(region);
                }
            }

            @Override
            public void onRegionExited(ABFCircularRegion region) {
                if (mListener != null) {
                    mListener.didExitCircularRegion(region);
                }
            }
        });
    }

    /**
     * Shows each campaign that has push text and passes LocalNotifier's check as a local
     * notification, stamped with the group name, and drops the contents items it matched from
     * contents so they are not delivered again through didReceiveContents. Used by both the
     * circular-region and the beacon campaign paths.
     */
    private void notifyCampaigns(List<ContentsInfo> campaigns, List<ABFContentsItem> contents, String groupName) {
        // A null or empty campaign list leaves contents untouched, so every item is delivered
        // through didReceiveContents.
        if (campaigns != null && campaigns.size() > 0) {
            // remove the ContentsItem carrying identical itemName
            ArrayList<ABFContentsItem> matchedContentsItems = new ArrayList<ABFContentsItem>();
            // A contents item belongs to a campaign when its campaignId equals the campaign's title
            // and its itemName appears among the campaign's item details. The title holds the
            // server's campaignId. The matched item's contentsId is copied onto the campaign so the
            // notification carries it. matchedContentsItems is reset for each campaign, so it holds
            // only that campaign's items.
            for (ContentsInfo campaignItem : campaigns) {
                // The parsers never set groupName, so this assignment is its only value. On the
                // region path it is always null.
                campaignItem.groupName = groupName;
                // The same list is reused for every campaign, so it must be cleared before each
                // campaign's matching starts.
                matchedContentsItems.clear();
                if (contents != null) {
                    for (ABFContentsItem contentsItem : contents) {
                        String itemName = contentsItem.itemName;
                        if (campaignItem.title.equals(contentsItem.campaignId)) {
                            ABFContentsItem matched = null;
                            for (ABFContentsItemDetail itemDetail : campaignItem.items) {
                                // A detail matches on itemName alone. The first matching detail
                                // ends the inner scan, and several details with the same name do
                                // not add the item twice.
                                if (itemDetail.itemName.equals(itemName)) {
                                    matched = contentsItem;
                                    break;
                                }
                            }
                            if (matched != null) {
                                // When several contents items match one campaign, the contentsId
                                // of the last one matched is kept. For example, matches x then y
                                // leave y's contentsId on the campaign.
                                campaignItem.contentsId = contentsItem.contentsId;
                                if (!matchedContentsItems.contains(matched)) {
                                    matchedContentsItems.add(matched);
                                }
                            }
                        }
                    }
                }

                // A campaign is shown as a local notification only when it has push text and
                // LocalNotifier accepts its pushTextId. The items this campaign matched are then
                // dropped from contents, so they are not delivered a second time through
                // didReceiveContents. Items of campaigns that did not notify stay. Example: campaign
                // A with item x notifies and contents is [A/x, B/y]; only B/y is delivered.
                if (campaignItem.description.length() > 0
                        && LocalNotifier.getInstance(mContext).shouldNotify(campaignItem.pushTextId)) {

                    // Reached only for a campaign with non-empty push text whose pushTextId
                    // LocalNotifier accepts. An empty description skips the notification and keeps
                    // that campaign's items in contents.
                    LocalNotifier.getInstance(mContext).pushNotification(campaignItem);

                    // remove the ContentsItem
                    if (matchedContentsItems.size() > 0) {
                        for (ABFContentsItem matched : matchedContentsItems) {
                            if (contents != null) {
                                // contents is changed in place. The caller's list is therefore
                                // shorter after this call, and both callers check its size only
                                // afterwards.
                                contents.remove(matched);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every mode change in this class goes through here, so the field and the stored copy always
     * agree and a restart sees the same mode.
     */
    private void setMonitoringMode(ABFMonitoringMode mode) {
        mMonitoringMode = mode;
        PrefsStore.putPrefObject(mContext, KEY_MONITORING_MODE, mode);
    }

    /**
     * Leaves the field null when nothing is stored. Callers check for null or rely on
     * getMonitoringMode's INVALID fallback.
     */
    private void loadMonitoringMode() {
        mMonitoringMode = PrefsStore.getPrefObject(mContext, KEY_MONITORING_MODE, ABFMonitoringMode.class);
    }

    /**
     * Writes both the field and the stored copy. It is used directly by the start paths and
     * stopMonitoring, and through updateMonitoringStatus for error-driven changes.
     */
    private void setMonitoringStatus(ABFMonitoringStatus status) {
        mMonitoringStatus = status;
        PrefsStore.putPrefObject(mContext, KEY_MONITORING_STATUS, status);
    }

    /**
     * Leaves the field null when nothing is stored. refreshMonitoringStatus reports that as
     * NOT_STARTED.
     */
    private void loadMonitoringStatus() {
        mMonitoringStatus = PrefsStore.getPrefObject(mContext, KEY_MONITORING_STATUS, ABFMonitoringStatus.class);
    }

    /**
     * Chooses the re-login by the stored account type. PSEUDO calls loginWithAccessKey and
     * PSEUDO_USER calls login on mLogin, which is cast to the matching class, so mLogin must be of
     * that class. Any other type, GROUP included, cannot re-login here: monitoring ends with
     * ACCOUNT_EXPIRED and the callback gets that error. A null callback is allowed.
     */
    private void reloginIfNeeded(final LoginCheckCallback callback) {
        ABFLogin.ABFAccountType accountType = ABFLogin.loadAccountType(mContext);
        if (accountType == ABFLogin.ABFAccountType.ABF_ACCOUNT_TYPE_PSEUDO) {
            ((PseudoLogin) mLogin).loginWithAccessKey(new ABFLogin.BiCallback<ABFError, String, Void>() {
                @Override
                public Void invoke(ABFError abfError, String accountID) {
                    if (abfError != null) {
                        AbfLog.error("Re-login failed");
                        // A network failure leaves monitoring running so a later event can try
                        // again. Every other failure is turned into a status that ends monitoring.
                        // The callback hears the error either way.
                        if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK) {
                            updateMonitoringStatus(toMonitoringStatus(abfError));
                        }
                        if (callback != null) {
                            callback.onLoginChecked(abfError);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoginChecked(null);
                        }
                    }
                    return null;
                }
            });
        } else if (accountType == ABFLogin.ABFAccountType.ABF_ACCOUNT_TYPE_PSEUDO_USER) {
            ((PseudoUserLogin) mLogin).login(new ABFLogin.BiCallback<ABFError, String, Void>() {
                @Override
                public Void invoke(ABFError abfError, String accountID) {
                    if (abfError != null) {
                        AbfLog.error("Re-login failed.");
                        if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK) {
                            updateMonitoringStatus(toMonitoringStatus(abfError));
                        }
                        if (callback != null) {
                            callback.onLoginChecked(abfError);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoginChecked(null);
                        }
                    }
                    return null;
                }
            });
        } else {
            // re-login is impossible
            AbfLog.warn("Account Expired.");
            // Only takes effect while the status is MONITORING, since updateMonitoringStatus
            // ignores other states. The callback still gets ACCOUNT_EXPIRED either way.
            updateMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_ACCOUNT_EXPIRED);
            if (callback != null) {
                callback.onLoginChecked(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_ACCOUNT_EXPIRED));
            }
        }
    }

    /**
     * ビーコンのUUIDリストと位置情報リストをサーバーから取得し直し、監視リージョンを更新する
     */
    private void refreshMonitoredRegions() {
        AbfLog.verbose("");

        // Both guards return quietly. Without a UUID monitor or a login object there is nothing to
        // refresh, for example in stand-alone mode or after monitoring stopped.
        BeaconUuidMonitor uuidMonitor = mBeaconUuidMonitor;
        if (uuidMonitor == null) {
            AbfLog.warn("Failed to update monitoring Beacon, UuidListManager is null");
            return;
        }
        ABFLogin login = mLogin;
        if (login == null) {
            AbfLog.warn("Invalid Login status");
            return;
        }

        // The location list is requested only from inside this callback after the UUID step
        // succeeds. A UUID error therefore skips the location refresh as well.
        uuidMonitor.fetchUuidListIfChanged(login.getGroupID(), mLogin.getAccessToken(mContext), new BeaconUuidMonitor.Callback<ABFError, List<Map<String, String>>, Void>() {
            @Override
            public Void onComplete(ABFError abfError, List<Map<String, String>> result) {
                if (abfError != null) {
                    AbfLog.warn("Failed to update UUID List. error = [%s]", abfError);
                    // Network and bad-request errors are only logged and monitoring continues.
                    // Every other error ends monitoring through updateMonitoringStatus.
                    if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                            abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                        updateMonitoringStatus(toMonitoringStatus(abfError));
                    }
                    return null;
                }

                // A null result leaves the current beacon regions in place. If reset returns
                // false, that is only logged, and the location refresh still runs.
                if (result != null && !BeaconRegionManager.getInstance(mContext).reset(result)) {
                    AbfLog.warn("Failed to update monitoring Beacon Region");
                }

                // The store is read again here because this callback runs later. If monitoring was
                // stopped in the meantime, the location step is skipped.
                if (mCampaignLocationStore == null) {
                    AbfLog.warn("Failed to update Location List, LocationListManager is null");
                    return null;
                }

                // UUIDリストを更新できたので位置情報リストを更新する
                mCampaignLocationStore.requestContentsLocations(mLogin.getGroupID(), mLogin.getAccessToken(mContext),
                        new CampaignLocationStore.ResponseCallback<ABFError, List<Map<String, String>>, Void>() {
                            @Override
                            public Void onResponse(ABFError abfError, List<Map<String, String>> result) {
                                if (abfError != null) {
                                    AbfLog.warn("Failed to update Location List. error = [%s]", abfError);
                                    if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                            abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                        updateMonitoringStatus(toMonitoringStatus(abfError));
                                    }
                                    return null;
                                }

                                // As with the beacons, a null result keeps the current circular
                                // regions. A rejected update is only logged.
                                if (result != null && !CircularRegionMonitor.getInstance(mContext).updateRegions(result)) {
                                    AbfLog.warn("Failed to update monitoring Location Region");
                                }

                                return null;
                            }
                        });

                return null;
            }
        });
    }

    /**
     * ログイン状態をチェックし、失敗した場合はログに出力する
     */
    private void verifyLoginStatus() {
        // An expired session is re-logged in as a side effect. Every failure is only logged, and
        // any status change happens inside the re-login.
        checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    AbfLog.error("checkLoginStatusWithCompletionHandler is failed. abfCode = [%s]", error.getErrorCode().name());
                }
            }
        });
    }

    /**
     * モニタリングを再開
     */
    private void resumeMonitoring() {
        // Restores monitoring after a process start from the stored mode and status. Server mode
        // first rebuilds the login object. Then, only for MONITORING, it restores the beacon
        // cache, restarts beacon and circular scanning from the lists already held locally without
        // a server request, reloads the pushed-item record, and restarts access-log detection.
        AbfLog.verbose("");

        // A MONITORING or ACCOUNT_EXPIRED status in server mode rebuilds mLogin from the stored
        // account type. An unknown type ends monitoring with GENETIC_ERROR, which takes effect
        // only when the status is MONITORING because updateMonitoringStatus ignores other states.
        // Stand-alone mode creates no login object.
        if (mMonitoringMode == ABFMonitoringMode.ABF_MONITORING_MODE_SERVER) {
            if ((mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) ||
                    (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_ACCOUNT_EXPIRED)) {
                // resume login
                ABFLogin.ABFAccountType accountType = ABFLogin.loadAccountType(mContext);
                ABFLogin login;
                // The account type chooses the login class that checkLoginStatus and
                // reloginIfNeeded later use. Its casts expect PseudoLogin for PSEUDO and
                // PseudoUserLogin for PSEUDO_USER, matching this mapping.
                switch (accountType) {
                    case ABF_ACCOUNT_TYPE_PSEUDO:
                        login = new PseudoLogin(mContext);
                        break;
                    case ABF_ACCOUNT_TYPE_PSEUDO_USER:
                        login = new PseudoUserLogin(mContext);
                        break;
                    case ABF_ACCOUNT_TYPE_GROUP:
                        login = new GroupLogin(mContext);
                        break;
                    default:
                        login = new UserLogout(mContext);
                        break;
                }
                mLogin = login;
                // UserLogout stands for no usable account. The resume stops here, so no scanner is
                // started.
                if (mLogin instanceof UserLogout) {
                    // failed to resume the monitoring mode
                    updateMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR);
                    return;
                }
            }
        }

        // ACCOUNT_EXPIRED gets its login object above but does not restart scanning here. Only
        // MONITORING brings the scanners back.
        if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            // Rebuilt from preferences, so beacons already classified before the restart are not
            // requested from the server again.
            mRangedBeaconStore = new RangedBeaconStore();
            mRangedBeaconStore.restoreFromPrefs(mContext);

            // A missing permission does not stop the resume. The restart flag is stored, which
            // turns getMonitoringStatus into PERMISSION_ERROR, and the app listener is told, but
            // the regions are still set and started below. checkSelfPermission returns 0,
            // PERMISSION_GRANTED, when the permission is held.
            if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                PrefsStore.putPrefBoolean(mContext, KEY_FLAG_RESTART_REQUIRED, true);

                if (mApplicationListener != null) {
                    mApplicationListener.onLossPermission(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_LOCATION_OFF);
                }
            }

            // load Beacon UUID List
            mBeaconUuidMonitor = new BeaconUuidMonitor(mContext);
            // setRegions receives the monitor's current list with no server request. Scanning
            // starts only when setRegions accepts the list, and a rejection is silent.
            if (BeaconRegionManager.getInstance(mContext).setRegions(mBeaconUuidMonitor.getUuidList())) {
                BeaconRegionManager.getInstance(mContext).start(new BeaconRegionManager.ScanStateListener() {
                    @Override
                    public void onReady() {
                        AbfLog.verbose("");
                    }

                    @Override
                    public void onUnavailable() {
                        AbfLog.verbose("");
                    }
                });
            }

            // Same pattern for circular regions: the store's current locations are added, and
            // monitoring starts only if addRegions accepts them.
            mCampaignLocationStore = new CampaignLocationStore(mContext);
            if (CircularRegionMonitor.getInstance(mContext).addRegions(mCampaignLocationStore.getLocations())) {
                CircularRegionMonitor.getInstance(mContext).start();
            }

            // Restores the record of pushed items that stopMonitoringManagers clears.
            LocalNotifier.getInstance(mContext).loadPushedItems();

            // Access-log detection restarts only when applyScanSettings passes its checks. In
            // stand-alone mode it never restarts.
            if (applyScanSettings()) {
                BeaconLogUploader.getInstance(mContext).startDetecting();
            }
        }
    }

    /**
     * Returns true only while monitoring in a mode other than stand-alone with access logging
     * enabled in settings. Before returning true it passes the sampling, send and proximity-filter
     * values to BeaconLogUploader. mMonitoringMode must be non-null once the status check passes,
     * because equals is called on it.
     */
    private boolean applyScanSettings() {
        AbfLog.verbose("");

        if (mMonitoringStatus != ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            return false;
        }
        if (mMonitoringMode.equals(ABFMonitoringMode.ABF_MONITORING_MODE_STAND_ALONE)) {
            return false;
        }
        if (!ABFSDKSettings.getInstance(mContext).isRecordBeaconAccessLog()) {
            return false;
        }

        // The three values are read from settings on each call, so a change there takes effect at
        // the next start or resume.
        int samplingInterval = ABFSDKSettings.getInstance(mContext).getSamplingInterval();
        int sendToServerInterval = ABFSDKSettings.getInstance(mContext).getSendToServerInterval();
        int logProximityFilter = ABFSDKSettings.getInstance(mContext).getLogProximityFilter();
        BeaconLogUploader.getInstance(mContext).setIntervals(samplingInterval, sendToServerInterval, logProximityFilter);

        return true;
    }

    /**
     * SessionKeyをアクセストークン情報として保持する
     * @param sessionKey アクセストークン情報
     */
    private void setSessionKey(String sessionKey) {
        // Stored under the same encrypted key that mSessionProvider reads, so the next request
        // sends this key.
        PrefsStore.putEncryptedString(mContext, KEY_ACCESS_TOKEN, sessionKey);
        AbfLog.debug("set SessionKey");
    }

    /**
     * セッションの有効期限を保持する
     * @param expiredDate セッションの有効期限
     */
    private void setSessionExpiredDate(String expiredDate) {
        // Stored exactly as the server's string. Nothing in this class parses or checks it.
        PrefsStore.putEncryptedString(mContext, KEY_EXPIRES_AT, expiredDate);
        AbfLog.debug("set Session Expired Date " + expiredDate);
    }

    /**
     * Returns the same value as mSessionProvider.getGroupID. It is used as the path argument for
     * the user-info requests.
     */
    private String getGroupId() {
        return PrefsStore.getEncryptedString(mContext, KEY_GROUP_ID);
    }

    /**
     * UUIDリストと位置情報リストを取得し、サーバーモードでモニタリングを開始する
     * @param groupId グループID
     * @param accessToken アクセストークン
     * @param listener モニタリング開始可否の結果を返却
     */
    private void startMonitoringWithSession(final String groupId, final String accessToken, final ABFStartMonitoringListener listener) {
        // The steps run in order: beacon UUID list first, then locations. A location failure
        // undoes the beacon step through clearUuidListManager. Status and mode are written only
        // after both succeed, so a failed start stores GENETIC_ERROR and leaves the previous mode
        // unchanged.
        startUuidMonitoring(groupId, accessToken, new ResultCallback2<ABFError, Void>() {
            @Override
            public Void onResult(ABFError error) {
                if (error != null) {
                    // Written directly, not through updateMonitoringStatus, so
                    // didUpdateMonitoringStatus is not called and no logout happens here. The
                    // public start methods log out themselves in their failure handlers.
                    setMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR);
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return null;
                }

                startLocationMonitoring(groupId, accessToken, new ResultCallback2<ABFError, Void>() {
                    @Override
                    public Void onResult(ABFError locationError) {
                        if (locationError != null) {
                            // Stops the beacon scanner that the first step started, so a
                            // half-started session does not keep scanning.
                            clearUuidListManager();
                            setMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR);
                            if (listener != null) {
                                listener.failure(locationError);
                            }
                            return null;
                        }

                        // Status and mode are set before applyScanSettings, because that method
                        // refuses any status other than MONITORING and refuses stand-alone mode.
                        setMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING);
                        setMonitoringMode(ABFMonitoringMode.ABF_MONITORING_MODE_SERVER);
                        if (applyScanSettings()) {
                            BeaconLogUploader.getInstance(mContext).startDetecting();
                        }
                        if (listener != null) {
                            // Device flags are read when success is reported, so the listener sees
                            // Bluetooth and GPS state at that moment.
                            ABFDeviceSettingStatus status = getDeviceSettingStatus();
                            AbfLog.debug("%s", status.toString());
                            listener.success(status);
                        }
                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * UUIDリストを取得し、ビーコンのモニタリングを開始する
     * @param groupId グループID
     * @param accessToken アクセストークン
     * @param callback モニタリング開始結果を返す
     */
    private void startUuidMonitoring(final String groupId, final String accessToken, final ResultCallback2<ABFError, Void> callback) {
        // A fresh monitor replaces any earlier one. On a fetch error it is discarded. On success
        // the beacon cache starts empty and BeaconRegionManager gets the list. Both scan-state
        // answers report success, so an unavailable scanner still counts as a started session. A
        // rejected list clears the monitor and reports FAILED_START_MONITORING_BEACON_REGION.
        mBeaconUuidMonitor = new BeaconUuidMonitor(mContext);
        mBeaconUuidMonitor.fetchUuidList(groupId, accessToken, new BeaconUuidMonitor.Callback<ABFError, List<Map<String, String>>, Void>() {
            @Override
            public Void onComplete(ABFError abfError, List<Map<String, String>> result) {
                if (abfError != null) {
                    mBeaconUuidMonitor = null;
                    if (callback != null) {
                        callback.onResult(abfError);
                    }
                    return null;
                }

                // A new, empty cache that is not restored from preferences, so after a new start
                // every beacon is classified again.
                mRangedBeaconStore = new RangedBeaconStore();

                // result comes straight from the server. setRegions decides whether it can be
                // monitored, and false takes the error branch below.
                if (BeaconRegionManager.getInstance(mContext).setRegions(result)) {
                    BeaconRegionManager.getInstance(mContext).start(new BeaconRegionManager.ScanStateListener() {
                        @Override
                        public void onReady() {
                            AbfLog.verbose("");
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        @Override
                        public void onUnavailable() {
                            AbfLog.verbose("");
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                } else {
                    // The list is cleared before the reference is dropped, so nothing from a
                    // failed start is left in the monitor.
                    mBeaconUuidMonitor.clearUuidList();
                    mBeaconUuidMonitor = null;

                    if (callback != null) {
                        ABFError error = ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_START_MONITORING_BEACON_REGION);
                        callback.onResult(error);
                    }
                }

                return null;
            }
        });
    }

    /**
     * ログイン状態をチェック
     * セッション切れの場合は再ログインを行う
     * @param callback ログイン状態チェックの結果
     */
    public void checkLoginStatus(final LoginCheckCallback callback) {
        // callback may be null. A LOGGED_IN login answers synchronously on the calling thread, and
        // EXPIRED answers after the re-login completes. No login object, or any other status,
        // gives INVALID_STATUS.
        ABFLogin login = mLogin;
        // Only the field is checked here. A login object that exists but is not logged in is
        // reported as INVALID_STATUS by the default branch below.
        if (login == null) {
            if (callback != null) {
                callback.onLoginChecked(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        ABFLogin.ABFLoginStatus loginStatus = login.getEffectiveStatus();
        switch (loginStatus) {
            case ABF_LOGIN_STATUS_LOGGED_IN:
                if (callback != null) {
                    callback.onLoginChecked(null);
                }
                break;
            // reloginIfNeeded calls the callback itself, on success with null and on failure with
            // the error, so there is no second call here.
            case ABF_LOGIN_STATUS_EXPIRED:
                reloginIfNeeded(callback);
                break;
            default:
                if (callback != null) {
                    callback.onLoginChecked(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
                }
                break;
        }
    }

    /**
     * NOT_FOUND and INVALID_ACCOUNT both map to ACCOUNT_INVALID. Every other unlisted code,
     * network errors included, becomes GENETIC_ERROR, so callers leave out the codes that should
     * not end monitoring before calling updateMonitoringStatus.
     */
    private ABFMonitoringStatus toMonitoringStatus(ABFError error) {
        // For example, INVALID_GROUP becomes PROVIDER_ID_INVALID, and FAILED_NETWORK, if a caller
        // passes it, becomes GENETIC_ERROR and would end monitoring.
        switch (error.getErrorCode()) {
            case ABF_ERROR_CODE_NOT_FOUND:
            case ABF_ERROR_CODE_INVALID_ACCOUNT:
                return ABFMonitoringStatus.ABF_MONITORING_STATUS_ACCOUNT_INVALID;

            case ABF_ERROR_CODE_INVALID_ACCESS_TOKEN:
                return ABFMonitoringStatus.ABF_MONITORING_STATUS_LOGIN_STATUS_INVALID;

            case ABF_ERROR_CODE_ACCOUNT_EXPIRED:
                return ABFMonitoringStatus.ABF_MONITORING_STATUS_ACCOUNT_EXPIRED;

            case ABF_ERROR_CODE_INVALID_GROUP:
                return ABFMonitoringStatus.ABF_MONITORING_STATUS_PROVIDER_ID_INVALID;

            default:
                return ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR;
        }
    }

    /**
     * モニタリング状態のアップデートを行い、Notificationを行う。
     * @param status {@link com.talbeza.android.abfsdk.ABFSDK.ABFMonitoringStatus}
     */
    private void updateMonitoringStatus(final ABFMonitoringStatus status) {
        AbfLog.verbose("");

        // Only an active session can be ended. Once the status leaves MONITORING, errors from
        // requests still in flight are ignored, so the listener hears only the first status
        // change.
        if (mMonitoringStatus != ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            AbfLog.debug("skip: monitoringStatus = %s", mMonitoringStatus == null ? null : ABFMonitoringStatus.getDescription(mMonitoringStatus));
            return;
        }
        // The new status is stored before the managers stop, so a restart after this point does
        // not resume monitoring.
        setMonitoringStatus(status);

        // stop managers
        stopMonitoringManagers();

        // Without a login object the listener is told at once. Otherwise it is told only after
        // logOutRemote completes, and mLogin is cleared at that point.
        ABFLogin login = mLogin;
        if (login == null) {
            if (mListener != null) {
                mListener.didUpdateMonitoringStatus(status);
            }
            return;
        }

        login.logOutRemote(new ABFLogin.VoidCallback() {
            @Override
            public Void invoke() {
                mLogin = null;
                if (mListener != null) {
                    mListener.didUpdateMonitoringStatus(status);
                }
                return null;
            }
        });
    }

    /**
     * 位置情報リストを取得し、円形リージョンのモニタリングを開始する
     * @param groupID グループID
     * @param accessToken アクセストークン
     * @param callback モニタリング開始結果を返す
     */
    private void startLocationMonitoring(final String groupID, final String accessToken,
                                         final ResultCallback2<ABFError, Void> callback) {
        // Mirrors startUuidMonitoring for circular regions. A fresh store requests the locations,
        // addRegions must accept them before monitoring starts, and every failure leaves
        // mCampaignLocationStore null. Unlike the beacon path, the callback runs as soon as start
        // is called, with no scan-state wait.
        mCampaignLocationStore = new CampaignLocationStore(mContext);
        mCampaignLocationStore.requestPushLocations(groupID, accessToken, new CampaignLocationStore.ResponseCallback<ABFError, List<Map<String, String>>, Void>() {
            @Override
            public Void onResponse(ABFError abfError, List<Map<String, String>> result) {
                if (abfError != null) {
                    mCampaignLocationStore = null;
                    if (callback != null) {
                        callback.onResult(abfError);
                    }
                    return null;
                }

                if (CircularRegionMonitor.getInstance(mContext).addRegions(result)) {
                    CircularRegionMonitor.getInstance(mContext).start();
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } else {
                    // The store is cleared before being dropped, so a rejected location set leaves
                    // nothing cached.
                    mCampaignLocationStore.clear();
                    mCampaignLocationStore = null;

                    if (callback != null) {
                        ABFError error = ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_START_MONITORING_CIRCULAR_REGION);
                        callback.onResult(error);
                    }
                }

                return null;
            }
        });
    }

    /**
     * ローカル通知の記録を消去し、位置情報とビーコンのモニタリングを停止する。
     */
    private void stopMonitoringManagers() {
        // Beacon log upload is not stopped here. stopMonitoring stops it separately in server
        // mode, and updateMonitoringStatus does not stop it. The beacon cache and battery lists
        // are also kept.
        LocalNotifier.getInstance(mContext).clearPushedItems();
        clearLocationListManager();
        clearUuidListManager();
    }

    private void clearLocationListManager() {
        // Stops circular monitoring and drops the store. Region requests that arrive later then
        // answer INVALID_STATUS.
        CircularRegionMonitor.getInstance(mContext).stop();
        mCampaignLocationStore = null;
    }

    private void clearUuidListManager() {
        // Stops beacon scanning and drops the monitor, which also makes refreshMonitoredRegions
        // return early.
        BeaconRegionManager.getInstance(mContext).stop();
        mBeaconUuidMonitor = null;
    }

    /**
     * レンジングしたビーコンを分類する。
     * 登録済みのビーコンは registeredBeacons に追加し、未確認のビーコンはコンテンツ取得とバッテリー状態の通知を行う。
     *
     * @param beacons レンジングしたビーコンリスト
     */
    private void classifyBeacons(Collection<Beacon> beacons,
                                 final ABFBeaconRegion region,
                                 final List<Beacon> registeredBeacons) {
        // Each beacon moves through the cache once. Beacons already requesting or not registered
        // are skipped, registered ones are collected, and an unknown one is marked requesting,
        // saved, and sent to the server. The battery report at the end of the loop runs for each
        // unknown beacon right away, without waiting for the server's answer.
        for (final Beacon b : beacons) {
            // Checked first, so a beacon whose request is still in flight is neither counted as
            // registered nor asked about again on the next ranging pass.
            if (mRangedBeaconStore.isRequesting(b, region)) {
                continue;
            }

            // Registered beacons are collected only. The caller queues them for the access log and
            // may pass them to the listener.
            if (mRangedBeaconStore.isRegistered(b, region)) {
                registeredBeacons.add(b);
                continue;
            }

            // A beacon the server rejected earlier stays silent until the cache entry is removed
            // or cleared.
            if (mRangedBeaconStore.isNotRegistered(b, region)) {
                continue;
            }

            // The requesting mark is saved before the request is sent, so it is stored even while
            // the answer is pending.
            mRangedBeaconStore.addRequestingBeacon(b, region);
            mRangedBeaconStore.saveToPrefs(mContext);
            // Captured now, so the access log records when the beacon was seen rather than when
            // the server answered.
            final Date detectedAt = new Date();
            checkLoginStatus(new LoginCheckCallback() {
                @Override
                public void onLoginChecked(ABFError error) {
                    // A failed login check drops the requesting mark and saves the cache, so the
                    // beacon is asked about again on a later pass.
                    if (error != null) {
                        AbfLog.error("%s", error.getErrorCode().name());
                        getOrCreateDetectedBeaconCache().removeBeacon(b, region);
                        getOrCreateDetectedBeaconCache().saveToPrefs(mContext);
                        return;
                    }

                    // Built from the ranged beacon's uuid, major and minor. It is also stamped on
                    // every parsed campaign for this beacon.
                    ABFBeaconData beaconData = new ABFBeaconData(b.getProximityUuid(), b.getMajor(), b.getMinor());
                    fetchCampaignsForBeacon(beaconData, new CampaignCallback() {
                        @Override
                        public void onError(ABFError error) {
                            // The error decides the beacon's cache entry: not registered,
                            // registered (and logged), removed, or left requesting (bad request).
                            AbfLog.warn("%s", error.getErrorCode().name());
                            // Changes made in these branches stay in memory until a later
                            // saveToPrefs. Only onResult saves the cache right away.
                            switch (error.getErrorCode()) {
                                case ABF_ERROR_CODE_BAD_REQUEST:
                                    break;
                                case ABF_ERROR_CODE_INVALID_BEACON:
                                    getOrCreateDetectedBeaconCache().markNotRegistered(b, region);
                                    break;
                                case ABF_ERROR_CODE_NOT_FOUND:
                                case ABF_ERROR_CODE_NOT_GROUPED_BEACON:
                                    getOrCreateDetectedBeaconCache().markRegistered(b, region);
                                    // NOT_FOUND and NOT_GROUPED_BEACON still log the sighting,
                                    // with no request id.
                                    BeaconLogUploader.getInstance(mContext).addBeaconLog(b, null, detectedAt);
                                    break;
                                case ABF_ERROR_CODE_INVALID_ACCESS_TOKEN:
                                case ABF_ERROR_CODE_INVALID_ACCOUNT:
                                    // The entry is removed before monitoring ends, so if
                                    // monitoring is later restarted the beacon is requested again.
                                    getOrCreateDetectedBeaconCache().removeBeacon(b, region);
                                    updateMonitoringStatus(toMonitoringStatus(error));
                                    break;
                                case ABF_ERROR_CODE_ACCOUNT_EXPIRED:
                                    // The beacon stays requesting until the re-login ends, then
                                    // it is dropped so the next ranging pass asks again.
                                    reloginIfNeeded(new LoginCheckCallback() {
                                        @Override
                                        public void onLoginChecked(ABFError loginError) {
                                            // Runs on both success and failure of the re-login.
                                            // loginError is not read here.
                                            getOrCreateDetectedBeaconCache().removeBeacon(b, region);
                                        }
                                    });
                                    break;
                                default:
                                    getOrCreateDetectedBeaconCache().removeBeacon(b, region);
                                    break;
                            }
                        }

                        @Override
                        public void onResult(List<ContentsInfo> campaigns, List<ABFContentsItem> contents, String requestId, String groupName) {
                            // The group name from the contents response is stamped on each
                            // notified campaign. Items already shown as notifications are removed
                            // from contents before the delivery check below.
                            notifyCampaigns(campaigns, contents, groupName);

                            // Any answer marks the beacon registered and logs it under the
                            // request id, whether or not contents came back.
                            getOrCreateDetectedBeaconCache().markRegistered(b, region);
                            // Saved right away, unlike the error branches, so the registered mark
                            // persists across a restart.
                            getOrCreateDetectedBeaconCache().saveToPrefs(mContext);
                            BeaconLogUploader.getInstance(mContext).addBeaconLog(b, requestId, detectedAt);

                            // Each remaining item gets this beacon and the group name before
                            // delivery, because the contents parser leaves both unset.
                            if (contents != null && contents.size() > 0 && mListener != null) {
                                ABFBeaconData contentsBeacon = new ABFBeaconData(b);
                                for (ABFContentsItem item : contents) {
                                    item.beaconData = contentsBeacon;
                                    item.groupName = groupName;
                                }
                                mListener.didReceiveContents(contents, ABFTriggerType.ABF_TRIGGER_TYPE_BEACON, groupName, true, null);
                            }
                        }
                    });
                }
            });

            // A low-battery beacon goes to one list and any other beacon to the other. Each add
            // method reports only a change of list.
            if (b.isLowBattery()) {
                addLowBatteryBeacon(b);
                continue;
            }
            addNormalBatteryBeacon(b);
        }
    }

    /**
     * Returns early when the beacon is already listed as low. Otherwise it adds the beacon,
     * removes it from the normal list, logs it with a fresh request id, and sends the report with
     * that same id. For example, calls low, low, normal for one beacon send two reports: true,
     * then false.
     */
    private void addLowBatteryBeacon(Beacon beacon) {
        String uuid = beacon.getProximityUuid();
        Integer major = beacon.getMajor();
        Integer minor = beacon.getMinor();
        for (BeaconIdentity b : mLowBatteryBeacons) {
            if (b.uuid.equals(uuid) && b.major.intValue() == major.intValue() && b.minor.intValue() == minor.intValue()) {
                return;  // already present
            }
        }

        // Added before the normal list is searched, so a beacon is in both lists only briefly,
        // inside this method.
        mLowBatteryBeacons.add(new BeaconIdentity(uuid, major, minor));

        BeaconIdentity b = null;
        for (BeaconIdentity b2 : mNormalBatteryBeacons) {
            if (b2.uuid.equals(uuid) && b2.major.intValue() == major.intValue() && b2.minor.intValue() == minor.intValue()) {
                b = b2;
                break;
            }
        }
        if (b != null) {
            mNormalBatteryBeacons.remove(b);
        }

        // The same id links the access-log entry to the battery report sent below.
        String notifyId = AbfUtils.createRequestId();
        BeaconLogUploader.getInstance(mContext).addBeaconLog(beacon, notifyId, new Date());

        notifyBatteryStatus(uuid, major.intValue(), minor.intValue(), true, notifyId);
    }

    /**
     * Mirror of addLowBatteryBeacon with the two lists swapped. It sends false as the battery
     * flag.
     */
    private void addNormalBatteryBeacon(Beacon beacon) {
        String uuid = beacon.getProximityUuid();
        Integer major = beacon.getMajor();
        Integer minor = beacon.getMinor();
        for (BeaconIdentity b : mNormalBatteryBeacons) {
            if (b.uuid.equals(uuid) && b.major.intValue() == major.intValue() && b.minor.intValue() == minor.intValue()) {
                return;  // already present
            }
        }

        mNormalBatteryBeacons.add(new BeaconIdentity(uuid, major, minor));

        BeaconIdentity b = null;
        for (BeaconIdentity b2 : mLowBatteryBeacons) {
            if (b2.uuid.equals(uuid) && b2.major.intValue() == major.intValue() && b2.minor.intValue() == minor.intValue()) {
                b = b2;
                break;
            }
        }
        if (b != null) {
            mLowBatteryBeacons.remove(b);
        }

        String notifyId = AbfUtils.createRequestId();
        BeaconLogUploader.getInstance(mContext).addBeaconLog(beacon, notifyId, new Date());

        notifyBatteryStatus(uuid, major.intValue(), minor.intValue(), false, notifyId);
    }

    /**
     * The report is sent and forgotten: the result is only logged, and a failure neither retries
     * nor changes the monitoring status. The boolean is true for low battery.
     */
    private void notifyBatteryStatus(String uuid, int major, int minor, boolean battery, String notificationID) {
        RequestManager.getInstance(mContext).notifyBeaconManage(mSessionProvider, uuid, major, minor, battery, notificationID, new RequestManager.ResultCallback2<VolleyError, Void>() {
            @Override
            public Void onResult(VolleyError error) {
                if (error != null) {
                    AbfLog.error("fail notify normal battery");
                } else {
                    AbfLog.debug("success notify normal battery");
                }
                return null;
            }
        });
    }

    /**
     * Creates the cache on demand for request callbacks that may run before any start path created
     * it. The region listeners use the field directly instead.
     */
    public RangedBeaconStore getOrCreateDetectedBeaconCache() {
        if (mRangedBeaconStore == null) {
            mRangedBeaconStore = new RangedBeaconStore();
        }

        return mRangedBeaconStore;
    }

    /**
     * Stand-alone version of startUuidMonitoring. The caller's regions take the place of the
     * server list, so no network request is made. Both scan-state answers report success, and a
     * rejected region list clears the monitor and reports FAILED_START_MONITORING_BEACON_REGION.
     */
    private void startMonitoringBeaconRegions(Collection<ABFBeaconRegion> regions, final ResultCallback2<ABFError, Void> callback) {
        mBeaconUuidMonitor = new BeaconUuidMonitor(mContext);
        mBeaconUuidMonitor.setMonitoredRegions(regions);

        // The beacon cache starts empty here too. Stand-alone ranging later only saves it, without
        // classifying beacons.
        mRangedBeaconStore = new RangedBeaconStore();
        if (BeaconRegionManager.getInstance(mContext).setRegions(mBeaconUuidMonitor.getUuidList())) {
            BeaconRegionManager.getInstance(mContext).start(new BeaconRegionManager.ScanStateListener() {
                @Override
                public void onReady() {
                    AbfLog.verbose("");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onUnavailable() {
                    AbfLog.verbose("");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        } else {
            mBeaconUuidMonitor.clearUuidList();
            mBeaconUuidMonitor = null;

            if (callback != null) {
                callback.onResult(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_START_MONITORING_BEACON_REGION));
            }
        }
    }

    /**
     * On success it stores MONITORING and STAND_ALONE. No login object or access-log detection is
     * involved, and applyScanSettings would refuse stand-alone mode in any case.
     */
    private void startMonitoringRegions(final Collection<ABFBeaconRegion> regions,
                                        final ABFStartMonitoringListener listener) {
        startMonitoringBeaconRegions(regions, new ResultCallback2<ABFError, Void>() {
            @Override
            public Void onResult(ABFError error) {
                if (error != null) {
                    setMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_GENETIC_ERROR);
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return null;
                }

                setMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING);
                setMonitoringMode(ABFMonitoringMode.ABF_MONITORING_MODE_STAND_ALONE);
                if (listener != null) {
                    ABFDeviceSettingStatus status = getDeviceSettingStatus();
                    AbfLog.debug("%s", status.toString());
                    listener.success(status);
                }

                return null;
            }
        });
    }

    /**
     * アクセスログを送信する
     * @param action アクション名
     * @param requestId アクセスしたキャンペーンのリクエストID
     * @param campaignId キャンペーンID
     * @param contentsId コンテンツID
     */
    private void postAction(String action, String requestId, String campaignId, String contentsId) {
        // mLogin is used without a null check. Both callers reach this method only after
        // checkLoginStatus, which reports an error when mLogin is null.
        if (TextUtils.isEmpty(mLogin.getAccessToken(mContext))) {
            AbfLog.error("not logged-in");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            // requestId is always sent, as an empty string when null. campaignId and contentsId
            // are sent only when non-empty.
            params.put("requestId", requestId == null ? "" : requestId);
            if (!TextUtils.isEmpty(campaignId)) {
                params.put("campaignId", campaignId);
            }
            if (!TextUtils.isEmpty(contentsId)) {
                params.put("contentsId", contentsId);
            }

            // The timestamp is Unix seconds from AbfUtils, sent as a double.
            params.put("uTimestamp", AbfUtils.toUnixSeconds(new Date()).doubleValue());
            params.put("sdkVersion", AbfUtils.getSdkIdentifier());
            params.put("action", action);

        } catch (JSONException ex) {
            AbfLog.error("could not put string to parameters", ex);
            return;
        }

        RequestManager.getInstance(mContext).postJsonToGroup(mSessionProvider, "/users/action", params, new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
            @Override
            public Void onResult(VolleyError error, JSONObject result) {
                if (error != null) {
                    AbfLog.error("error = [%s]", error.toString());
                    ABFError abfError = ABFError.fromVolleyError(error);
                    // Network and bad-request errors are only logged. Any other error ends
                    // monitoring, and nothing reports the failure to the caller.
                    if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                            abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                        updateMonitoringStatus(toMonitoringStatus(abfError));
                    }
                } else {
                    AbfLog.debug("received response = [%s]", result);
                }

                return null;
            }
        });
    }

    /**
     * 外部から自発的に呼び出す場合に使用する。
     * @param action アクション名
     * @param requestID アクセスしたキャンペーンのリクエストID
     * @param campaignID キャンペーンID
     * @param contentsID コンテンツID
     */
    public void sendAction(final String action, final String requestID, final String campaignID, final String contentsID) {
        AbfLog.verbose("");
        // An empty action is rejected before any login check, with only a log line. The caller
        // gets no callback in either case.
        if (TextUtils.isEmpty(action)) {
            AbfLog.error("invalid argument");
            return;
        }

        checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    AbfLog.error("%s", error.getErrorCode().name());
                    return;
                }

                // ログイン状態であればアクションの送信を行う
                getInstance(mContext).postAction(action, requestID, campaignID, contentsID);
            }
        });
    }

    /**
     * Two requests run in sequence under one request id: campaigns first, then contents. A
     * NOT_FOUND or unparsable campaign answer still fetches contents, with campaigns null. A
     * contents failure becomes onError only when there are no campaigns; otherwise onResult gets
     * the campaigns with null contents. For example, campaigns succeed and contents fail, giving
     * onResult(campaigns, null, id, null).
     */
    private void fetchCampaignsForBeacon(final ABFBeaconData beacon, final CampaignCallback callback) {
        AbfLog.verbose("");

        // A null callback is a programming error and throws before any request is sent.
        if (callback == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // A locally created id is used for the first request and is the fallback whenever the
        // server returns none.
        final String requestId = AbfUtils.createRequestId();
        requestCampaignsForBeacon(beacon, requestId, new BeaconCampaignCallback() {
            @Override
            public void onCampaigns(List<ContentsInfo> campaigns, String responseRequestId) {
                // The server's id, when present, is used for the contents request, so both
                // requests share it. The local id is the fallback.
                requestContents(responseRequestId == null ? requestId : responseRequestId, campaigns);
            }

            @Override
            public void onError(ABFError error) {
                // A null error comes from a parse failure. Both null and NOT_FOUND continue with
                // contents, so a beacon with no campaign can still deliver contents.
                if (error == null || error.getErrorCode() == ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND) {
                    // キャンペーンが見つからない場合は空のcampaignsでコンテンツを取得する
                    requestContents(requestId, null);
                } else {
                    callback.onError(error);
                }
            }

            private void requestContents(final String contentsRequestId, final List<ContentsInfo> campaigns) {
                requestContentsForBeacon(beacon, contentsRequestId, new ContentsCallback() {
                    @Override
                    public void onContents(List<ABFContentsItem> contents, String responseRequestId, String groupName) {
                        String resultRequestId = responseRequestId == null ? contentsRequestId : responseRequestId;
                        callback.onResult(campaigns, contents, resultRequestId, groupName);
                    }

                    @Override
                    public void onError(ABFError error) {
                        // The error is passed on only when there are no campaigns to deliver. With
                        // campaigns present, onResult carries them with null contents and the
                        // requested id.
                        if (error != null && campaigns == null) {
                            callback.onError(error);
                            return;
                        }
                        callback.onResult(campaigns, null, contentsRequestId, null);
                    }
                });
            }
        });
    }

    /**
     * Same sequence as fetchCampaignsForBeacon for a circular region, except that the contents
     * request always uses the locally created id. The id returned by the campaign response is
     * ignored.
     */
    private void fetchCampaignsForRegion(final ABFCircularRegion region, final CampaignCallback callback) {
        AbfLog.verbose("");

        if (callback == null) {
            throw new IllegalArgumentException("listener is null");
        }

        final String requestId = AbfUtils.createRequestId();
        requestCampaignsForRegion(region, requestId, new BeaconCampaignCallback() {
            @Override
            public void onCampaigns(List<ContentsInfo> campaigns, String responseRequestId) {
                // responseRequestId is not used on this path, so campaigns and contents may be
                // logged under different ids when the server returns its own.
                requestContents(requestId, campaigns);
            }

            @Override
            public void onError(ABFError error) {
                if (error == null || error.getErrorCode() == ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND) {
                    requestContents(requestId, null);
                } else {
                    callback.onError(error);
                }
            }

            private void requestContents(final String contentsRequestId, final List<ContentsInfo> campaigns) {
                requestContentsForRegion(region, contentsRequestId, new ContentsCallback() {
                    @Override
                    public void onContents(List<ABFContentsItem> contents, String responseRequestId, String groupName) {
                        String resultRequestId = responseRequestId == null ? contentsRequestId : responseRequestId;
                        callback.onResult(campaigns, contents, resultRequestId, groupName);
                    }

                    @Override
                    public void onError(ABFError error) {
                        if (error != null && campaigns == null) {
                            callback.onError(error);
                            return;
                        }
                        callback.onResult(campaigns, null, contentsRequestId, null);
                    }
                });
            }
        });
    }

    /**
     * Sends the beacon with trigger type beacon, plus the last known location when settings allow
     * GPS and one exists; otherwise longitude and latitude stay null. Each data element becomes a
     * ContentsInfo whose title holds campaignId and whose items are the modules of every
     * contentsList entry, each tagged with its entry's itemName. Any missing required field ends
     * the parse with onError(null).
     */
    private void requestCampaignsForBeacon(final ABFBeaconData beacon, final String requestId, final BeaconCampaignCallback callback) {
        AbfLog.verbose("");

        if (callback == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // A null beacon is reported through the callback rather than thrown, unlike a null
        // callback.
        if (beacon == null) {
            callback.onError(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        Double longitude = null;
        Double latitude = null;
        // A missing last location leaves both coordinates null. The request is sent either way.
        if (ABFSDKSettings.getInstance(mContext).isUseGpsForGetContents()) {
            Location gpsInfo = LocationManager2.getInstance(mContext).getLastLocation();
            if (gpsInfo != null) {
                longitude = gpsInfo.getLongitude();
                latitude = gpsInfo.getLatitude();
            }
        }

        RequestManager.getInstance(mContext).sendBeaconCampaign(mSessionProvider,
                beacon, "beacon", requestId, longitude, latitude,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject output) {
                        try {
                            if (error != null) {
                                callback.onError(ABFError.fromVolleyError(error));
                                return null;
                            }

                            ArrayList<ContentsInfo> campaigns = new ArrayList<ContentsInfo>();

                            // Reading requestId and data with getString and getJSONArray throws
                            // when they are missing, which jumps to the catch block and reports
                            // onError(null).
                            String sdkResponseId = output.getString("requestId");
                            AbfLog.debug("response requestId = %s", sdkResponseId);

                            JSONArray responseArray = output.getJSONArray("data");
                            for (int i = 0; i < responseArray.length(); i++) {
                                ContentsInfo in_campaign = new ContentsInfo();
                                ArrayList<ABFContentsItemDetail> outData = new ArrayList<ABFContentsItemDetail>();
                                in_campaign.requestId = sdkResponseId;
                                // campaignId, pushtextId and pushtext are all required. One
                                // campaign without them aborts the whole list, not just that
                                // campaign.
                                in_campaign.title = responseArray.getJSONObject(i).getString("campaignId");
                                in_campaign.pushTextId = responseArray.getJSONObject(i).getString("pushtextId");
                                in_campaign.description = responseArray.getJSONObject(i).getString("pushtext");
                                in_campaign.beaconData = beacon;
                                in_campaign.triggerType = ABFTriggerType.ABF_TRIGGER_TYPE_BEACON;

                                // contentsList is optional. Without it the campaign has an empty
                                // item list and matches no contents in notifyCampaigns.
                                if (responseArray.getJSONObject(i).has("contentsList")) {
                                    JSONArray contentsList = responseArray.getJSONObject(i).getJSONArray("contentsList");
                                    if (contentsList != null) {
                                        for (int j = 0; j < contentsList.length(); j++) {
                                            // url is overwritten for each entry, so it ends up
                                            // holding the last entry's itemName.
                                            String itemName = in_campaign.url = contentsList.getJSONObject(j).getString("itemName");
                                            JSONArray modulesList = contentsList.getJSONObject(j).getJSONArray("modules");

                                            // 子要素のmodule群(取得)
                                            for (int h = 0; h < modulesList.length(); h++) {
                                                JSONObject moduleObject = modulesList.getJSONObject(h);
                                                if (moduleObject != null) {
                                                    // Modules are stored as ABFCustomItemDetail, and
                                                    // each is tagged with its entry's itemName.
                                                    // notifyCampaigns matches contents items against
                                                    // these names.
                                                    ABFContentsItemDetail module = new ABFCustomItemDetail();
                                                    module.loadFromJson(moduleObject, itemName);
                                                    outData.add(module);
                                                }
                                            }
                                        }
                                    }
                                }
                                in_campaign.items = outData;
                                campaigns.add(in_campaign);
                            }
                            // The response's requestId is passed on and was also stamped on every
                            // campaign above.
                            callback.onCampaigns(campaigns, sdkResponseId);

                        } catch (JSONException ex) {
                            AbfLog.error("could not put string to parameters", ex);
                            // A null error marks a parse failure. fetchCampaignsForBeacon treats
                            // it like NOT_FOUND and still requests contents.
                            callback.onError(null);
                        }
                        return null;
                    }
                });
    }

    /**
     * GPS version of requestCampaignsForBeacon. The region is looked up in mCampaignLocationStore
     * to find the item id sent to the server. A missing store reports INVALID_STATUS. When the
     * store has no id for the region, the method returns without calling the callback, so nothing
     * is delivered for that entry.
     */
    private void requestCampaignsForRegion(final ABFCircularRegion region, final String requestId, final BeaconCampaignCallback callback) {
        AbfLog.verbose("");

        if (callback == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (region == null) {
            callback.onError(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        // The field is copied to a local, so the lookup below uses one store even if the field is
        // reset meanwhile.
        CampaignLocationStore locationStore = mCampaignLocationStore;
        if (locationStore == null) {
            callback.onError(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            return;
        }

        // A region that is monitored but unknown to the store yields null here.
        String beaconKey = locationStore.findItemId(region);
        if (beaconKey == null) {
            return;
        }

        Double longitude = null;
        Double latitude = null;
        if (ABFSDKSettings.getInstance(mContext).isUseGpsForGetContents()) {
            Location gpsInfo = LocationManager2.getInstance(mContext).getLastLocation();
            if (gpsInfo != null) {
                longitude = gpsInfo.getLongitude();
                latitude = gpsInfo.getLatitude();
            }
        }

        final RequestManager apiClient = RequestManager.getInstance(mContext);
        apiClient.sendGpsPushContents(
                mSessionProvider,
                beaconKey, "gps", requestId, longitude, latitude,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject result) {
                        try {
                            if (error != null) {
                                callback.onError(ABFError.fromVolleyError(error));
                                return null;
                            }

                            ArrayList<ContentsInfo> pushList = new ArrayList<ContentsInfo>();

                            String sdkResponseId = result.getString("requestId");
                            AbfLog.debug("response requestId = %s", sdkResponseId);

                            JSONArray responseArray = result.getJSONArray("data");
                            for (int i = 0; i < responseArray.length(); i++) {
                                ContentsInfo in_campaign = new ContentsInfo();
                                ArrayList<ABFContentsItemDetail> outData = new ArrayList<ABFContentsItemDetail>();

                                in_campaign.requestId = sdkResponseId;
                                in_campaign.title = responseArray.getJSONObject(i).getString("campaignId");
                                in_campaign.pushTextId = responseArray.getJSONObject(i).getString("pushtextId");
                                in_campaign.description = responseArray.getJSONObject(i).getString("pushtext");
                                // No beaconData is set for GPS campaigns. Only the trigger type
                                // tells them apart from beacon campaigns.
                                in_campaign.triggerType = ABFTriggerType.ABF_TRIGGER_TYPE_GPS;

                                if (responseArray.getJSONObject(i).has("contentsList")) {
                                    JSONArray contentsList = responseArray.getJSONObject(i).getJSONArray("contentsList");
                                    if (contentsList != null) {
                                        for (int j = 0; j < contentsList.length(); j++) {
                                            String itemName = in_campaign.url = contentsList.getJSONObject(j).getString("itemName");
                                            JSONArray modulesList = contentsList.getJSONObject(j).getJSONArray("modules");

                                            // 子要素のmodule群(取得)
                                            for (int h = 0; h < modulesList.length(); h++) {
                                                JSONObject moduleObject = modulesList.getJSONObject(h);
                                                if (moduleObject != null) {
                                                    ABFContentsItemDetail in_ItemDetail = new ABFCustomItemDetail();
                                                    in_ItemDetail.loadFromJson(moduleObject, itemName);
                                                    outData.add(in_ItemDetail);
                                                }
                                            }
                                        }
                                    }
                                }

                                in_campaign.items = outData;
                                pushList.add(in_campaign);
                            }
                            callback.onCampaigns(pushList, sdkResponseId);

                        } catch (JSONException ex) {
                            AbfLog.error("could not put string to parameters", ex);
                            callback.onError(null);
                        }
                        return null;
                    }
                });
    }

    /**
     * Fetches the contents items for a beacon. Each data element becomes one ABFContentsItem with
     * its _id as contentsId, plus its campaignId, its itemName, and its modules as details.
     * requestBeacon.groupName is required, so a response without it fails the whole parse with
     * onError(null).
     */
    private void requestContentsForBeacon(final ABFBeaconData beacon, final String requestId, final ContentsCallback callback) {
        AbfLog.verbose("");

        if (callback == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (beacon == null) {
            callback.onError(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        Double longitude = null;
        Double latitude = null;
        if (ABFSDKSettings.getInstance(mContext).isUseGpsForGetContents()) {
            Location gpsInfo = LocationManager2.getInstance(mContext).getLastLocation();
            if (gpsInfo != null) {
                longitude = gpsInfo.getLongitude();
                latitude = gpsInfo.getLatitude();
            }
        }

        RequestManager.getInstance(mContext).sendBeaconPushContents(mSessionProvider,
                beacon, "beacon", requestId, longitude, latitude,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject output) {
                        try {
                            if (error != null) {
                                callback.onError(ABFError.fromVolleyError(error));
                                return null;
                            }

                            ArrayList<ABFContentsItem> contentsItems = new ArrayList<ABFContentsItem>();

                            String sdkResponseId = output.getString("requestId");
                            // The group name comes from the requestBeacon object in the response
                            // and is passed to onContents and then to didReceiveContents.
                            String groupName = output.getJSONObject("requestBeacon").getString("groupName");

                            AbfLog.debug("response requestId = %s", sdkResponseId);
                            AbfLog.debug("response groupName = %s", groupName);

                            JSONArray dataArray = output.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                ABFContentsItem contentsItem = new ABFContentsItem();

                                ArrayList<ABFContentsItemDetail> itemDetailList = new ArrayList<ABFContentsItemDetail>();
                                // itemName is read before the modules, so every module detail of
                                // this item is tagged with it.
                                String itemName = dataArray.getJSONObject(i).getString(KEY_ITEM_NAME);

                                contentsItem.requestId = sdkResponseId;
                                // _id, campaignId and modules are required for every element.
                                // notifyCampaigns later matches on campaignId and itemName.
                                contentsItem.contentsId = dataArray.getJSONObject(i).getString(KEY_ID);
                                contentsItem.campaignId = dataArray.getJSONObject(i).getString("campaignId");
                                contentsItem.itemName = itemName;
                                contentsItem.triggerType = ABFTriggerType.ABF_TRIGGER_TYPE_BEACON;

                                //子要素のModules群(取得)
                                JSONArray modulesArray = dataArray.getJSONObject(i).getJSONArray("modules");
                                for (int h = 0; h < modulesArray.length(); h++) {
                                    JSONObject moduleJson = modulesArray.getJSONObject(h);
                                    if (moduleJson != null) {
                                        ABFContentsItemDetail in_ItemDetail = new ABFCustomItemDetail();
                                        in_ItemDetail.loadFromJson(moduleJson, itemName);
                                        itemDetailList.add(in_ItemDetail);
                                    }
                                }

                                contentsItem.itemDetailList = itemDetailList;
                                contentsItems.add(contentsItem);
                            }

                            callback.onContents(contentsItems, sdkResponseId, groupName);
                        } catch (JSONException ex) {
                            AbfLog.error("could not put string to parameters", ex);
                            callback.onError(null);
                        }

                        return null;
                    }
                });
    }

    /**
     * GPS version of requestContentsForBeacon. It reads no group name and passes null. It has the
     * same store checks as requestCampaignsForRegion, including the silent return when the region
     * has no item id.
     */
    private void requestContentsForRegion(final ABFCircularRegion region, final String requestId, final ContentsCallback callback) {
        AbfLog.verbose("");

        if (callback == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (region == null) {
            callback.onError(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        CampaignLocationStore locationStore = mCampaignLocationStore;
        if (locationStore == null) {
            callback.onError(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            return;
        }

        // Same lookup as the campaign request, so both requests for one entry use the same item
        // id.
        String itemId = locationStore.findItemId(region);
        if (itemId == null) {
            return;
        }

        Double longitude = null;
        Double latitude = null;
        if (ABFSDKSettings.getInstance(mContext).isUseGpsForGetContents()) {
            Location gpsInfo = LocationManager2.getInstance(mContext).getLastLocation();
            if (gpsInfo != null) {
                longitude = gpsInfo.getLongitude();
                latitude = gpsInfo.getLatitude();
            }
        }

        final RequestManager apiClient = RequestManager.getInstance(mContext);
        apiClient.sendGpsCampaign(mSessionProvider,
                itemId, "gps", requestId, longitude, latitude,
                new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError error, JSONObject result) {
                        try {
                            if (error != null) {
                                callback.onError(ABFError.fromVolleyError(error));
                                return null;
                            }

                            ArrayList<ABFContentsItem> list = new ArrayList<ABFContentsItem>();

                            String sdkResponseId = result.getString("requestId");
                            AbfLog.debug("response requestId = %s", sdkResponseId);

                            JSONArray dataArray = result.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                ABFContentsItem in_ContentsItem = new ABFContentsItem();

                                ArrayList<ABFContentsItemDetail> itemDetailList = new ArrayList<ABFContentsItemDetail>();
                                String itemName = dataArray.getJSONObject(i).getString(KEY_ITEM_NAME);

                                in_ContentsItem.requestId = sdkResponseId;
                                in_ContentsItem.contentsId = dataArray.getJSONObject(i).getString(KEY_ID);
                                in_ContentsItem.campaignId = dataArray.getJSONObject(i).getString("campaignId");
                                in_ContentsItem.triggerType = ABFTriggerType.ABF_TRIGGER_TYPE_GPS;
                                in_ContentsItem.itemName = itemName;

                                //子要素のModules群(取得)
                                JSONArray modulesArray = dataArray.getJSONObject(i).getJSONArray("modules");
                                for (int h = 0; h < modulesArray.length(); h++) {
                                    JSONObject moduleJson = modulesArray.getJSONObject(h);
                                    if (moduleJson != null) {
                                        ABFContentsItemDetail module = new ABFCustomItemDetail();
                                        module.loadFromJson(moduleJson, itemName);
                                        itemDetailList.add(module);
                                    }
                                }

                                in_ContentsItem.itemDetailList = itemDetailList;
                                list.add(in_ContentsItem);
                            }

                            callback.onContents(list, sdkResponseId, null);
                        } catch (JSONException ex) {
                            AbfLog.error("could not put string to parameters", ex);
                            callback.onError(null);
                        }

                        return null;
                    }
                });
    }

    //-------------------------------------------------------------------------------------------------
    // 公開関数
    //-------------------------------------------------------------------------------------------------
    public static ABFSDK getInstance(Context context) {
        // Creates the single instance on first use. The constructor starts the beacon service and
        // the timer, so the first call has those side effects.
        if (sInstance == null) {
            sInstance = new ABFSDK(context);
        }
        return sInstance;
    }

    /**
     * Replaces the listener. Events raised while none was set are not replayed.
     */
    public void setABFSDKListener(ABFSDKListener listener) {
        mListener = listener;
    }

    /**
     * Uses the default channel id and name, which are the same defaults the full overload applies
     * to empty values.
     */
    public void setForegroundNotification(String title, String content, String notStartedContent, int iconResId) {
        setForegroundNotification(title, content, notStartedContent, iconResId,
                "ABFService", "BeaconDetectionService");
    }

    /**
     * Stores the title, texts and icon for the foreground service notification; this method only
     * saves them. When the channel id changes on Oreo or later, the previously stored channel is
     * deleted before the new id is saved. For example, a stored ABFService with a new MyChannel
     * deletes the ABFService channel.
     */
    public void setForegroundNotification(String title, String content, String notStartedContent, int iconResId,
                                          String channelId, String channelName) {
        PrefsStore.putPrefString(mContext, KEY_FOREGROUND_NOTIFICATION_TITLE, title);
        PrefsStore.putPrefString(mContext, KEY_FOREGROUND_NOTIFICATION_CONTENT, content);
        PrefsStore.putPrefString(mContext, KEY_FOREGROUND_NOTIFICATION_NOT_STARTED_CONTENT, notStartedContent);
        PrefsStore.putPrefInt(mContext, KEY_FOREGROUND_NOTIFICATION_ICON_RES_ID, iconResId);

        // Read before the new id is stored, so it can be compared with the new one.
        String oldChannelId = PrefsStore.getPrefString(mContext, KEY_FOREGROUND_NOTIFICATION_CHANNEL_ID);
        if (TextUtils.isEmpty(channelId)) {
            channelId = "ABFService";
        }
        if (TextUtils.isEmpty(channelName)) {
            channelName = "BeaconDetectionService";
        }
        // No deletion happens on first use, when nothing is stored, or when the id is unchanged,
        // so an existing channel keeps its user settings.
        if (!TextUtils.isEmpty(oldChannelId) && !channelId.equals(oldChannelId) &&
                AbfUtils.isOreoOrLater()) {
            // Remove the old Channel
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(oldChannelId);
            }
        }
        PrefsStore.putPrefString(mContext, KEY_FOREGROUND_NOTIFICATION_CHANNEL_ID, channelId);
        PrefsStore.putPrefString(mContext, KEY_FOREGROUND_NOTIFICATION_CHANNEL_NAME, channelName);
    }

    /**
     * Asks the listener for push-notification parameters by handing it a callback, and writes
     * whatever values it passes to ABFSDKSettings. Nothing happens without a listener, so
     * setABFSDKListener must be called first. Values are stored only when the listener calls back.
     */
    public void registerNotificationParameters() {
        ABFSDKListener listener = mListener;
        if (listener != null) {
            listener.setNotificationParameter(new ABFNotificationParameterListener() {
                @Override
                public void setNotificationParameter(String notificationTitle, int iconResID, String notificationSound, long[] notificationVibrate, int[] notificationLights, String launchClassName) {
                    ABFSDKSettings.getInstance(mContext).setNotificationTitle(notificationTitle);
                    ABFSDKSettings.getInstance(mContext).setNotificationIcon(iconResID);
                    ABFSDKSettings.getInstance(mContext).setNotificationSound(notificationSound);
                    ABFSDKSettings.getInstance(mContext).setNotificationVibrate(notificationVibrate);
                    ABFSDKSettings.getInstance(mContext).setNotificationLights(notificationLights);
                    ABFSDKSettings.getInstance(mContext).setNotificationLaunchClass(launchClassName);

                    // Oreo以降は通知チャンネルを作成する
                    if (AbfUtils.isOreoOrLater()) {
                        // The beacon notification setting is stored before the channel is created.
                        ABFSDKSettings.getInstance(mContext).setNotificationBeaconNotification("PushNotification");
                        LocalNotifier.getInstance(mContext).createNotificationChannel();
                    }
                }
            });
        }
    }

    /**
     * プロバイダIDでログインし、モニタリングを開始する
     * @param providerID  プロバイダID
     * @param listener 処理結果のセットされた{@link ABFSDK.ABFStartMonitoringListener}
     */
    public void startMonitoringWithProviderId(final String providerID, final ABFStartMonitoringListener listener) {
        AbfLog.verbose("");

        // Checks run in a fixed order: argument, then fine-location permission, then that
        // monitoring is not already running. Each failure answers the listener synchronously and
        // changes no state.
        if (TextUtils.isEmpty(providerID)) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // need location information
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION));
            }
            return;
        }

        // Any other status, including errors and NOT_STARTED, allows a new start. The earlier
        // status is overwritten only when the session start succeeds or fails.
        if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            AbfLog.error("invalid monitoring status = [%s]", ABFMonitoringStatus.getDescription(mMonitoringStatus));
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        // mLogin is set before register is called, so later steps can read it. It is cleared again
        // on a login error.
        PseudoLogin login = new PseudoLogin(mContext);
        mLogin = login;
        login.register(providerID, new ABFLogin.BiCallback<ABFError, String, Void>() {
            @Override
            public Void invoke(ABFError abfError, String accountID) {
                if (abfError != null) {
                    mLogin = null;
                    if (listener != null) {
                        listener.failure(abfError);
                    }

                } else {
                    // The provider id is passed as the group id, and the account id returned by
                    // register is passed as the access token to the UUID and location requests.
                    startMonitoringWithSession(providerID, accountID, new ABFStartMonitoringListener() {
                        @Override
                        public void success(ABFDeviceSettingStatus status) {
                            if (listener != null) {
                                listener.success(status);
                            }
                        }

                        @Override
                        public void failure(final ABFError error) {
                            // A failed session start logs out remotely, and the listener gets the
                            // error only after the logout completes.
                            mLogin.logOutRemote(new ABFLogin.VoidCallback() {
                                @Override
                                public Void invoke() {
                                    if (listener != null) {
                                        listener.failure(error);
                                    }
                                    return null;
                                }
                            });
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * アカウント名とパスワードでログインし、モニタリングを開始する
     * @param accountName  アカウント名
     * @param password  パスワード
     * @param groupId   グループID
     * @param listener 処理結果のセットされた{@link ABFSDK.ABFStartMonitoringListener}
     */
    public void startMonitoringWithAccountName(final String accountName, final String password, final String groupId, final ABFStartMonitoringListener listener) {
        AbfLog.verbose("");

        // Each of accountName, password and groupId must be non-empty, and the password must have
        // at least 8 characters. For example, a 7-character password fails at once with
        // INVALID_ARGUMENT.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password) || password.length() < 8 || TextUtils.isEmpty(groupId)) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // need location information
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION));
            }
            return;
        }

        if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            AbfLog.error("invalid monitoring status = [%s]", ABFMonitoringStatus.getDescription(mMonitoringStatus));
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        PseudoUserLogin login = new PseudoUserLogin(mContext);
        mLogin = login;
        // On success the returned account id becomes the access token for the UUID and location
        // requests, with groupId as the group.
        login.loginWithNameAndPassword(groupId, accountName, password, new ABFLogin.BiCallback<ABFError, String, Void>() {
            @Override
            public Void invoke(ABFError abfError, String accountID) {
                if (abfError != null) {
                    mLogin = null;
                    if (listener != null) {
                        listener.failure(abfError);
                    }

                } else {
                    startMonitoringWithSession(groupId, accountID, new ABFStartMonitoringListener() {
                        @Override
                        public void success(ABFDeviceSettingStatus status) {
                            if (listener != null) {
                                listener.success(status);
                            }
                        }

                        @Override
                        public void failure(final ABFError error) {
                            mLogin.logOutRemote(new ABFLogin.VoidCallback() {
                                @Override
                                public Void invoke() {
                                    if (listener != null) {
                                        listener.failure(error);
                                    }
                                    return null;
                                }
                            });
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * 新規にアカウント名とパスワードを用いて、仮ユーザを作成する。
     * @param accountName アカウントの名前
     * @param password パスワード
     * @param groupId グループID
     * @param listener 実行結果が返る
     */
    public void startMonitoringWithNewAccountName(final String accountName, final String password, final String groupId, final ABFStartMonitoringListener listener) {
        AbfLog.verbose("");

        // Same argument rules as startMonitoringWithAccountName: non-empty values and a password
        // of at least 8 characters.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password) || password.length() < 8 || TextUtils.isEmpty(groupId)) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // need location information
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION));
            }
            return;
        }

        if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            AbfLog.error("invalid monitoring status = [%s]", ABFMonitoringStatus.getDescription(mMonitoringStatus));
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        PseudoUserLogin login = new PseudoUserLogin(mContext);
        mLogin = login;
        // register creates the pseudo user and logs it in. After that the flow is the same as a
        // name-and-password login.
        login.register(groupId, accountName, password, new ABFLogin.BiCallback<ABFError, String, Void>() {
            @Override
            public Void invoke(ABFError abfError, String accountID) {
                if (abfError != null) {
                    mLogin = null;
                    if (listener != null) {
                        listener.failure(abfError);
                    }

                } else {
                    startMonitoringWithSession(groupId, accountID, new ABFStartMonitoringListener() {
                        @Override
                        public void success(ABFDeviceSettingStatus status) {
                            if (listener != null) {
                                listener.success(status);
                            }
                        }

                        @Override
                        public void failure(final ABFError error) {
                            mLogin.logOutRemote(new ABFLogin.VoidCallback() {
                                @Override
                                public Void invoke() {
                                    if (listener != null) {
                                        listener.failure(error);
                                    }
                                    return null;
                                }
                            });
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * メールアドレスとパスワードでログインし、モニタリングを開始する。
     * @param email Eメールアドレス
     * @param password パスワード
     * @param groupId グループID
     * @param listener 実行結果が返る
     */
    public void startMonitoringWithEmail(final String email, final String password, final String groupId, final ABFStartMonitoringListener listener) {
        AbfLog.verbose("");

        // Same argument rules as the name-based starts, with the email in place of the account
        // name.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || password.length() < 8 || TextUtils.isEmpty(groupId)) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // need location information
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION));
            }
            return;
        }

        if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            AbfLog.error("invalid monitoring status = [%s]", ABFMonitoringStatus.getDescription(mMonitoringStatus));
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        GroupLogin login = new GroupLogin(mContext);
        mLogin = login;
        login.login(email, password, groupId, new ABFLogin.BiCallback<ABFError, String, Void>() {
            @Override
            public Void invoke(final ABFError abfError, String accountID) {
                if (abfError != null) {
                    // INVALID_GROUP is reported only after the remote logout finishes. Every other
                    // login error clears mLogin and reports at once.
                    if (abfError.getErrorCode() == ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_GROUP) {
                        // need to logout from GroupLogin
                        mLogin.logOutRemote(new ABFLogin.VoidCallback() {
                            @Override
                            public Void invoke() {
                                mLogin = null;
                                if (listener != null) {
                                    listener.failure(abfError);
                                }
                                return null;
                            }
                        });
                    } else {
                        mLogin = null;
                        if (listener != null) {
                            listener.failure(abfError);
                        }
                    }

                } else {
                    startMonitoringWithSession(groupId, accountID, new ABFStartMonitoringListener() {
                        @Override
                        public void success(ABFDeviceSettingStatus status) {
                            if (listener != null) {
                                listener.success(status);
                            }
                        }

                        @Override
                        public void failure(final ABFError error) {
                            // mLogin is cleared once the logout completes, before the listener
                            // hears the error.
                            mLogin.logOutRemote(new ABFLogin.VoidCallback() {
                                @Override
                                public Void invoke() {
                                    mLogin = null;
                                    if (listener != null) {
                                        listener.failure(error);
                                    }
                                    return null;
                                }
                            });
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * 指定したビーコンリージョンをスタンドアロンモードでモニタリングする。
     * @param regions モニタリングするビーコンリージョン(1件以上20件以下)
     * @param listener 実行結果が返る
     */
    public void startMonitoringWithBeaconRegions(Collection<ABFBeaconRegion> regions, final ABFStartMonitoringListener listener) {
        AbfLog.verbose("");

        // Stand-alone mode is refused with NOT_APPLICABLE unless AbfUtils.isEnabled returns true.
        // This check comes before argument validation.
        if (!AbfUtils.isEnabled()) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_APPLICABLE));
            }
            return;
        }

        // From 1 to 20 regions are allowed. For example, 21 regions fail with INVALID_ARGUMENT
        // before the duplicate and permission checks.
        if (regions == null || regions.size() == 0 || regions.size() > 20) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        // uniqueIdの重複チェック
        HashSet<Object> keys = new HashSet<Object>();
        for (ABFBeaconRegion region : regions) {
            if (!keys.add(region.getUniqueId())) {
                if (listener != null) {
                    listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
                }
                return;
            }
        }

        // UUID・major・minorの組み合わせの重複チェック
        keys.clear();
        for (ABFBeaconRegion region : regions) {
            // The key joins uuid, major and minor with commas. Two regions (U,1,2) under different
            // unique ids are still rejected, and a null major or minor becomes the text null, so
            // two regions that both lack a minor also collide.
            if (!keys.add(region.getProximityUuid() + "," + region.getMajor() + "," + region.getMinor())) {
                if (listener != null) {
                    listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
                }
                return;
            }
        }

        // Permission is checked after the region checks, so bad arguments are reported even
        // without location permission.
        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // need location information
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION));
            }
            return;
        }

        if (mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            AbfLog.error("invalid monitoring status = [%s]", ABFMonitoringStatus.getDescription(mMonitoringStatus));
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        // Passes the caller's listener through unchanged. No login object is created for this
        // mode.
        startMonitoringRegions(regions, new ABFStartMonitoringListener() {
            @Override
            public void success(ABFDeviceSettingStatus status) {
                if (listener != null) {
                    listener.success(status);
                }
            }

            @Override
            public void failure(ABFError error) {
                if (listener != null) {
                    listener.failure(error);
                }
            }
        });
    }

    /**
     * パスワードを変更する
     * @param newPassword 新しいパスワード(8文字以上)
     * @param oldPassword 現在のパスワード
     * @param listener 実行結果が返る
     */
    public void changePassword(final String newPassword, final String oldPassword, final ABFChangePasswordListener listener) {
        AbfLog.verbose("");

        // A null listener throws. Invalid arguments fail synchronously, and a new password shorter
        // than 8 characters is rejected.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 8 || TextUtils.isEmpty(oldPassword)) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                // On success sendRequest returns a new session key and expiry. Both are stored, so
                // mSessionProvider sends the new key from the next request.
                mLogin.sendRequest(mSessionProvider, newPassword, oldPassword, new ABFLogin.TripleCallback<ABFError, String, String, Void>() {
                    @Override
                    public Void invoke(ABFError abfError, String sessionKey, String expiredDate) {
                        if (abfError != null) {
                            AbfLog.error("error = [%s]", abfError.toString());
                            ABFError.ABFErrorCode errorCode = abfError.getErrorCode();
                            // NOT_APPLICABLE is spared here in addition to network and bad-request
                            // errors, so those three fail only the call and leave monitoring
                            // running.
                            if (errorCode != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    errorCode != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_APPLICABLE &&
                                    errorCode != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }

                            listener.failure(abfError);
                            return null;
                        }

                        // パスワード変更が成功
                        ABFSDK.getInstance(mContext).setSessionKey(sessionKey);
                        ABFSDK.getInstance(mContext).setSessionExpiredDate(expiredDate);

                        listener.success();

                        return null;
                    }
                });
            }
        });
    }

    /**
     * このメソッドは独自アプリの初期化時にコールしてください。
     * SDKが利用する各種モニタリング機能の初期設定がされます。
     */
    public void notifyApplicationOnCreate() {
        // Same as the listener overload with no listener, so a lost permission during resume is
        // only recorded in the restart flag.
        notifyApplicationOnCreate(null);
    }

    /**
     * このメソッドは独自アプリの初期化時にコールしてください。
     * SDKが利用する各種モニタリング機能の初期設定がされます。
     * @param listener 状態復元中にエラーが発生した場合に結果が通知される
     */
    public void notifyApplicationOnCreate(ABFApplicationOnCreateListener listener) {
        AbfLog.verbose("");

        // Stored before resuming, so a missing location permission found during resumeMonitoring
        // can be reported to it.
        mApplicationListener = listener;

        resumeMonitoring();

        // Registered after the resume, whatever its outcome.
        ABFBroadcastReceiver.register(mContext);
    }

    /**
     * 現在のモニタリング状態を返す。モニタリング中であればログイン状態も確認する。
     * @return mMonitoringStatus 現在のStatus
     */
    public ABFMonitoringStatus refreshMonitoringStatus() {
        // Loads the stored status only when the field is null. An in-memory value otherwise wins
        // over preferences.
        if (mMonitoringStatus == null) {
            loadMonitoringStatus();
        }

        // For an expired session the login check runs asynchronously and may change the status
        // after this method has returned. The value returned below is the one from before that
        // check.
        if (mLogin != null &&
                mMonitoringStatus == ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            verifyLoginStatus();
        }

        if (mMonitoringStatus != null) {
            AbfLog.debug("status = [%s]", ABFMonitoringStatus.getDescription(mMonitoringStatus));
        }

        // A missing status is reported as NOT_STARTED.
        return mMonitoringStatus == null ? ABFMonitoringStatus.ABF_MONITORING_STATUS_NOT_STARTED : mMonitoringStatus;
    }

    public ABFMonitoringStatus getMonitoringStatus() {
        // The restart flag takes priority. While it is set, PERMISSION_ERROR is returned and
        // refreshMonitoringStatus, with its login check, is skipped.
        if (PrefsStore.getPrefBoolean(mContext, KEY_FLAG_RESTART_REQUIRED, false)) {
            return ABFMonitoringStatus.ABF_MONITORING_STATUS_PERMISSION_ERROR;
        }

        return refreshMonitoringStatus();
    }

    /**
     * 現在のモードを返す
     * @return mMonitoringMode 現在のモード
     */
    public ABFMonitoringMode getMonitoringMode() {
        // Loads the stored mode only when the field is null. A missing value is reported as
        // INVALID.
        if (mMonitoringMode == null) {
            loadMonitoringMode();
        }

        if (mMonitoringMode != null) {
            AbfLog.debug("mode = [%s]", ABFMonitoringMode.getDescription(mMonitoringMode));
        }

        return mMonitoringMode == null ? ABFMonitoringMode.ABF_MONITORING_MODE_INVALID : mMonitoringMode;
    }

    /**
     * 受信したローカル通知が開かれた際の処理を行う
     */
    public void openReceivedLocalNotification(Intent intent) {
        AbfLog.debug("");

        // Handles a tapped local notification. The OPENPUSH action is posted for beacon or gps
        // notifications once the login check passes, and any serialized item details in the intent
        // are rebuilt into one ABFContentsItem for didReceiveContents. Nothing happens without a
        // login object. Delivering the contents does not wait for the login check.
        if (mLogin == null) {
            AbfLog.error("not logged-in");
            return;
        }

        if (intent == null) {
            AbfLog.error("invalid argument");
            return;
        }

        // The extras must be present. Each of the string extras read below may still be null on
        // its own.
        if (intent.getExtras() == null || intent.getExtras().isEmpty()) {
            AbfLog.error("notificationInfo is empty");
            return;
        }

        final String type = intent.getStringExtra("type");
        final String requestId = intent.getStringExtra("requestId");
        final String campaignId = intent.getStringExtra("campaignId");
        final String contentId = intent.getStringExtra("contentsId");

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                // A network failure during re-login still lets the action be sent. Any other error
                // stops the post but not the delivery below.
                if (error != null && error.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK) {
                    AbfLog.error("login status is invalid");
                    return;
                }

                // ログイン状態であればアクションの送信を行う
                if (type != null && (type.equals("beacon") || type.equals("gps"))) {
                    getInstance(mContext).postAction(ABFActionType.getActionTypeString(ABFActionType.ABF_ACTION_COMMAND_OPENPUSH), requestId, campaignId, contentId);
                }
            }
        });

        // The extra is cast without checking its element type. Delivery happens only when it holds
        // at least one detail.
        List<ABFContentsItemDetail> list =
                (List<ABFContentsItemDetail>) intent.getSerializableExtra("itemDetails");

        if (list != null && list.size() > 0) {
            ABFContentsItem item = new ABFContentsItem();

            item.requestId = requestId;
            item.contentsId = contentId;
            item.campaignId = campaignId;

            // The type string picks the trigger type for both the item and the didReceiveContents
            // call.
            item.triggerType = ABFTriggerType.getType(type);
            item.itemDetailList = list;
            item.itemName = intent.getStringExtra("itemName");
            item.beaconData = (ABFBeaconData) intent.getSerializableExtra("beaconData");
            item.groupName = intent.getStringExtra("groupName");

            ArrayList<ABFContentsItem> pushList = new ArrayList<ABFContentsItem>();
            pushList.add(item);
            if (mListener != null) {
                mListener.didReceiveContents(pushList, ABFTriggerType.getType(type), item.groupName, true, null);
            }
        }
    }

    /**
     * モニタリングを終了する
     * @param listener 処理完了結果を返す {@link ABFStopMonitoringListener}
     */
    public void stopMonitoring(final ABFStopMonitoringListener listener) {
        // A status other than MONITORING, including one that was never set, completes the listener
        // at once with no state change.
        if (refreshMonitoringStatus() != ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            // invalid status
            AbfLog.error("invalid monitoring status = [%s]", refreshMonitoringStatus());
            if (listener != null) {
                listener.completionHandler();
            }
            return;
        }

        // stop monitoring
        setMonitoringStatus(ABFMonitoringStatus.ABF_MONITORING_STATUS_NOT_STARTED);

        // stop managers
        stopMonitoringManagers();

        // Server mode stops beacon log detection first, then logs out, clears the restart flag and
        // sets the mode to INVALID before completing. Stand-alone mode clears them at once, since
        // it has no login or uploader to stop.
        switch (mMonitoringMode) {
            case ABF_MONITORING_MODE_SERVER:
                // stopDetecting errors are only logged. The logout and completion still follow.
                BeaconLogUploader.getInstance(mContext).stopDetecting(new BeaconLogUploader.Callback<VolleyError, Void>() {
                    @Override
                    public Void call(VolleyError requestError) {
                        if (requestError != null) {
                            AbfLog.error("stopPosting error : %s", requestError.toString());
                        }

                        // Without a login object the same cleanup runs without the remote logout.
                        if (mLogin != null) {
                            mLogin.logOutRemote(new ABFLogin.VoidCallback() {
                                @Override
                                public Void invoke() {
                                    mLogin = null;
                                    PrefsStore.putPrefBoolean(mContext, KEY_FLAG_RESTART_REQUIRED, false);

                                    setMonitoringMode(ABFMonitoringMode.ABF_MONITORING_MODE_INVALID);

                                    if (listener != null) {
                                        listener.completionHandler();
                                    }
                                    return null;
                                }
                            });
                        } else {
                            PrefsStore.putPrefBoolean(mContext, KEY_FLAG_RESTART_REQUIRED, false);

                            setMonitoringMode(ABFMonitoringMode.ABF_MONITORING_MODE_INVALID);

                            if (listener != null) {
                                listener.completionHandler();
                            }
                        }
                        return null;
                    }
                });
                break;

            case ABF_MONITORING_MODE_STAND_ALONE:
                PrefsStore.putPrefBoolean(mContext, KEY_FLAG_RESTART_REQUIRED, false);
                setMonitoringMode(ABFMonitoringMode.ABF_MONITORING_MODE_INVALID);
                if (listener != null) {
                    listener.completionHandler();
                }
                break;

            default:
                break;
        }
    }

    /**
     * モニタリング中の場合に、位置情報の権限を確認してビーコンのスキャンを再開する
     * @param listener {@link ABFStartMonitoringListener}で再開の成否を知らせる
     */
    public void restartMonitoring(final ABFStartMonitoringListener listener) {
        // Only a MONITORING session can be restarted. The restart flag set by resumeMonitoring
        // stays set, because only stopMonitoring clears it.
        if (mMonitoringStatus != ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            // invalid status
            AbfLog.error("Current is Not monitoring status = [%s]", mMonitoringStatus == null ? null : ABFMonitoringStatus.getDescription(mMonitoringStatus));
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_STATUS));
            }
            return;
        }

        // Fails with PERMISSION_DENIED_ACCESS_FINE_LOCATION while permission is still missing, so
        // the caller can ask again after the user grants it.
        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // need location information
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION));
            }
            return;
        }

        // updateListener replaces the scan-state listener. Both answers report success with the
        // current device settings, so the caller learns Bluetooth and location state from the
        // flags rather than from a failure.
        BeaconRegionManager.getInstance(mContext).updateListener(new BeaconRegionManager.ScanStateListener() {
            @Override
            public void onReady() {
                AbfLog.verbose("");
                if (listener != null) {
                    listener.success(getDeviceSettingStatus());
                }
            }

            @Override
            public void onUnavailable() {
                AbfLog.verbose("");
                if (listener != null) {
                    listener.success(getDeviceSettingStatus());
                }
            }
        });
    }

    /**
     * 検出済みビーコンのキャッシュを消去する
     */
    public void clearDetectedBeaconCache() {
        AbfLog.verbose("");
        // Does nothing when no cache exists yet.
        RangedBeaconStore store = mRangedBeaconStore;
        if (store != null) {
            store.clearBeacons();
        }
    }

    /**
     * 仮ユーザのカスタムフィールドへの登録(ユーザコード等)
     * @param abfAccountUserInfo ユーザーにセットする情報
     * @param listener カスタムフィールド登録結果を返す
     */
    public void setAccountUserInfo(final ABFAccountUserInfo abfAccountUserInfo, final ABFCreatePseudoUserListener listener) {
        AbfLog.verbose("");

        // A null listener throws, and a null info object fails with INVALID_ARGUMENT before the
        // login check.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (abfAccountUserInfo == null) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                JSONObject customFieldParams = null;

                // Custom fields become one object keyed by keyName, each holding name, type
                // string, value and disable. A field that fails to serialize is logged and left
                // out while the rest are sent.
                if (abfAccountUserInfo.customInfos != null && abfAccountUserInfo.customInfos.size() > 0) {
                    ArrayList<ABFAccountUserCustomInfo> customFields = abfAccountUserInfo.customInfos;
                    customFieldParams = new JSONObject();
                    for (ABFAccountUserCustomInfo customField : customFields) {
                        try {
                            JSONObject fieldParams = new JSONObject();
                            fieldParams.put("name", customField.name);
                            fieldParams.put("type", customField.type.toTypeString());
                            fieldParams.put("value", customField.value);
                            fieldParams.put("disable", customField.disable);

                            customFieldParams.put(customField.keyName, fieldParams);
                        } catch (JSONException ex) {
                            AbfLog.error("failed put to JSONObject");
                        }
                    }
                }

                // user setting
                JSONObject params = new JSONObject();
                try {
                    // _id is sent only when present. gender and the three birth fields are always
                    // sent, as empty strings when missing.
                    if (!TextUtils.isEmpty(abfAccountUserInfo.userInfoId)) {
                        params.put(KEY_ID, abfAccountUserInfo.userInfoId);
                    }
                    if (!TextUtils.isEmpty(abfAccountUserInfo.gender)) {
                        params.put("gender", abfAccountUserInfo.gender);
                    } else {
                        params.put("gender", "");
                    }
                    if (!TextUtils.isEmpty(abfAccountUserInfo.yearOfBirth)) {
                        params.put("yearOfBirth", abfAccountUserInfo.yearOfBirth);
                    } else {
                        params.put("yearOfBirth", "");
                    }
                    if (!TextUtils.isEmpty(abfAccountUserInfo.monthOfBirth)) {
                        // Month and day are zero-padded to two digits, so "3" becomes "03". A
                        // non-numeric value ends the method in the catch below, and the listener
                        // is not called.
                        params.put("monthOfBirth", String.format("%02d", Integer.valueOf(abfAccountUserInfo.monthOfBirth)));
                    } else {
                        params.put("monthOfBirth", "");
                    }
                    if (!TextUtils.isEmpty(abfAccountUserInfo.dayOfBirth)) {
                        // dayOfBirth is sent under the key dateOfBirth, the same key
                        // getAccountUserInfo reads back.
                        params.put("dateOfBirth", String.format("%02d", Integer.valueOf(abfAccountUserInfo.dayOfBirth)));
                    } else {
                        params.put("dateOfBirth", "");
                    }
                    // customField is sent whenever the list exists. For an empty list,
                    // customFieldParams is null, and org.json's put with a null value removes the
                    // key, so nothing is sent.
                    if (abfAccountUserInfo.customInfos != null) {
                        params.put("customField", customFieldParams);
                    }
                    // The version text is this prefix followed by the literal digits, not
                    // AbfUtils.getSdkIdentifier as used in the other requests.
                    params.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));
                } catch (JSONException ex) {
                    AbfLog.error("could not put string to parameters", ex);
                    return;
                } catch (NumberFormatException ex) {
                    AbfLog.error("could not put string to parameters", ex);
                    return;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                // PUT to the user-info endpoint for the stored group id.
                apiClient.updateUserInfo(mSessionProvider, getGroupId(), params, "PUT", new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONObject result) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            // Network and bad-request errors fail only this call. Any other error
                            // also ends monitoring.
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }
                            listener.failure(abfError);
                            return null;
                        }

                        listener.success();

                        return null;
                    }
                });
            }
        });
    }

    /**
     * ABFのテーブルデータから条件に一致するデータリストを返す
     * @param tableId テーブルID
     * @param moduleId モジュールID
     * @param conditions 検索条件
     * @param listener Itemリストが返る
     */
    public void searchCustomItemsByModuleId(final String tableId,
                                            final String moduleId,
                                            final JSONObject conditions,
                                            final ABFGetCustomItemListListener listener) {
        AbfLog.verbose("");

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // A null listener throws. Null table, module or conditions fail with INVALID_ARGUMENT
        // before the login check.
        if (tableId == null || moduleId == null || conditions == null) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                // The query is moduleId=<encoded modItemId(moduleId)>&moduleValue=<encoded
                // conditions JSON>. The conditions object is sent exactly as given.
                final String queryParameters = String.format("%s=%s&%s=%s",
                        "moduleId", AbfUtils.urlEncode(AbfUtils.modItemId(moduleId)),
                        "moduleValue", AbfUtils.urlEncode(conditions.toString()));
                apiClient.searchCustomized(mSessionProvider, tableId, queryParameters, new RequestManager.PairResultCallback<VolleyError, JSONArray, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONArray response) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            // A NOT_FOUND answer is reported to the listener but does not end
                            // monitoring, like network and bad-request errors.
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }
                            listener.failure(abfError);
                            return null;
                        }

                        // A missing itemName or modules in any element aborts the whole list with
                        // failure(null).
                        try {
                            ArrayList<ABFCustomItem> list = new ArrayList<ABFCustomItem>();
                            for (int i = 0; i < response.length(); i++) {
                                ABFCustomItem customItem = new ABFCustomItem();
                                JSONObject object = response.getJSONObject(i);

                                customItem.itemName = object.getString(KEY_ITEM_NAME);
                                customItem.itemDetailList = new ArrayList<>();
                                JSONArray moduleList = object.getJSONArray("modules");
                                for (int h = 0; h < moduleList.length(); h++) {
                                    JSONObject moduleObject = moduleList.getJSONObject(h);
                                    if (moduleObject != null) {
                                        ABFCustomItemDetail itemDetail = new ABFCustomItemDetail();
                                        itemDetail.loadFromJson(moduleObject, customItem.itemName);
                                        customItem.itemDetailList.add(itemDetail);
                                    }
                                }

                                list.add(customItem);
                            }

                            listener.success(list);

                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);

                            listener.failure(null);
                            return null;

                        } catch (NumberFormatException ex) {
                            AbfLog.error("invalid data", ex);

                            listener.failure(null);
                            return null;
                        }

                        return null;
                    }
                });
            }
        });
    }

    /**
     * ABFのテーブルデータから範囲指定で対象のデータを返す
     * @param tableId テーブルID
     * @param moduleId モジュールID
     * @param moduleType モジュールの種類
     * @param valueStart  範囲指定の始まり
     * @param valueEnd  範囲指定の終わり
     * @param listener Itemリストが返る
     */
    public void searchCustomItemsByModuleId(final String tableId,
                                            final String moduleId,
                                            final ABFContentsItemDetail.ABFItemDetailType moduleType,
                                            final Object valueStart,
                                            final Object valueEnd,
                                            final ABFGetCustomItemListListener listener) {
        AbfLog.verbose("");

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        boolean argumentError = false;

        // At least one bound is required. For example, valueStart 10L with valueEnd null searches
        // {".":{"$gte":10}}.
        if (tableId == null || moduleId == null || (valueStart == null && valueEnd == null)) {
            argumentError = true;

        } else {
            // NUMBER bounds must be Long, JSON is refused in favour of the JSONObject overload,
            // and every other type needs String bounds.
            switch (moduleType) {
                case ABF_ITEM_DETAIL_TYPE_NUMBER:
                    if ((valueStart != null && !(valueStart instanceof Long)) ||
                            (valueEnd != null && !(valueEnd instanceof Long))) {
                        argumentError = true;
                    }
                    break;
                case ABF_ITEM_DETAIL_TYPE_JSON:
                    AbfLog.error("moduleType JSON is not supported by this method. use searchCustomItemsByModuleId(final String tableId, final String moduleId, final JSONObject conditions, final ABFGetCustomItemListListener listener)");
                    argumentError = true;
                    break;
                default:
                    if ((valueStart != null && !(valueStart instanceof String)) ||
                            (valueEnd != null && !(valueEnd instanceof String))) {
                        argumentError = true;
                    }
                    break;
            }
        }

        // All argument errors answer synchronously, before the login check.
        if (argumentError) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                JSONObject param = new JSONObject();

                switch (moduleType) {
                    case ABF_ITEM_DETAIL_TYPE_NUMBER:
                        try {
                            JSONObject paramQ = new JSONObject();
                            if (valueStart != null) {
                                paramQ.put(KEY_GTE, ((Long) valueStart).longValue());
                            }
                            if (valueEnd != null) {
                                paramQ.put(KEY_LTE, ((Long) valueEnd).longValue());
                            }
                            // The range object sits under the key "." in the moduleValue JSON,
                            // with only the bounds that were given.
                            param.put(".", paramQ);

                        } catch (JSONException ex) {
                            AbfLog.error("could not put object:" + ex);

                        } catch (NumberFormatException ex) {
                            AbfLog.error("could not parse int:" + ex);
                        }
                        break;

                    default:
                        try {
                            JSONObject paramQ = new JSONObject();
                            if (valueStart != null) {
                                // String bounds are put into the JSON as given, with no
                                // conversion.
                                paramQ.put(KEY_GTE, valueStart);
                            }
                            if (valueEnd != null) {
                                paramQ.put(KEY_LTE, valueEnd);
                            }
                            param.put(".", paramQ);

                        } catch (JSONException ex) {
                            AbfLog.error("could not put object:" + ex);
                        }
                        break;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                final String queryParameters = String.format("%s=%s&%s=%s",
                        "moduleId", AbfUtils.urlEncode(AbfUtils.modItemId(moduleId)),
                        "moduleValue", AbfUtils.urlEncode(param.toString()));
                apiClient.searchCustomized(mSessionProvider, tableId, queryParameters, new RequestManager.PairResultCallback<VolleyError, JSONArray, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONArray response) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }
                            listener.failure(abfError);
                            return null;
                        }

                        try {
                            ArrayList<ABFCustomItem> list = new ArrayList<ABFCustomItem>();
                            for (int i = 0; i < response.length(); i++) {
                                ABFCustomItem customItem = new ABFCustomItem();
                                JSONObject object = response.getJSONObject(i);

                                customItem.itemName = object.getString(KEY_ITEM_NAME);
                                customItem.itemDetailList = new ArrayList<>();
                                JSONArray moduleList = object.getJSONArray("modules");
                                for (int h = 0; h < moduleList.length(); h++) {
                                    JSONObject moduleObject = moduleList.getJSONObject(h);
                                    if (moduleObject != null) {
                                        ABFCustomItemDetail itemDetail = new ABFCustomItemDetail();
                                        itemDetail.loadFromJson(moduleObject, customItem.itemName);
                                        customItem.itemDetailList.add(itemDetail);
                                    }
                                }

                                list.add(customItem);
                            }

                            listener.success(list);

                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);

                            listener.failure(null);
                            return null;

                        } catch (NumberFormatException ex) {
                            AbfLog.error("invalid data", ex);

                            listener.failure(null);
                            return null;
                        }

                        return null;
                    }
                });
            }
        });
    }

    /**
     * ABFのテーブルデータから対象のデータを返す
     * @param tableId テーブルID
     * @param moduleId モジュールID
     * @param moduleType モジュールの種類
     * @param value 検索する値
     * @param listener Itemリストが返る
     */
    public void searchCustomItemsByModuleId(final String tableId,
                                            final String moduleId,
                                            final ABFContentsItemDetail.ABFItemDetailType moduleType,
                                            final Object value,
                                            final ABFGetCustomItemListListener listener) {
        AbfLog.verbose("");

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        boolean argumentError = false;

        // All four inputs are required here, unlike the range overload, which allows one missing
        // bound.
        if (tableId == null || moduleId == null || value == null || moduleType == null) {
            argumentError = true;

        } else {
            switch (moduleType) {
                case ABF_ITEM_DETAIL_TYPE_NUMBER:
                    // The type checks match the conversions below, so each cast there succeeds.
                    if (!(value instanceof Long)) {
                        argumentError = true;
                    }
                    break;
                case ABF_ITEM_DETAIL_TYPE_JSON:
                    if (!(value instanceof JSONObject)) {
                        argumentError = true;
                    }
                    break;
                default:
                    if (!(value instanceof String)) {
                        argumentError = true;
                    }
                    break;
            }
        }

        if (argumentError) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                String moduleValue = "";

                switch (moduleType) {
                    // For example, 42L is sent as 42, a JSONObject as its JSON text, and the
                    // string abc as "abc" with quotes.
                    case ABF_ITEM_DETAIL_TYPE_NUMBER:
                        try {
                            moduleValue = String.valueOf(((Long) value).longValue());
                        } catch (NumberFormatException ex) {
                            AbfLog.error("could not parse int:" + ex);
                        }
                        break;

                    case ABF_ITEM_DETAIL_TYPE_JSON:
                        moduleValue = ((JSONObject) value).toString();
                        break;

                    default:
                        // 文字列はダブルクォートで囲む
                        moduleValue = String.format("\"%s\"", (String) value);
                        break;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                final String queryParameters = String.format("%s=%s&%s=%s",
                        "moduleId", AbfUtils.urlEncode(AbfUtils.modItemId(moduleId)),
                        "moduleValue", AbfUtils.urlEncode(moduleValue));
                apiClient.searchCustomized(mSessionProvider, tableId, queryParameters, new RequestManager.PairResultCallback<VolleyError, JSONArray, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONArray response) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }
                            listener.failure(abfError);
                            return null;
                        }

                        try {
                            ArrayList<ABFCustomItem> list = new ArrayList<ABFCustomItem>();
                            for (int i = 0; i < response.length(); i++) {
                                ABFCustomItem customItem = new ABFCustomItem();
                                JSONObject object = response.getJSONObject(i);

                                customItem.itemName = object.getString(KEY_ITEM_NAME);
                                customItem.itemDetailList = new ArrayList<>();
                                JSONArray moduleList = object.getJSONArray("modules");
                                for (int h = 0; h < moduleList.length(); h++) {
                                    JSONObject moduleObject = moduleList.getJSONObject(h);
                                    if (moduleObject != null) {
                                        ABFCustomItemDetail itemDetail = new ABFCustomItemDetail();
                                        itemDetail.loadFromJson(moduleObject, customItem.itemName);
                                        customItem.itemDetailList.add(itemDetail);
                                    }
                                }

                                list.add(customItem);
                            }

                            listener.success(list);

                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);

                            listener.failure(null);
                            return null;

                        } catch (NumberFormatException ex) {
                            AbfLog.error("invalid data", ex);

                            listener.failure(null);
                            return null;
                        }

                        return null;
                    }
                });
            }
        });
    }

    /**
     * ABFのテーブルデータからitemNameで特定のデータリストを返す
     * @param tableId テーブルID
     * @param itemName テーブルのitemName
     * @param listener Itemリストが返る
     */
    public void searchCustomItemsByItemName(final String tableId,
                                            final String itemName,
                                            final ABFGetCustomItemListListener listener) {
        AbfLog.verbose("");

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // A null listener throws earlier. Here null arguments fail with INVALID_ARGUMENT before
        // the login check.
        if (tableId == null || itemName == null) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                // The query holds only itemName=<encoded itemName>, with no module filter.
                final String queryParameters = String.format("%s=%s",
                        KEY_ITEM_NAME, AbfUtils.urlEncode(itemName));
                apiClient.searchCustomized(mSessionProvider, tableId, queryParameters, new RequestManager.PairResultCallback<VolleyError, JSONArray, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONArray response) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }
                            listener.failure(abfError);
                            return null;
                        }

                        try {
                            ArrayList<ABFCustomItem> list = new ArrayList<ABFCustomItem>();
                            for (int i = 0; i < response.length(); i++) {
                                ABFCustomItem customItem = new ABFCustomItem();
                                JSONObject object = response.getJSONObject(i);

                                customItem.itemName = object.getString(KEY_ITEM_NAME);
                                customItem.itemDetailList = new ArrayList<>();
                                JSONArray moduleList = object.getJSONArray("modules");
                                for (int h = 0; h < moduleList.length(); h++) {
                                    JSONObject moduleObject = moduleList.getJSONObject(h);
                                    if (moduleObject != null) {
                                        ABFCustomItemDetail itemDetail = new ABFCustomItemDetail();
                                        itemDetail.loadFromJson(moduleObject, customItem.itemName);
                                        customItem.itemDetailList.add(itemDetail);
                                    }
                                }

                                list.add(customItem);
                            }

                            listener.success(list);

                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);

                            listener.failure(null);
                            return null;

                        } catch (NumberFormatException ex) {
                            AbfLog.error("invalid data", ex);

                            listener.failure(null);
                            return null;
                        }

                        return null;
                    }
                });
            }
        });
    }

    /**
     ユーザデータをサーバーへ送る
     @param dataToSend セットしたいUserDataをセットする
     @param listener 実行結果が返る
     */
    public void postCustomUserData(final ABFCustomUserData dataToSend,
                                   final ABFPostCustomUserDataListener listener) {
        AbfLog.verbose("");

        // A null payload fails at once when a listener exists. A null listener is allowed
        // throughout this method.
        if (dataToSend == null) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return;
                }

                // モジュール情報
                JSONArray modulesArray = new JSONArray();
                // Each module's value must match its type: Long for NUMBER, JSONObject for JSON,
                // String otherwise. The first mismatch fails the whole post before anything is
                // sent.
                if (dataToSend.modules != null) {
                    for (ABFCustomUserDataModule module : dataToSend.modules) {
                        boolean argumentError;

                        if (module.type == ABFContentsItemDetail.ABFItemDetailType.ABF_ITEM_DETAIL_TYPE_NUMBER) {
                            argumentError = !(module.value instanceof Long);
                        } else if (module.type == ABFContentsItemDetail.ABFItemDetailType.ABF_ITEM_DETAIL_TYPE_JSON) {
                            argumentError = !(module.value instanceof JSONObject);
                        } else {
                            argumentError = !(module.value instanceof String);
                        }

                        if (argumentError) {
                            AbfLog.error("class of value is invalid");
                            if (listener != null) {
                                listener.failure(ABFError.fromCodeWithMessage(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT,
                                        "class of value is invalid"));
                            }
                            return;
                        }

                        // Each module is sent as {"id": modItemId(moduleId), "value": value}. A
                        // JSON failure leaves out only that module.
                        JSONObject modObject = new JSONObject();
                        try {
                            modObject.put("id", AbfUtils.modItemId(module.moduleId));
                            modObject.put("value", module.value);

                            modulesArray.put(modObject);

                        } catch (JSONException ex) {
                            AbfLog.error("could not put object:" + ex);
                        }
                    }
                }

                // Readable情報
                JSONArray readableArray = new JSONArray();
                String readableItem = dataToSend.readable;
                // readable is sent as an array holding the one string, or as an empty array when
                // it is null.
                if (readableItem != null) {
                    readableArray.put(readableItem);
                }

                // timeStamp情報
                long unixTime = new Date().getTime() / 1000L;

                // A fresh request id is sent with the payload. It is not returned to the caller.
                String requestId = AbfUtils.createRequestId();

                // Only dataType "beacon" is posted. Any other dataType fails with INVALID_ARGUMENT
                // after the login check.
                if ("beacon".equals(dataToSend.dataType)) {
                    // データタイプがビーコンの場合
                    String uuid = dataToSend.beacon != null ? dataToSend.beacon.UUID : null;
                    // Without beacon data, UUID is left out and major and minor are sent as "0".
                    int major = dataToSend.beacon != null ? dataToSend.beacon.major : 0;
                    int minor = dataToSend.beacon != null ? dataToSend.beacon.minor : 0;

                    JSONObject params = new JSONObject();
                    try {
                        params.put("type", "beacon");
                        if (uuid != null) {
                            params.put("UUID", uuid);
                        }
                        // major and minor are sent as decimal strings, matching
                        // getCustomItemDetail.
                        params.put("major", Integer.toString(major));
                        params.put("minor", Integer.toString(minor));
                        if (dataToSend.tableId != null) {
                            params.put(KEY_TABLE_ID, dataToSend.tableId);
                        }
                        if (dataToSend.itemName != null) {
                            params.put(KEY_ITEM_NAME, dataToSend.itemName);
                        }

                        params.put("timestamp", unixTime);
                        params.put("modules", modulesArray);
                        params.put("readable", readableArray);
                        params.put("requestId", requestId);
                        params.put("sdkVersion", AbfUtils.getSdkIdentifier());

                    } catch (JSONException ex) {
                        AbfLog.error("could not put string to parameters", ex);
                        return;
                    }

                    RequestManager.getInstance(mContext).postJsonToGroup(mSessionProvider, "/customized/userdata", params, new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                        @Override
                        public Void onResult(VolleyError requestError, JSONObject result) {
                            // With a null listener the response, errors included, is ignored, and
                            // the monitoring status does not change.
                            if (listener != null) {
                                if (requestError != null) {
                                    AbfLog.error("error = [%s]", requestError.toString());
                                    ABFError abfError = ABFError.fromVolleyError(requestError);
                                    if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                            abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                            abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                        updateMonitoringStatus(toMonitoringStatus(abfError));
                                    }

                                    listener.failure(ABFError.fromVolleyError(requestError));

                                } else {
                                    listener.success();
                                }
                            }
                            return null;
                        }
                    });
                    return;
                }

                if (listener != null) {
                    listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
                }
            }
        });
    }

    /**
     * ユーザの連携情報取得
     * @param listener 連携情報結果を返す
     */
    public void getAccountUserInfo(final ABFGetAccountInfoListener listener) {
        AbfLog.verbose("");

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return;
                }

                JSONObject params = new JSONObject();
                try {
                    // The same version text as setAccountUserInfo is built from the two literals.
                    params.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));
                } catch (JSONException ex) {
                    AbfLog.error("could not put string to parameters", ex);
                    return;
                } catch (NumberFormatException ex) {
                    AbfLog.error("could not put string to parameters", ex);
                    return;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                apiClient.updateUserInfo(mSessionProvider, getGroupId(), params, "GET", new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    // These helpers turn a missing key into "", an empty object or false, so a
                    // sparse response still produces a complete info object.
                    private String getJsonString(JSONObject jsonObject, String key) {
                        try {
                            return jsonObject.getString(key);
                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);
                            return "";
                        }
                    }

                    private JSONObject getJsonObject(JSONObject jsonObject, String key) {
                        try {
                            return jsonObject.getJSONObject(key);
                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);
                            return new JSONObject();
                        }
                    }

                    private boolean getJsonBool(JSONObject jsonObject, String key) {
                        try {
                            return jsonObject.getBoolean(key);
                        } catch (JSONException ex) {
                            AbfLog.error("could not found key", ex);
                            return false;
                        }
                    }

                    @Override
                    public Void onResult(VolleyError requestError, JSONObject result) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            // Only network errors are spared here. NOT_FOUND and BAD_REQUEST end
                            // monitoring as well.
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }

                            listener.failure(abfError);
                            return null;
                        }

                        // userInfoId comes from the top-level _id, and the other fields come from
                        // the data object.
                        ABFAccountUserInfo info = new ABFAccountUserInfo();
                        info.userInfoId = getJsonString(result, KEY_ID);

                        JSONObject object = getJsonObject(result, "data");
                        info.gender = getJsonString(object, "gender");
                        info.yearOfBirth = getJsonString(object, "yearOfBirth");
                        info.monthOfBirth = getJsonString(object, "monthOfBirth");
                        // dateOfBirth in the response maps to dayOfBirth, the reverse of
                        // setAccountUserInfo.
                        info.dayOfBirth = getJsonString(object, "dateOfBirth");
                        info.customInfos = new ArrayList<ABFAccountUserCustomInfo>();

                        info.userId = getJsonString(object, "userId");

                        JSONObject customFieldObject = getJsonObject(object, "customField");
                        // Each key of customField becomes one custom info, in the order the JSON
                        // object yields its keys.
                        Iterator<String> customKeys = customFieldObject.keys();
                        while (customKeys.hasNext()) {
                            String customKey = customKeys.next();
                            JSONObject data = getJsonObject(customFieldObject, customKey);

                            ABFAccountUserCustomInfo customInfo = new ABFAccountUserCustomInfo();
                            customInfo.keyName = customKey;
                            customInfo.name = getJsonString(data, "name");
                            // The type string is converted by fromString. A missing type arrives
                            // as the empty string from getJsonString.
                            customInfo.type = ABFAccountUserCustomInfo.ABFAccountUserCustomInfoType.fromString(getJsonString(data, "type"));
                            customInfo.value = getJsonString(data, "value");
                            customInfo.disable = getJsonBool(data, "disable");

                            info.customInfos.add(customInfo);
                        }

                        listener.success(info);

                        return null;
                    }
                });
            }
        });
    }

    /**
     * カスタムテーブルリストをサーバーから取得する
     * @param listener カスタムテーブルリストが返る
     */
    public void getCustomTableList(final ABFGetCustomTableListListener listener) {
        AbfLog.verbose("");

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                // GET of the table list for the session's group.
                apiClient.fetchJsonArray(mSessionProvider, "/customized_manage", new RequestManager.PairResultCallback<VolleyError, JSONArray, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONArray response) {
                        // A JSONException while reading is only logged, and the listener is then
                        // not called.
                        try {
                            if (requestError != null) {
                                AbfLog.error("error = [%s]", requestError.toString());
                                ABFError abfError = ABFError.fromVolleyError(requestError);
                                if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                        abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                        abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                    updateMonitoringStatus(toMonitoringStatus(abfError));
                                }
                                if (listener != null) {
                                    listener.failure(abfError);
                                }

                                return null;
                            }

                            ArrayList<ABFCustomTable> list = new ArrayList<ABFCustomTable>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                // When AbfUtils.getJsonObject yields null for data, the table's
                                // name and detail stay null.
                                String objectId = AbfUtils.getJsonString(object, KEY_ID);
                                JSONObject data = AbfUtils.getJsonObject(object, "data");

                                String name = null;
                                String detail = null;

                                if (data != null) {
                                    name = AbfUtils.getJsonString(data, "tableName");
                                    detail = AbfUtils.getJsonString(data, "detail");
                                }

                                list.add(new ABFCustomTable(objectId, name, detail));
                            }
                            if (listener != null) {
                                listener.success(list);
                            }

                        } catch (JSONException ex) {
                            AbfLog.error("failed getJSONObject", ex);
                        }

                        return null;
                    }
                });
            }
        });
    }

    /**
     * tableIdからカスタムアイテム情報を取得する
     * @param tableId カスタムテーブルリストのtableId
     * @param listener カスタムアイテム情報が返る
     */
    public void getCustomItemList(final String tableId, final ABFGetCustomItemListListener listener) {
        AbfLog.verbose("");

        // An empty tableId fails with INVALID_ARGUMENT before the login check.
        if (TextUtils.isEmpty(tableId)) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return;
                }

                // The path is "/customized/" followed by the tableId, which is not URL-encoded.
                // For example, t1 gives /customized/t1.
                final String urlParameter = String.format("%s%s%s",
                        "/customized", "/", tableId);
                final RequestManager apiClient = RequestManager.getInstance(mContext);
                apiClient.fetchJsonArray(mSessionProvider, urlParameter, new RequestManager.PairResultCallback<VolleyError, JSONArray, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONArray response) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }
                            if (listener != null) {
                                listener.failure(abfError);
                            }

                            return null;
                        }

                        try {
                            ArrayList<ABFCustomItem> pushList = new ArrayList<ABFCustomItem>();
                            for (int i = 0; i < response.length(); i++) {
                                ABFCustomItem customItem = new ABFCustomItem();
                                JSONObject object = response.getJSONObject(i);

                                customItem.beaconDataList = new ArrayList<ABFBeaconData>();
                                // Beacons come from the beacons array when it exists. Otherwise
                                // triggers are only logged, and beaconDataList stays empty.
                                JSONArray beaconObject = AbfUtils.getJsonArray(object, "beacons");
                                if (beaconObject != null) {
                                    for (int h = 0; h < beaconObject.length(); h++) {
                                        String uuid = beaconObject.getJSONObject(h).getString("UUID");
                                        int major = beaconObject.getJSONObject(h).getInt("major");
                                        int minor = beaconObject.getJSONObject(h).getInt("minor");
                                        ABFBeaconData beacon = new ABFBeaconData(uuid, major, minor);
                                        customItem.beaconDataList.add(beacon);
                                    }
                                } else {
                                    JSONArray triggerObject = AbfUtils.getJsonArray(object, "triggers");
                                    if (triggerObject != null) {
                                        for (int h = 0; h < triggerObject.length(); h++) {
                                            AbfLog.info("getCustomItemListWithTableId : response triggers id = "
                                                    + AbfUtils.getJsonString(triggerObject.getJSONObject(h), "id"));
                                            AbfLog.info("getCustomItemListWithTableId : response triggers type = "
                                                    + AbfUtils.getJsonString(triggerObject.getJSONObject(h), "type"));
                                        }
                                    }
                                }
                                // itemName is read before the modules, so every detail is tagged
                                // with it.
                                customItem.itemName = AbfUtils.getJsonString(object, KEY_ITEM_NAME);

                                customItem.itemDetailList = new ArrayList<>();
                                JSONArray modulesArray = AbfUtils.getJsonArray(object, "modules");
                                for (int h = 0; h < modulesArray.length(); h++) {
                                    JSONObject moduleJson = modulesArray.getJSONObject(h);
                                    if (moduleJson != null) {
                                        ABFCustomItemDetail module = new ABFCustomItemDetail();
                                        module.loadFromJson(moduleJson, customItem.itemName);
                                        customItem.itemDetailList.add(module);
                                    }
                                }
                                pushList.add(customItem);
                            }
                            if (listener != null) {
                                listener.success(pushList);
                            }

                        } catch (JSONException ex) {
                            AbfLog.error("failed getJSONObject", ex);
                        }

                        return null;
                    }
                });
            }
        });
    }

    /**
     * beaconデータ+tableIdからカスタム詳細情報を取得する
     * @param beacon ビーコンデータ情報
     * @param tableId カスタムテーブルリストのtableId
     * @param useLog trueの場合はリクエストにlogパラメータを付ける
     * @param listener カスタム詳細情報が返る
     */
    public void getCustomItemDetail(final ABFBeaconData beacon, final String tableId, final boolean useLog, final ABFGetCustomItemDetailListener listener) {
        AbfLog.verbose("");

        // A null beacon or empty tableId fails with INVALID_ARGUMENT before the login check.
        if (beacon == null || TextUtils.isEmpty(tableId)) {
            if (listener != null) {
                listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            }
            return;
        }

        ABFSDK.getInstance(mContext).checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                    return;
                }

                // A new id is sent with each request. The response's requestId appears only in the
                // debug log.
                String requestId = AbfUtils.createRequestId();
                JSONObject params = new JSONObject();
                try {
                    // major and minor are sent as decimal strings. log is set to "1" only when
                    // useLog is true.
                    params.put("UUID", beacon.UUID);
                    params.put("major", Integer.toString(beacon.major));
                    params.put("minor", Integer.toString(beacon.minor));
                    params.put(KEY_TABLE_ID, tableId);
                    params.put("requestId", requestId);

                    if (useLog) {
                        params.put("log", "1");
                    }
                    params.put("sdkVersion", AbfUtils.getSdkIdentifier());

                } catch (JSONException ex) {
                    AbfLog.error("could not put string to parameters", ex);
                    return;
                }

                final RequestManager apiClient = RequestManager.getInstance(mContext);
                apiClient.postJsonToGroup(mSessionProvider, "/customized", params, new RequestManager.PairResultCallback<VolleyError, JSONObject, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, JSONObject result) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            ABFError abfError = ABFError.fromVolleyError(requestError);
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }

                            if (listener != null) {
                                listener.failure(abfError);
                            }

                            return null;
                        }

                        try {
                            ArrayList<ABFCustomItemDetail> pushList = new ArrayList<ABFCustomItemDetail>();

                            AbfLog.debug(String.format("POST:%s   response requestId = %s", "/customized", AbfUtils.getJsonString(result, "requestId")));

                            // The modules of every returned item are flattened into one list, each
                            // tagged with its item's name.
                            JSONArray dataArray = AbfUtils.getJsonArray(result, "data");
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    String itemName = AbfUtils.getJsonString(dataArray.getJSONObject(i), KEY_ITEM_NAME);

                                    JSONArray modulesArray = AbfUtils.getJsonArray(dataArray.getJSONObject(i), "modules");
                                    if (modulesArray != null) {
                                        for (int h = 0; h < modulesArray.length(); h++) {
                                            JSONObject moduleJson = modulesArray.getJSONObject(h);
                                            if (moduleJson != null) {
                                                ABFCustomItemDetail module = new ABFCustomItemDetail();
                                                module.loadFromJson(moduleJson, itemName);
                                                pushList.add(module);
                                            }
                                        }
                                    }
                                }
                            }

                            if (listener != null) {
                                listener.success(pushList);
                            }

                        } catch (JSONException ex) {
                            AbfLog.error("failed getJSONObject", ex);
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * 指定したURLから画像を取得する。
     * @param urlString 画像のURL
     * @param listener 情報取得状態結果が返る
     */
    public void getImageWithURL(final String urlString,
                                final ABFGetImageListener listener) {
        // A null listener throws, and an empty URL fails at once with INVALID_ARGUMENT.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (TextUtils.isEmpty(urlString)) {
            listener.failure(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        checkLoginStatus(new LoginCheckCallback() {
            @Override
            public void onLoginChecked(ABFError error) {
                if (error != null) {
                    listener.failure(error);
                    return;
                }

                // 画像のダウンロード
                final RequestManager apiClient = RequestManager.getInstance(mContext);
                // The bitmap is fetched with mSessionProvider only after the login check passes.
                // Network, not-found and bad-request errors fail only this call.
                apiClient.fetchBitmap(mSessionProvider, urlString, new RequestManager.PairResultCallback<VolleyError, Bitmap, Void>() {
                    @Override
                    public Void onResult(VolleyError requestError, final Bitmap bitmap) {
                        if (requestError != null) {
                            AbfLog.error("error = [%s]", requestError.toString());
                            final ABFError abfError = ABFError.fromVolleyError(requestError);
                            if (abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND &&
                                    abfError.getErrorCode() != ABFError.ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST) {
                                updateMonitoringStatus(toMonitoringStatus(abfError));
                            }

                            listener.failure(abfError);
                            return null;
                        }

                        listener.success(bitmap);

                        return null;
                    }
                });
            }
        });
    }

    /**
     * 利用デバイスのBluetoothと位置情報の設定状態を取得する
     * @return 判定結果
     */
    public ABFDeviceSettingStatus getDeviceSettingStatus() {
        // Starts from ALL_ON and swaps it for BLUETOOTH_OFF, LOCATION_OFF or both for each setting
        // that is off. For example, Bluetooth off with GPS on gives only BLUETOOTH_OFF, and both
        // off gives both flags.
        ABFDeviceSettingStatus status = ABFDeviceSettingStatus.create();
        status.addFlag(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_ALL_ON);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            status.addFlag(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_BLUETOOTH_OFF);
            if (status.contains(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_ALL_ON)) {
                status.removeFlag(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_ALL_ON);
            }
        }

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts as location being on. Network location alone still adds
        // LOCATION_OFF.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            status.addFlag(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_LOCATION_OFF);
            if (status.contains(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_ALL_ON)) {
                status.removeFlag(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags.ABF_DEVICE_SETTING_STATUS_FLAG_ALL_ON);
            }
        }

        // The flags describe device settings only. Location permission is checked separately by
        // the start and restart methods.
        return status;
    }
}
