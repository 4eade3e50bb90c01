/*
 * Drives AbfRequests against the local server, with the member's token and number stored in
 * preferences first. A check-in posts the beacon's group, uuid, major and minor to the CRM user
 * API. The stamps come back through the listener's sendBeacon, or a CHECK_IN_ERROR through
 * reportError. Monitoring start and stop run emitCheckInData or emitCampaign on an io thread and
 * hand the result to the matching handlers on the main thread. The listener turns each callback
 * into a line in results, and each test idles the main looper until enough lines have arrived.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.model.beacon.BeaconResponse;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.net.callback.BeaconErrorListener;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.MonitoringException;

import com.talbeza.android.abfsdk.ABFBeaconData;
import com.talbeza.android.abfsdk.ABFSDK;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CheckInManager's stampService: the CRM check-in of a beacon, and the ABF monitoring start and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbfRequestsTest extends LocalHttpsTestBase {

    /**
     * Path of the CRM user API, where check-in replies are queued.
     */
    private static final String USER = "/webapi/user/";

    /**
     * One line per listener callback, in call order; the tests compare the whole list as one
     * string.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Beacon with major 10 and minor 7. The minor ends each stamp line and each line of a check-in
     * error.
     */
    private final ABFBeaconData beacon = new ABFBeaconData("f03531ab-5703-49c0-97e0-d09914cc5893", 10, 7);
    private AbfRequests requests;

    @Before
    public void setUp() throws Exception {
        // The check-in sends access_token, and the ABF paths carry members_number, so both are
        // stored before AbfRequests is created.
        CrmFixture.prefs("access_token", "TOKEN1", "members_number", "1000234");
        requests = new AbfRequests(context);
        // Errors are recorded as "error", the MonitoringException kind and the beacon minor (null
        // when there is no beacon). Stamps are recorded as result, stamp, point, kind, shop and
        // minor. Notifications are recorded as action and value.
        requests.listener = new BeaconErrorListener() {
            public void reportError(Exception e, ABFBeaconData b) {
                results.add("error " + ((MonitoringException) e).error + " " + (b != null ? b.minor : null));
            }
            public void sendBeacon(String kind, BeaconResponse r, ABFBeaconData b, String shop) {
                results.add(r.errorCode + " " + r.addStamp + " " + r.addPoint + " " + kind + " " + shop + " " + b.minor);
            }
            public void notifyValue(String action, Object value) {
                results.add(action + " " + value);
            }
            public void notifyResult(String action, ApiException2 e) { results.add(action + " " + e.code); }
        };
    }

    /** As CheckInManager.loadCheckInData / loadCheckInCampaign run them. */
    private void run(int results, ObservableOnSubscribe<Object> emit, boolean stop) throws InterruptedException {
        // The emitter runs on an io thread and the result is observed on the main thread, so the
        // handlers only run while idleUntil idles the main looper. When stop is set the campaign
        // handlers are used, otherwise the check-in data handlers.
        Observable.create(emit).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(stop ? requests::onCampaignNext : requests::onCheckInDataNext,
                        stop ? requests::onCampaignError : requests::onCheckInDataError);
        // The count is a running total, so it includes lines left by earlier runs in the same
        // test.
        LocalHttps.idleUntil(() -> this.results.size() >= results);
    }

    private void checkIn(int results) throws InterruptedException {
        // CheckInManager sends the beacon group's part before "_"
        requests.requestWithAuthCheck(false, 0, "SHOP01", beacon);
        // Returns as soon as results holds the given number of lines, or after at most 10 s.
        LocalHttps.idleUntil(() -> this.results.size() >= results);
    }

    /** The SDK as RenteNorApplication creates it, for a member who allowed the location. */
    private void abfServer(int loginStatus) {
        // The location permission is granted before the SDK is created, as for a member who
        // allowed the location.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clearing the static instance makes getInstance build a new SDK for this test, instead of
        // reusing one that still holds an earlier session.
        ABFSDK.sInstance = null;
        ABFSDK.getInstance(context);
        // The status of the login reply is chosen by the test: 200 gives a session and 500 a
        // refused login. SESSION1 is the token the later region calls must send.
        server.reply("/1000234/pseudo", loginStatus, "application/json",
                "{\"accessKey\":\"KEY1\",\"accessToken\":\"SESSION1\",\"expiresAt\":\"2030-01-01T00:00:00Z\"}");
        // The region list holds the test beacon's uuid; the push and geo lists are empty.
        server.json("/1000234/beacon/monitor_uuid", "[{\"uuid\":\"" + beacon.UUID + "\"}]");
        server.json("/1000234/campaign/monitor_push", "[]");
        server.json("/1000234/campaign/monitor_geo_contents", "[]");
        server.json("/1000234/logout", "{}");
    }

    private String paths() {
        // Each request becomes "METHOD path", joined in arrival order, so whole call sequences can
        // be compared.
        return server.received.stream().map(r -> r.method + " " + r.path).collect(Collectors.joining(", "));
    }

    @Test
    public void checkInSendsTheBeaconAndHandsOnTheStamps() throws Exception {
        server.xml(USER, "<result><result_code>200</result_code><records><record>" + field("c_check_in_result", "0")
                + field("c_check_in_add_stamp", "1") + field("c_check_in_add_point", "50") + field("c_check_in_stamp_kind", "2")
                + field("c_v_check_in_shop", "0123") + field("c_check_in_regist_dtime", "2024/05/01 12:00:00")
                + "</record></records></result>");

        checkIn(1);

        // The form is decoded before the checks, since its fields arrive URL-encoded.
        String body = URLDecoder.decode(server.last(USER).body, "UTF-8");
        assertEquals("crm-api.shop.example", server.last(USER).host);
        // The beacon fields are sent in the same column-and-value XML form the replies use, in
        // this order: group, uuid, major, minor.
        assertTrue(body, body.contains("api_id=regist_check_in") && body.contains("access_token=TOKEN1")
                && body.contains(field("c_check_in_group", "SHOP01") + field("c_check_in_beacon_uuid", beacon.UUID)
                + field("c_check_in_beacon_major", "10") + field("c_check_in_beacon_minor", "7")));
        // The line reads result 0, one stamp, 50 points, stamp kind 2, shop 0123 and minor 7.
        assertEquals("[0 1 50 2 0123 7]", results.toString());
        // The reply's shop and registration time are also kept on requests.
        assertEquals("0123 2024/05/01 12:00:00", requests.shopId + " " + requests.visitDate);
    }

    @Test
    public void replyWithoutResultAndFailedCallAreCheckInErrors() throws Exception {
        // Two replies are queued. The first serves the first check-in and is removed; the 500 is
        // last, so it serves every later call.
        server.xml(USER, "<result><result_code>500</result_code><result_message>error</result_message></result>");
        server.reply(USER, 500, "text/plain", "error");

        checkIn(1);
        checkIn(2);

        // A reply without c_check_in_result and an HTTP 500 both end as CHECK_IN_ERROR with the
        // beacon's minor.
        assertEquals("[error CHECK_IN_ERROR 7, error CHECK_IN_ERROR 7]", results.toString());
    }

    @Test
    public void monitoringStartLogsInTheMemberAndLoadsTheRegions() throws Exception {
        abfServer(200);

        run(1, requests::emitCheckInData, false);

        // The start logs in at /pseudo, then loads the beacon uuids, the push campaigns and the
        // geo contents, in that order.
        assertEquals("POST /1000234/pseudo, GET /1000234/beacon/monitor_uuid, GET /1000234/campaign/monitor_push, "
                + "GET /1000234/campaign/monitor_geo_contents", paths());
        assertEquals("www.server.example", server.last("/1000234/pseudo").host);
        assertTrue(server.last("/1000234/pseudo").body.contains("\"sdkVersion\":\"abfsdk_android_3140\""));
        // The geo contents call sends the session token from the login reply as the raw
        // Authorization value.
        assertEquals("SESSION1", server.last("/1000234/campaign/monitor_geo_contents").headers.getFirst("Authorization"));
        // A fresh start reports true and sets the monitoring flag.
        assertEquals("[ACTION_START_ABF_MONITORING true]", results.toString());
        assertTrue(AppPreferences.isMonitoringEnabled(context));
    }

    @Test
    public void startWhileMonitoringOnlyRestartsTheScan() throws Exception {
        abfServer(200);
        run(1, requests::emitCheckInData, false);

        // This waits for a second line, because the count includes the first run's line.
        run(2, requests::emitCheckInData, false);

        // no new login or region load (the SDK may check its session at /pseudo/token)
        assertTrue(paths(), paths().endsWith("monitor_geo_contents") || paths().endsWith("geo_contents, POST /1000234/pseudo/token"));
        // A start while already monitoring reports false.
        assertEquals("[ACTION_START_ABF_MONITORING true, ACTION_START_ABF_MONITORING false]", results.toString());
    }

    @Test
    public void refusedLoginIsAStartError() throws Exception {
        abfServer(500);

        run(1, requests::emitCheckInData, false);

        // A refused login gives MONITORING_START_ERROR with no beacon and leaves the flag off.
        assertEquals("[error MONITORING_START_ERROR null]", results.toString());
        assertFalse(AppPreferences.isMonitoringEnabled(context));
    }

    @Test
    public void stopLogsOutAndClearsTheFlag() throws Exception {
        abfServer(200);
        run(1, requests::emitCheckInData, false);

        // Stop runs emitCampaign through the campaign handlers, which log out with a POST and
        // clear the flag.
        run(2, requests::emitCampaign, true);

        assertEquals("POST", server.last("/1000234/logout").method);
        assertEquals("[ACTION_START_ABF_MONITORING true, ACTION_STOP_ABF_MONITORING false]", results.toString());
        assertFalse(AppPreferences.isMonitoringEnabled(context));
    }
}
