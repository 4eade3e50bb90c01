package jp.co.rentenor.crewmembersapp.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.data.StoreDataManager;
import app.data.TotalCounter;
import app.util.MonitoringException;

import com.talbeza.android.abfsdk.ABFSDK;
import com.talbeza.android.abfsdk.ABFSDKSettings;
import com.talbeza.android.abfsdk.BeaconLogUploader;
import com.talbeza.android.abfsdk.BeaconRegionManager;
import com.talbeza.android.abfsdk.LocalNotifier;
import com.talbeza.android.abfsdk.RequestManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import localserver.LocalServer;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The store tab (StoreFragment) of a member: the beacon check-in through the ABF SDK and the CRM,
 * the stamp card, and the store page that the KARTE variables fill while the check-in monitors.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest extends JobTestBase {

    private static final String STORE_BEACON = "beacon f03531ab-5703-49c0-97e0-d09914cc5893 1 ";

    /**
     * A new process: the SDK singletons that earlier tests filled (holding their applications) are
     * dropped, and the ABF SDK is set up for this application as RenteNorApplication does.
     */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> type : List.of(ABFSDK.class, BeaconRegionManager.class, RequestManager.class, BeaconLogUploader.class,
                LocalNotifier.class, ABFSDKSettings.class, BeaconManager.class, MonitoringStatus.class, TotalCounter.class,
                StoreDataManager.class)) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        RenteNorApplication.setCheckIn5minutesFlag(false);
        RenteNorApplication app = (RenteNorApplication) device.app;
        ABFSDK.getInstance(app).setABFSDKListener(app.getCheckInController());
        ABFSDK.getInstance(app).notifyApplicationOnCreate(app.getCheckInController());
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Logged in as the first member of crm.json, on the store tab. */
    private void storeTab() throws Exception {
        logIn("100000001", "crew-pass1");
        steps("tap register_member", "tap navi_tab_store");
    }

    /** Check in started (Bluetooth turned on first, as the code asks) and the monitoring running. */
    private void startCheckIn() throws Exception {
        steps("tap check_in_start_view");
        assertEquals(device.app.getString(2131755803), text("message"));
        steps("tap button1", "tap check_in_start_view", "wait 3");
    }

    /** The CRM check-ins received, by their beacon group. */
    private List<String> checkIns() {
        List<String> groups = new ArrayList<>();
        for (LocalServer.Call call : server.received) {
            if (call.param("api_id").equals("regist_check_in")) {
                groups.add(call.param("xml").replaceAll(".*c_check_in_group</column><value>(\\d+)<.*", "$1"));
            }
        }
        return groups;
    }

    private int stamps() throws Exception {
        return server.data("checkin.json").getJSONObject("members").getJSONObject("100000001").getJSONObject("stamps").getInt("1");
    }

    /** The slots of the stamp card that show a stamp. */
    private int stampsShown() {
        StoreFragment store = (StoreFragment) ((RenteNorActivity) device.top()).currentNanoFragment();
        int shown = 0;
        for (int i = 0; i < store.stampView.cardBoard.stampCount; i++) {
            shown += store.stampView.cardBoard.findViewById(i).findViewById(R.id.img_stamp).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** Time passes: the app's timers run and the device sends the alarms that come due. */
    private void timePasses(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis() + time.toMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        device.pass(1000);
    }

    @Test
    public void aStoreBeaconChecksTheMemberInStampsTheCardAndTheStorePageFills() throws Exception {
        storeTab();
        // the store page waits for the check-in: without it the sections have no data
        assertEquals(device.app.getString(R.string.no_ranking_data), text("no_data_text"));

        startCheckIn();
        assertEquals("RenteNor Men", text("new_arrival_brand_name"));
        steps("tap shopinfo_tab");
        assertEquals("RenteNor Women", text("new_arrival_brand_name"));

        steps(STORE_BEACON + "1", "wait 1");
        assertEquals(List.of("0101"), checkIns());
        assertEquals(device.app.getString(2131755804), text("message"));
        assertEquals(4, stamps());
        assertEquals("1260", server.data("crm.json").getJSONArray("members").getJSONObject(0).getString("c_netPoint"));

        // back on the store tab the stamp card shows the check-in's message, then the new stamps
        steps("tap button1", "tap navi_tab_home", "tap navi_tab_store");
        assertEquals("Welcome to RenteNor Shibuya! Your check-in stamp is on the card.", text("maintenance_text"));
        steps("tap check_in_send_button", "wait 1");
        assertEquals(4, stampsShown());
        String expiry = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 179L * 24 * 3600 * 1000));
        assertEquals(device.app.getString(R.string.label_mypage_str_07_2, expiry), text("text_expire"));
    }

    @Test
    public void aSecondCheckInWithinFiveMinutesIsRefusedAndAnotherStoreStampsAfterIt() throws Exception {
        storeTab();
        startCheckIn();
        steps(STORE_BEACON + "1", "wait 1", "tap button1");

        steps(STORE_BEACON + "2", "wait 1");
        RenteNorApplication app = (RenteNorApplication) device.app;
        assertEquals(MonitoringException.ErrorCode.WITHIN_5_MINUTES, app.getCheckInController().lastResult.error);
        assertEquals(List.of("0101"), checkIns());

        // after five minutes the lock is over; the check-in that succeeded shows no error when its
        // 30-second timeout would have ended, and is stopped from its sheet to check in again
        timePasses(Duration.ofMinutes(5));
        assertFalse(RenteNorApplication.getCheckIn5minutesFlag());
        assertNull(device.dialog());
        steps("tap check_in_store_name_explain_link", "tap btn_cancel_check_in", "tap check_in_error_view", "wait 3",
                STORE_BEACON + "2", "wait 1");
        assertEquals(List.of("0101", "0102"), checkIns());
        assertEquals(6, stamps());
    }

    @Test
    public void aSecondCheckInAtTheSameStoreTheSameDayGivesNoStamp() throws Exception {
        storeTab();
        startCheckIn();
        steps(STORE_BEACON + "1", "wait 1", "tap button1");
        timePasses(Duration.ofMinutes(5));

        steps("tap check_in_store_name_explain_link", "tap btn_cancel_check_in", "tap check_in_error_view", "wait 3",
                STORE_BEACON + "1", "wait 1");
        assertEquals(List.of("0101", "0101"), checkIns());
        assertEquals(4, stamps());
        // no check-in message this time
        assertNull(device.dialog());
    }

    @Test
    public void aBeaconOfNoStoreChecksNothingInAndTheTimeoutSaysSo() throws Exception {
        storeTab();
        startCheckIn();
        steps("beacon f03531ab-5703-49c0-97e0-d09914cc5893 9 9", "wait 1");

        timePasses(Duration.ofSeconds(31));
        assertEquals(List.of(), checkIns());
        assertEquals(device.app.getString(2131755806) + " (robolectric)", text("message"));
        RenteNorApplication app = (RenteNorApplication) device.app;
        assertEquals(MonitoringException.ErrorCode.NOT_FOUND, app.getCheckInController().lastResult.error);
        assertFalse(ABFSDK.getInstance(app).getMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING);
    }

    @Test
    public void stampsBeyondOneCardShowOnTheNextCard() throws Exception {
        server.data("checkin.json").getJSONObject("members").getJSONObject("100000001").getJSONObject("stamps").put("1", 13);
        storeTab();
        device.pass(1000);

        assertEquals(3, stampsShown());
    }
}
