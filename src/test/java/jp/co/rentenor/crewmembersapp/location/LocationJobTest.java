package jp.co.rentenor.crewmembersapp.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import app.data.NearbySearchHandler;
import app.location.LocationUpdater;


import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import localserver.LocalServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the member is: the nearby shop from the location (LocationUpdater, CRM search_nearby_shop,
 * NearbySearchHandler), the geofences of the shops (notice_approaching_shop), the dialogs for a
 * refused permission or location turned off, the store sensing upload (ScanSetupTask), and during
 * the check-in the ABF SDK's campaign locations and its Bluetooth off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest extends JobTestBase {

    private static final String SHIBUYA = "location 35.6621 139.6991";
    private static final String GINZA = "location 35.6718 139.7651";

    /** A new process: what the app's statics kept from an earlier test starts empty. */
    @Before
    public void newProcess() {
        LocationUpdater.latitude = LocationUpdater.longitude = -1;
        LocationUpdater.lastLocation = null;
        NearbySearchHandler.shop = null;
        // an earlier test's check-in (the sensing's beacon) holds the next for five minutes
        RenteNorApplication.setCheckIn5minutesFlag(false);
    }

    private void logIn(String... before) throws Exception {
        steps(before);
        // opened (again) from the launcher: what an earlier opening left ends first
        device.finishAll();
        logIn("100000001", "crew-pass1");
        steps("tap register_member", "wait 2");
    }

    /** The nearby shop the Favorites tab's nearby list asks for, after a fix at the place. */
    private String nearbyShop(String place) throws Exception {
        steps(place, "wait 1", "tap navi_tab_favorite", "tap favoriteMenuContainerVicinity", "wait 2");
        RenteNorActivity main = (RenteNorActivity) device.top();
        // the CRM's answer may come later on a loaded machine
        for (int i = 0; i < 10 && main.vicinityShop == null; i++) {
            device.pass(500);
        }
        return main.vicinityShop.shopCode + " " + main.vicinityShop.shopName;
    }

    /** The shops the member was reported near, in order. */
    private List<String> approached() throws Exception {
        List<String> shops = new ArrayList<>();
        JSONArray notices = server.data("location.json").getJSONObject("notices").getJSONArray("100000001");
        for (int i = 0; i < notices.length(); i++) {
            shops.add(notices.getJSONObject(i).getString("shop") + (notices.getJSONObject(i).getBoolean("sent") ? "" : "-"));
        }
        return shops;
    }

    @Test
    public void theNearestShopFollowsTheLocation() throws Exception {
        logIn();
        assertEquals("0101 Shibuya Store", nearbyShop(SHIBUYA));
        steps("launch", "wait 4");
        assertEquals("0102 Ginza Store", nearbyShop(GINZA));
        steps("launch", "wait 4");
        // far from every shop: none near, the list says so
        assertTrue(nearbyShop("location 43.0621 141.3544").startsWith(" "));
        assertTrue(device.find("No favorites in stock at stores near you.").isShown());
    }

    @Test
    public void enteringAShopsGeofenceReportsTheApproach() throws Exception {
        logIn();
        // the first fix registers the shops' geofences: inside Shibuya's at once (its inside check
        // and the geofence's initial trigger; the server sends the day's notice once)
        steps(SHIBUYA, "wait 2");
        assertEquals(List.of("0101", "0101-"), approached());
        steps(GINZA, "wait 2");
        assertEquals(List.of("0101", "0101-", "0102"), approached());
        steps("location 35.6900 139.7000", "wait 2");
        assertEquals(3, approached().size());
    }

    @Test
    public void aRefusedPermissionOrLocationOffTakesTheDialogs() throws Exception {
        logIn("launch", "wait 3", "revoke location");
        // the explanation before asking; declining it keeps geofencing off without asking
        steps("tap background_location_deny_button", SHIBUYA, "wait 2");
        assertFalse(server.data("location.json").has("notices"));
        steps("tap navi_tab_store");
        assertEquals(device.app.getString(2131755810), ((TextView) device.find("message")).getText().toString());
        steps("tap button1");
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", device.outside.get(device.outside.size() - 1).getAction());
        steps("tap navi_tab_home", "location off", "tap navi_tab_store");
        assertEquals(device.app.getString(2131755809), ((TextView) device.find("message")).getText().toString());
        steps("tap button1");
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", device.outside.get(device.outside.size() - 1).getAction());
    }

    @Test
    public void aRefusedPermissionAskedAgainAndAllowedStartsTheGeofences() throws Exception {
        logIn("launch", "wait 3", "revoke location");
        steps("tap background_location_allow_button", "permission allow", SHIBUYA, "wait 2");
        assertEquals("0101", approached().get(0));
    }

    /** The check-in's ABF monitoring watches the campaign locations: near one, with the app closed, its push shows. */
    @Test
    public void aCampaignLocationEnteredWithTheAppClosedShowsItsNotification() throws Exception {
        logIn();
        steps("tap navi_tab_store", "tap check_in_start_view", "tap button1", "tap check_in_start_view", "wait 4");
        // in the app: the SDK asks for the location's campaign but shows no notification in front
        steps(SHIBUYA, "wait 2");
        assertTrue(server.received.stream().anyMatch(call -> call.path.endsWith("/campaign/pushcontents")));
        steps("back", GINZA, "wait 3");
        List<String> shown = new ArrayList<>();
        for (StatusBarNotification posted : ((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            shown.add(String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertFalse(shown.contains("RenteNor Shibuya is around the corner: new arrivals are on the first floor."));
        assertTrue(shown.contains("RenteNor Ginza is around the corner: double stamps this week."));
    }

    /** Bluetooth turned off during the check-in stops the beacon ranging; turned on again, a store beacon checks in. */
    @Test
    public void bluetoothOffDuringTheCheckInStopsTheRangingUntilItIsOn() throws Exception {
        logIn();
        steps("tap navi_tab_store", "tap check_in_start_view", "tap button1", "tap check_in_start_view", "wait 4");
        steps("bluetooth off", "wait 1", "beacon f03531ab-5703-49c0-97e0-d09914cc5893 1 1", "wait 2");
        assertFalse(server.received.stream().anyMatch(call -> call.param("api_id").equals("regist_check_in")));
        steps("bluetooth on", "wait 2", "beacon f03531ab-5703-49c0-97e0-d09914cc5893 1 1", "wait 2");
        assertTrue(server.received.stream().anyMatch(call -> call.param("api_id").equals("regist_check_in")));
        assertEquals(device.app.getString(2131755804), ((TextView) device.find("message")).getText().toString());
    }

    @Test
    public void sensingDuringACheckInUploadsTheVisits() throws Exception {
        logIn();
        steps("tap navi_tab_store", "tap check_in_start_view", "tap button1", "tap check_in_start_view", "wait 6");
        SharedPreferences settings = device.app.getSharedPreferences("SDK_Setting", Context.MODE_PRIVATE);
        assertEquals(-78, settings.getInt("rssiThresholdMirror", 0));
        assertEquals(100000001L, settings.getLong("user_id", 0));
        for (int i = 0; i < 4; i++) {
            steps("beacon f03531ab-5703-49c0-97e0-d09914cc5893 1 1 -50", "wait 2.5");
        }
        steps("wait 62");
        JSONArray uploads = server.data("location.json").getJSONArray("uploads");
        assertEquals(1, uploads.length());
        assertEquals("0001", uploads.getJSONObject(0).getString("beacon_major"));
        assertTrue(uploads.getJSONObject(0).getDouble("end_time") > uploads.getJSONObject(0).getDouble("begin_time") + 6);
        for (LocalServer.Call call : server.received) {
            assertFalse(call.path.startsWith("/prod/") && call.headers.getFirst("Authorization") == null);
        }
    }
}
