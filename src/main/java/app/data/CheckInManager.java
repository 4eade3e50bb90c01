package app.data;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.talbeza.android.abfsdk.ABFBeaconData;
import com.talbeza.android.abfsdk.ABFBeaconRegion;
import com.talbeza.android.abfsdk.ABFCircularRegion;
import com.talbeza.android.abfsdk.ABFContentsItem;
import com.talbeza.android.abfsdk.ABFContentsItemDetail;
import com.talbeza.android.abfsdk.ABFDeviceSettingStatus;
import com.talbeza.android.abfsdk.ABFSDK;
import com.talbeza.android.abfsdk.ABFSDKListener;
import com.talbeza.android.abfsdk.ABFTriggerType;
import com.talbeza.android.abfsdk.Beacon;
import com.talbeza.android.abfsdk.R;

import app.alarm.AlarmCanceller;
import app.model.beacon.BeaconResponse;
import app.model.checkin.CheckInResult;
import app.shop.Shop;
import app.net.callback.BeaconErrorListener;
import app.store.request.AbfRequests;
import app.util.AppSettingsHolder;
import app.util.ApiException2;
import app.util.MonitoringException;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.StartupActivity;
import jp.co.rentenor.crewmembersapp.alarm.AlarmReceiver;

import n.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text.LogFormat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CheckInManager implements ABFSDKListener, ABFSDK.ABFApplicationOnCreateListener, BeaconErrorListener {

    // beacon로부터 수신한 message, priority를 저장하는 MessageItem class
    public class MessageItem implements Comparable {
        public String message;
        public String priority;

        public MessageItem() {
            message = null;
            priority = null;
        }

        @Override
        public int compareTo(Object item) {
            // 내림차순 정렬 : 우선순위가 높은 MessageItem이 앞에 오도록 한다.
            int n = Long.compare(Long.parseLong(priority), Long.parseLong(((MessageItem)item).priority));
            // Priorities compare as numbers, so "10" ranks ahead of "9". Ties return 0. Both
            // items need a non-null priority.
            return -n;
        }
    }

    // CheckIn 응답을 받은  Activity의 callback용 interface
    public interface CheckInCallback {
        void onFinished();
    }

    // ABF SDK가 콘텐츠를 수신했을 때 알리는 callback
    public CheckInCallback callback;

    // beacon minor 별로 트리거 된 콘텐츠를 저장
    public Map<Integer, ArrayList<ABFContentsItemDetail>> regionContents = new HashMap<Integer, ArrayList<ABFContentsItemDetail>>();

    public Context context;
    public AbfRequests stampService;
    public BeaconErrorListener listener;
    public RenteNorApplication application;


    // 최신의 결과정보
    public MonitoringException lastResult = null;

    /**
     * Starts the app's own BLE sensing for the member (RenteNorActivity.startSensing). The main
     * screen sets it while it exists and clears it when it is released; it is run each time the
     * beacon monitoring has been switched on.
     */
    public Runnable sensingStarter;

    /**
     * The 30-second check-in alarm (AlarmReceiver, ALARM_TYPE 2) has fired: no check-in answered
     * in time. NOT_FOUND is recorded unless a result is already there, and the beacon monitoring
     * is stopped, as the check-in view does when its own 30-second timer runs out.
     */
    public void onAlarmFired() {
        logByLevel("ABF check-in timeout alarm", "d");
        if (lastResult == null) {
            lastResult = new MonitoringException(MonitoringException.ErrorCode.NOT_FOUND);
        }
        loadCheckInCampaign();
    }


    /**
     * Karte 에 체크인 이벤트를 보낸다.
     * @param count 현재 스탬프 수
     * @param addStamp 추가된 스탬프 수
     */
    public final void reportCheckIn(int count, Long addStamp) {
        // Example: count 18 and addStamp 3 give stamp_no 1, because the sum wraps every 20.
        // addStamp must be non-null.
        Long stampNo = (addStamp + count) % 20L;
        // stamp_fg is true only when this check-in added stamps.
        boolean stamped = addStamp > 0L;
        KarteManager karte = KarteManager.instance;
        String visitDate = stampService.visitDate;
        // shopId and visitDate come from the check-in data load, and loadCheckInData clears both
        // before reloading.
        Shop shop = ShopCache.getInstance().getShopById(stampService.shopId);
        String shopCode = shop != null ? shop.code : null;
        JSONObject object = new JSONObject();
        try {
            Date date = karte.parseDate(visitDate);
            if (date != null) {
                object.put("visit_date", date);
            }
            object.put("shop", shopCode);
            object.put("stamp_no", stampNo);
            object.put("stamp_fg", stamped);
        } catch (JSONException e) {
            a.c(e);
        }
        karte.sendEvent(KarteManager.ScreenEvent.CHECKIN_NANO, null, object);
    }

    /**
     * Beacon으로부터 수신한 message, priority를 배열에 저장하는 메서드
     * @param groupId beacon minor 번호
     * @return ArrayList<MessageItem> : Beacon으로부터 수신한 message, priority
     */
    public final ArrayList buildMessages(int groupId) {

        // Class that stores message, priority received from Beacon
        ArrayList<MessageItem> msgList = new ArrayList<MessageItem>();

        // itemName 이 바뀔 때마다 증가하는 현재 요소의 index
        int    ix = -1;
        // 직전 요소의 itemName
        String dupl = "";
        // 주어진 메시지 중 최대 우선도
        long maxPri = -1;

        // -1 is what sendBeacon passes when beaconData is null. Any other groupId needs an entry
        // in regionContents.
        if (groupId == -1) {
            return msgList;
        }

        // Details must arrive grouped by itemName. A new item starts whenever the name differs
        // from the previous one, so a name that reappears later makes a second item.
        for (Object obj: regionContents.get(groupId)) {
            ABFContentsItemDetail cntPr = (ABFContentsItemDetail)obj;
            // itemName 이 바뀌면 새 MessageItem 을 추가한다.
            if (!dupl.equals(cntPr.itemName)) {
                // 비어있는 MessageItem 추가
                msgList.add(new MessageItem());
                dupl = cntPr.itemName;
                // 원소수 ++
                ix ++;
            }
            // Every detail needs a non-null key.
            if (cntPr.key.equals("message") ) {
                // key가 "message"인 곳에 value 를 설정한다.
                msgList.get(ix).message = (String)cntPr.value;
            } else if ( cntPr.key.equals( "pri") ) {
                // key가 "pri" 인 곳에 value 를 설정한다.
                msgList.get(ix).priority = String.valueOf(cntPr.value);
                // A "pri" value must be a Long, or the cast throws ClassCastException.
                if ( (Long)cntPr.value > maxPri) {
                    maxPri = (Long)cntPr.value;
                }
            }
        }
        return msgList;
    }

    /**
     * Beacon 신호를 모니터링 했을때 처리를 수행한다.
     * 첫번째 ABFContentsItem 의 ABFContentsItemDetail 값을 regionContents에 모두 저장한다.
     */
    @Override
    public void didReceiveContents(List<ABFContentsItem> arg0,
                                   ABFTriggerType arg1, String arg2, boolean arg3, String arg4) {
        logByLevel( "ABF didReceiveContents isRanging=" + arg3, "d");

        // The callback fires before the 5-minute check, so it runs even when the contents are then
        // ignored.
        if (callback != null) {
            callback.onFinished();
        }

        // 5분 이내에 체크인한 경우에는 처리하지 않는다.
        if ( RenteNorApplication.getCheckIn5minutesFlag()) {
            lastResult = new MonitoringException(MonitoringException.ErrorCode.WITHIN_5_MINUTES);
            logByLevel("ABF didReceiveContents In 5minutes", "d");
            return;
        }

        // Only the first item is handled, since every path through the loop returns. An empty list
        // changes nothing.
        for (ABFContentsItem contentsItem : arg0) {

            ABFBeaconData beaconData = contentsItem.beaconData;
            List<ABFContentsItemDetail> itemDetailList = contentsItem.itemDetailList;

            // group String을 얻는다.
            if ( arg2 != null ) {
                a.d(LogFormat.concat("ABF get campaign with beacondata: groupName = ", arg2 ));
            }

            // 중복하지 않도록 처리한다.
            if ( regionContents.containsKey( beaconData.minor) && 0 < regionContents.get(beaconData.minor).size() ) {
                // A minor that still has stored contents has a check-in in progress. sendBeacon or
                // reportError removes the entry.
                a.a("ABF getContents no process.");

                // 結果セット
                lastResult = new MonitoringException(MonitoringException.ErrorCode.ALREADY_INSPECTION);
                return;
            }

                // ABFContentsItemDetail 타입의 데이터를 ArrayList에 저장.
                ArrayList<ABFContentsItemDetail> arrayCntPr = new ArrayList<ABFContentsItemDetail>();
                for (Object obj: itemDetailList) {
                    arrayCntPr.add((ABFContentsItemDetail)obj);
                }
                // Stored before the request so that sendBeacon can build the messages for this
                // minor.
                regionContents.put(beaconData.minor, arrayCntPr);

                // group String이 null인 경우에는 체크인 요청을 보내지 않는다.
            if ( arg2 == null ) {
                a.b("ABF get campaign with beacondata: groupName is null.");
            } else {
                // group string 은 "_" 로 구분한다.
                String[] grs = arg2.split("_");

                // Only the part before the first "_" is sent. For example, "A_B" sends "A".
                stampService.requestWithAuthCheck(false, 0, grs[0], beaconData);
            }

            // 첫번째 항목만 처리한다.
            return;
        }
    }

    /**
     * CI 통신 에러 결과를 유지한다.
     * @param e
     * @param beaconData
     */
    @Override
    public void reportError(Exception e, ABFBeaconData beaconData) {

        // 통신결과를 유지한다.
        if ( e != null && e instanceof MonitoringException) {
            a.b("ABF checkin error");
            // Errors of any other type leave lastResult unchanged.
            lastResult = ((MonitoringException)e);
        } else {
            a.b("UnKnown Error");
        }

        if ( this.listener != null) {
            this.listener.reportError(e, beaconData);
        }

        // beacon처리가 실패하였으므로 beacon를 삭제한다.
        if (beaconData != null && regionContents.containsKey(beaconData.minor)) {
            // Removing the entry lets the next contents for this minor start a new check-in
            // instead of being rejected as a duplicate.
            regionContents.remove(beaconData.minor);
        }
    }

    // 체크인 종료 브로드캐스트 전송
    public final void sendEndCheckInBroadcast(boolean success, CheckInResult result) {
        // Case "3" of sendBeacon builds this same action and extras inline, so keep the two in
        // step.
        Intent intent = new Intent("jp.co.rentenor.crewmembersapp.END_CHECK_IN");
        intent.putExtra("complete", success);
        // With a null result, every extra except complete is sent as null.
        intent.putExtra("point", result != null ? result.point : null);
        intent.putExtra("stamp", result != null ? result.stamp : null);
        intent.putExtra("kind", result != null ? result.kind : null);
        intent.putExtra("message", result != null ? result.message : null);
        intent.putExtra("shop_name", result != null ? result.shopName : null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 체크인 푸시 통지를 보낸다
     * @param checkInResult
     *
     */
    public final void showCheckInNotification(CheckInResult checkInResult) {

        // The id is fixed, so each check-in notification replaces the previous one. The same id is
        // the PendingIntent request code.
        int notificationId = 1;
        Intent intent = new Intent(context, StartupActivity.class);
        intent.putExtra("startByCheckInPush", true);
        intent.putExtra("check_in_point", checkInResult.point);
        intent.putExtra("check_in_stamp", checkInResult.stamp);
        intent.putExtra("check_in_stamp_kind", checkInResult.kind);
        intent.putExtra("check_in_message", checkInResult.message);
        intent.putExtra("check_in_shop_name", checkInResult.shopName);

        // FLAG_UPDATE_CURRENT puts this result's extras into any existing matching pending intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(checkInResult.message);
        builder.setTicker(checkInResult.message);
        builder.setSmallIcon(R.drawable.ic_notification_check_in_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_check_in_large));
        builder.setContentIntent(pIntent);
        Notification notification =  builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Notification channels exist only from Android O. The channel id is the app_name string,
        // the same one passed to the NotificationCompat.Builder above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.app_name), channelName, NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // 以前の通知を削除
        notificationManager.cancel(null, notificationId);
        // 発行
        notificationManager.notify(notificationId, notification);

        // 通知結果をアプリに反映
        application.setBannerData(checkInResult);
    }

    // 체크인 데이터를 백그라운드에서 읽어온다.
    public final void loadCheckInData() {
        AbfRequests requests = this.stampService;
        // reportCheckIn reads both fields, and they stay null until the load fills them.
        requests.shopId = null;
        requests.visitDate = null;
        Observable.create(emitter -> requests.emitCheckInData(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> requests.onCheckInDataNext(value), error -> requests.onCheckInDataError(error),
                        AbfRequests::onCheckInDataComplete, AbfRequests::onCheckInDataSubscribe);
    }

    // 체크인 캠페인을 백그라운드에서 읽어온다.
    public void loadCheckInCampaign() {
        AbfRequests requests = this.stampService;
        Observable.create(emitter -> requests.emitCampaign(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> requests.onCampaignNext(value), error -> requests.onCampaignError(error),
                        AbfRequests::onCampaignComplete, AbfRequests::onCampaignSubscribe);
    }

    @Override
    public void sendBeacon(String callUuidString, final BeaconResponse response, ABFBeaconData beaconData, String uuidString) {

        // CI통신 완료
        logByLevel( "ABF checkin onCompletion", "d");

        // The listener is told before the result is processed, and even if processing then fails.
        if (this.listener != null) {
            this.listener.sendBeacon(callUuidString, response, beaconData, uuidString);
        }
        a.e("Check in data. errorCode :%s", response.errorCode);
        try {

            // 서버에서 받은 CI 결과를 처리한다.
            switch ( response.errorCode) {
                // "0" is a check-in with stamps, points and a message.
                case "0":
                    if ( response.fairStamp != null && !response.fairStamp.equals("")) {
                        a.e("Check in data. fairStamp :%s", response.fairStamp);
                    }

                    // CI에 의해 추가된 스탬프, 포인트
                    String csAddStamp = "0";
                    // A missing or empty amount counts as "0".
                    if ( response.addStamp != null && !response.addStamp.equals("") ) {
                        csAddStamp = response.addStamp;
                        a.e("Check in data. addStamp :%s", csAddStamp);
                    }

                    String csAddPoint = "0";
                    if ( response.addPoint != null && !response.addPoint.equals("") ) {
                        csAddPoint = response.addPoint;
                        a.e("Check in data. addPoint :%s", csAddPoint);
                    }

                    String csStampKind= "1";
                    // The stamp kind defaults to "1" unless callUuidString is non-empty.
                    if ( callUuidString != null && !callUuidString.equals("") ) {
                        csStampKind = callUuidString;
                        a.e("Check in data. stampKind :%s", csStampKind);
                    }

                    // 체크인 실행한 대상에 대한 매장이름 사용
                    String firedShopName = "";
                    // uuidString is looked up as a shop id, and an unknown id leaves the name
                    // empty.
                    if ( !TextUtils.isEmpty(uuidString)) {
                        // 비콘에서 받은 숍코드에 대한 매장명 지정
                        String shopName =  ShopCache.getInstance().getShopName(uuidString);

                        if ( shopName != null ) {
                            firedShopName = shopName;
                        }
                    }

                    // 신호를 보낸 비콘의 minor 를 얻는다.
                    int    firedBeacon = -1;
                    if ( beaconData != null) {
                        firedBeacon = beaconData.minor;
                    }

                    // 수신 스탬프, 포인트 체크
                    String point = String.valueOf(Integer.valueOf(csAddPoint));
                    String stamp = String.valueOf(Integer.valueOf(csAddStamp));
                    String kind = String.valueOf(Integer.valueOf(csStampKind));

                    // 현재 ABFSDK에서 받은 내용을 가져온다.
                    ArrayList<MessageItem> msgs = buildMessages(firedBeacon);

                    // MessageItem를 우선도 내림차순으로 정리한다.
                    Collections.sort(msgs);

                    // 표시할 메시지는 우선도가 가장 높은 MessageItem의 message
                    String showMessage = msgs.isEmpty() ? null : msgs.get(0).message;

                    for (int i = 0; i < msgs.size(); i++) {
                        a.e("Check in data. Message priority : " + msgs.get(i).priority + ", Message : " + msgs.get(i).message);
                    }

                    CheckInResult checkInResult = new CheckInResult();
                    checkInResult.message = showMessage;

                    checkInResult.point = point;
                    checkInResult.stamp = stamp;
                    checkInResult.kind = kind;
                    checkInResult.shopName = firedShopName;

                    // 푸시알림을 보낸다
                    showCheckInNotification(checkInResult);

                    sendEndCheckInBroadcast(true, checkInResult);

                    // Karte 에 체크인을 보고한다.
                    reportCheckIn(TotalCounter.getInstance().sumItemCounts(), Long.valueOf(csAddStamp));

                    AnalyticsTracker.instance.track("checkin_nano", null);

                    break;
                // "1" and "2" end the check-in as failed but still report it with no added stamps.
                case "1":
                case "2":
                    sendEndCheckInBroadcast(false, null);
                    reportCheckIn(TotalCounter.getInstance().sumItemCounts(), 0L);
                    break;
                // "3" counts as a completed check-in without stamp details. The message falls back
                // to a string resource when the setting is null or empty.
                case "3":
                    // 기본 메시지로 체크인 완료를 알린다.
                    String defaultMessage = AppSettingsHolder.INSTANCE.settings.defaultMessage;
                    String message = defaultMessage == null || defaultMessage.equals("") ? context.getString(R.string.string_check_in_complete_default_message) : defaultMessage;
                    Intent intent = new Intent("jp.co.rentenor.crewmembersapp.END_CHECK_IN");
                    intent.putExtra("complete", true);
                    // The casts select the putExtra(String, String) overload, since a bare null
                    // would be ambiguous.
                    intent.putExtra("point", (String) null);
                    intent.putExtra("stamp", (String) null);
                    intent.putExtra("kind", (String) null);
                    intent.putExtra("message", message);
                    intent.putExtra("shop_name", (String) null);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    reportCheckIn(TotalCounter.getInstance().sumItemCounts(), 0L);
                    break;
                // Any other code ends as failed and is not reported.
                default:
                    sendEndCheckInBroadcast(false, null);
                    break;
            }
        }
        catch (NumberFormatException e) {
            a.b(e.getLocalizedMessage());
        }

        // 중복되는 것을 피하기 위해  regionContents 에서 처리한 항목을 제거한다.
        if (beaconData != null) {
            // Runs for every error code and after a NumberFormatException, so this minor can check
            // in again.
            regionContents.remove( beaconData.minor );
        }

        // checkIn5minutesFlag 를 설정한다.
        RenteNorApplication.setCheckIn5minutesFlag(true);

        // 5분 카운트를 리셋하기 위해 다시 실행한다.
        AlarmCanceller.getInstance().cancelFiveMinuteAlarm(context);

        //カレンダーを取得
        Calendar calendar = Calendar.getInstance();
        // 얼람 생성
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The flag set above blocks didReceiveContents until this alarm fires. Cancelling first
        // restarts the 5 minutes from this check-in.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ALARM_TYPE", 1);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any matching pending intent.
        PendingIntent pending = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Example: a check-in at 10:02 sets the alarm for 10:07. AlarmManager.RTC does not wake
        // the device, so the alarm may be delivered later.
        calendar.add(Calendar.MINUTE, 5);
        // 5분 후 알람을 설정한다.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pending);

        // checkIn 完了したので結果セットをクリア
        lastResult = null;
    }

    @Override
    public void didUpdateMonitoringStatus(ABFSDK.ABFMonitoringStatus arg0) {
        a.a(LogFormat.newBuilder("ABF").append(String.format(" didUpdateMonitoringStatus: %s", arg0.name())).toString());
        arg0.ordinal();
    }

    @Override
    public void onLossPermission(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags arg0) {
        // Only ordinal 2 is logged, and other flags are ignored.
        if ( arg0.ordinal() ==  2 ) {
            logByLevel("ABF onLossPermission Location OFF", "e");
        }
    }

    @Override
    public void didRangeBeacons(Collection<Beacon> arg0, ABFBeaconRegion arg1) {
        for (Beacon bcn : arg0) {
            a.a(LogFormat.newBuilder("ABF didRangeBeacons beacon UUID:").append(bcn.getProximityUuid())
                    .append(" minor:").append(bcn.getMinor()).toString());
        }
    }

    @Override
    public void didEnterBeaconRegion(ABFBeaconRegion arg0) {
        a.a(LogFormat.newBuilder("ABF didEnterBeaconRegion: ").append(arg0.getUniqueId()).toString());
    }

    @Override
    public void didExitBeaconRegion(ABFBeaconRegion arg0) {
        a.a(LogFormat.newBuilder("ABF didExitBeaconRegion: ").append(arg0.getUniqueId()).toString());
    }

    @Override
    public void didEnterCircularRegion(ABFCircularRegion arg0) {
    }

    @Override
    public void didExitCircularRegion(ABFCircularRegion arg0) {
    }

    @Override
    public void setNotificationParameter(ABFSDK.ABFNotificationParameterListener arg0) {
        a.a("ABF setNotificationParameter");
    }

    /**
     * 모니터링 정지를 로그로 출력한다.
     * @param arg0 ABFDeviceSettingStatus enum
     */
    public static void onMonitoringStopped(ABFDeviceSettingStatus.ABFDeviceSettingStatusFlags arg0) {
        a.d("ABF Stopped monitoring");
    }

    /**
     * 요청이 실패한 경우의 결과를 받는다.
     * @param arg0 action
     * @param arg1 error
     */
    @Override
    public void notifyResult(String arg0, ApiException2 arg1) {

        // 등록된 listener 에 전달
        if (listener != null) {
            // The listener is told before the local log, for every action.
            listener.notifyResult(arg0, arg1);
        }

        switch (arg0) {
            case "ACTION_START_ABF_MONITORING" :
                a.b("ABF start monitoring onError");
                break;
        }
    }

    /**
     * 요청이 성공한 경우의 결과를 받는다.
     * @param arg0 action
     * @param arg1 value
     */
    @Override
    public void notifyValue(String arg0, Object arg1) {

        // 등록된 listener 에 전달
        if (listener != null) {
            listener.notifyValue(arg0, arg1);
        }

        switch (arg0) {
            case "ACTION_START_ABF_MONITORING" :
                a.a("ABF start monitoring onCompletion");
                // The member's BLE sensing runs alongside the beacon monitoring it has switched on.
                if (sensingStarter != null && Boolean.TRUE.equals(arg1)) {
                    sensingStarter.run();
                }
                break;
            case "ACTION_STOP_ABF_MONITORING" :
                a.a("ABF stop monitoring onCompletion");
                break;
        }
    }

    /**
     * 출력 레벨에 따라 로그를 출력하는 메서드
     * @param content 로그 내용
     * @param level 로그의 레벨
     */
    public final void logByLevel(String content, String level) {

        // level must be non-null. Any value other than "d" or "e" takes the last branch.
        if (level.equals("d") ) {
            a.a(content);
        } else if (level.equals("e") ) {
            a.b(content);
        } else {
            a.e(content);
        }
    }

}
