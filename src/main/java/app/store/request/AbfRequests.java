package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import com.talbeza.android.abfsdk.ABFBeaconData;
import com.talbeza.android.abfsdk.ABFSDK;

import app.model.beacon.CheckInReply;
import app.net.callback.BeaconErrorListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.MonitoringException;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import n.a.a;

/**
 * Beacon check-in of CheckInManager (its stampService):
 * <ul>
 * <li>emitCheckInData starts ABF beacon monitoring for the member (provider id = member number),
 * or restarts the scan when the SDK is already monitoring; it emits a MonitoringState and is
 * reported as ACTION_START_ABF_MONITORING with whether it switched the monitoring on (a Boolean,
 * as the check-in view reads it).</li>
 * <li>emitCampaign stops the monitoring again (30 s without a check-in, or before a new start) and
 * is reported as ACTION_STOP_ABF_MONITORING.</li>
 * <li>event 0 of the CRM request (requestWithAuthCheck(false, 0, group, beaconData)) is the
 * check-in itself, sent for the beacon whose contents arrived: api_id "regist_check_in" with the
 * beacon group (the shop) and the beacon. Its reply record gives the result code (0-3), the added
 * stamps and points, the fair stamp, the stamp kind, the shop and the check-in time; the listener
 * gets it (CheckInReply) through sendBeacon, a failure through reportError.</li>
 * </ul>
 */
public class AbfRequests extends CrmAuthRequest {

    public static final int EVENT_CHECK_IN = 0;

    /** What a start or stop of the monitoring did. */
    public static class MonitoringState {
        /** True when this call switched monitoring on (it was not on before). */
        public boolean started;
    }

    /** The context given to the constructor (the application's). */
    public Context context3;

    /** CheckInManager; null drops the results. */
    public BeaconErrorListener listener;

    /** Shop of the last check-in (c_v_check_in_shop); null until a check-in answered. */
    public String shopId;

    /** Time of the last check-in (c_check_in_regist_dtime); null until a check-in answered. */
    public String visitDate;

    public AbfRequests(Context context) {
        super(context);
        context3 = context;
    }

    //////////////////////////////
    // monitoring start

    /**
     * Starts the ABF monitoring with the member number as provider id. When the SDK is already
     * monitoring, only the beacon scan is restarted (AbfRetryMonitorListener).
     */
    public void emitCheckInData(ObservableEmitter emitter) {
        ABFSDK sdk = ABFSDK.getInstance(context3);
        MonitoringState state = new MonitoringState();
        if (sdk.getMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
            a.a("ABF-DBG restart monitoring");
            sdk.restartMonitoring(new AbfRetryMonitorListener(this, state, emitter));
        } else {
            String providerId = AppPreferences.getMembersNumber(context3);
            a.a("ABF-DBG start monitoring");
            sdk.startMonitoringWithProviderId(providerId, new AbfMonitorListener(this, state, emitter));
        }
    }

    public void onCheckInDataNext(Object value) {
        a.a("startMonitoring onNext() started=" + ((MonitoringState) value).started);
        if (listener != null) {
            listener.notifyValue("ACTION_START_ABF_MONITORING", ((MonitoringState) value).started);
        }
    }

    /** A MonitoringException goes to reportError (the check-in view shows it). */
    public void onCheckInDataError(Throwable error) {
        a.b("startMonitoring onError,, err=" + error);
        if (listener == null) {
            return;
        }
        if (error instanceof MonitoringException) {
            listener.reportError((MonitoringException) error, null);
        } else {
            listener.notifyResult("ACTION_START_ABF_MONITORING", ApiException2.defaultError());
        }
    }

    public static void onCheckInDataComplete() {
        a.a("startMonitoring onCompleted()");
    }

    public static void onCheckInDataSubscribe(Disposable disposable) {
        a.a("startMonitoring onSubscribe()");
    }

    //////////////////////////////
    // monitoring stop

    /** Stops the ABF monitoring and clears the app's monitoring flag. */
    public void emitCampaign(ObservableEmitter emitter) {
        ABFSDK.getInstance(context3).stopMonitoring(() -> {
            AppPreferences.setMonitoringFlag(context3, false);
            emitter.onNext(new MonitoringState());
            emitter.onComplete();
        });
    }

    public void onCampaignNext(Object value) {
        a.a("stopMonitoring onNext()");
        if (listener != null) {
            listener.notifyValue("ACTION_STOP_ABF_MONITORING", ((MonitoringState) value).started);
        }
    }

    public void onCampaignError(Throwable error) {
        a.b("stopMonitoring onError,, err=" + error);
        if (listener != null) {
            listener.notifyResult("ACTION_STOP_ABF_MONITORING", ApiException2.defaultError());
        }
    }

    public static void onCampaignComplete() {
        a.a("stopMonitoring onCompleted()");
    }

    public static void onCampaignSubscribe(Disposable disposable) {
        a.a("stopMonitoring onSubscribe()");
    }

    //////////////////////////////
    // check-in (CRM)

    @Override
    public Object execute(Object... params) throws Exception {
        if (getEventCode(params) != EVENT_CHECK_IN) {
            return null;
        }
        String group = (String) params[1];
        ABFBeaconData beacon = (ABFBeaconData) params[2];

        CrmApiClient client = new CrmApiClient(context3);
        List<NamedValue> form = new ArrayList<>();
        form.add(new NamedValue("api_id", "regist_check_in"));
        form.add(new NamedValue("client_id", CrmApiClient.CLIENT_ID));
        form.add(new NamedValue("client_transaction_id",
                CrmApiClient.TRANSACTION_PREFIX + CrmApiClient.getTransactionId(context3)));
        form.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.appContext)));
        form.add(new NamedValue("c_loginId", AppPreferences.getLoginId(client.appContext)));
        form.add(new NamedValue("xml", CrmApiClient.xmlRecord(
                "c_check_in_group", group,
                "c_check_in_beacon_uuid", beacon != null ? beacon.UUID : null,
                "c_check_in_beacon_major", beacon != null ? String.valueOf(beacon.major) : null,
                "c_check_in_beacon_minor", beacon != null ? String.valueOf(beacon.minor) : null)));
        String body = client.readBody(client.executeRequest(CrmApiClient.USER_URL, form, null, true));
        if (client.statusCode != 200 || TextUtils.isEmpty(body)) {
            a.b("check-in status=" + client.statusCode);
            throw client.statusCode == 403 ? ApiException2.fromHttpStatus(403)
                    : new MonitoringException(MonitoringException.ErrorCode.CHECK_IN_ERROR);
        }
        return CheckInReply.parse(client.parseXml(body));
    }

    @Override
    public void onSuccess(Object... params) {
        if (getEventCode(params) != EVENT_CHECK_IN) {
            return;
        }
        CheckInReply checkIn = (CheckInReply) getResult(params);
        a.a("check-in onNext() errorCode=" + checkIn.response.errorCode);
        shopId = checkIn.shop;
        visitDate = checkIn.registDate;
        if (listener != null) {
            listener.sendBeacon(checkIn.stampKind, checkIn.response, (ABFBeaconData) params[2], checkIn.shop);
        }
    }

    @Override
    public void onError(Object... params) {
        if (getEventCode(params) != EVENT_CHECK_IN) {
            return;
        }
        Exception e = getException(params);
        a.b("check-in onError,, err=" + e);
        if (listener != null) {
            listener.reportError(e instanceof MonitoringException ? e
                            : new MonitoringException(MonitoringException.ErrorCode.CHECK_IN_ERROR),
                    (ABFBeaconData) params[2]);
        }
    }
}
