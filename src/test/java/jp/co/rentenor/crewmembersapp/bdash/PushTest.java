/*
 * Drives the app through JobTestBase's scripted steps and checks each push path end to end. Each
 * test logs in or only launches, feeds a token, push, notification tap or settings toggle as a
 * step, then reads the outcome from the notification manager's shadow, the fragment on top, the
 * preferences or the JSON data the local server kept. The @Before method drops the push libraries'
 * static singletons by reflection and re-runs their start-up, so no test sees state from an
 * earlier one. Notification ids are part of what is checked: id pushes post id 2, near-shop pushes
 * id 5, and B-dash pushes the hash code of their id.
 */
package jp.co.rentenor.crewmembersapp.bdash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorronix.bdash.mobile.analytics.notification.BDashNotification;
import com.dorronix.bdash.mobile.analytics.notification.BDashNotificationSettings;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import evdenor.core.BatchSyncManager;
import evdenor.core.EngagementRequester;
import evdenor.core.EvdeNorManager;
import evdenor.core.EventDatabase;
import evdenor.core.EventStore;
import evdenor.core.IdentityStore;
import evdenor.core.LifecycleEventProcessor;
import evdenor.core.NetworkStatus;
import evdenor.core.PushEngine;
import evdenor.core.ReceiverHub;
import evdenor.core.RegistrationManager;
import evdenor.core.RegistrationRequest;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MessageDetailsFragment;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Pushes: the FCM receiver's paths (token, near-shop, id, KARTE and B-dash pushes), their
 * notifications opening the app on the message, the B-dash notification settings, and the push
 * SDK that RenteNorApplication starts (app-open events, engagements, in-app messages).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends JobTestBase {

    /**
     * A format template: %s is the in-app page name, so String.format(CAMPAIGN, "winter") makes a
     * push whose message page path ends in /iam/winter, which lastPage later rebuilds; its event
     * type is the one the launch records, so the campaign test relaunches the app to set it off.
     */
    private static final String CAMPAIGN = "push ei=eng-7 p_event_action={\"action__uri\":"
            + "\"evdenor-rentenor://showmessage?url=https://push.evdenor.example/iam/%s\",\"event__type\":\"$ExplicitAppOpen\","
            + "\"start__ts\":\"2026-01-01T00:00:00UTC\",\"expiry__ts\":\"2099-12-31T00:00:00UTC\"}";

    /**
     * A new process: the push SDKs' singletons that earlier tests filled are dropped, and the SDK
     * is started for this application as RenteNorApplication does.
     */
    @Before
    public void newProcess() throws Exception {
        // Each listed class keeps its singleton in a static field of its own type; nulling that
        // field makes the next getInstance build a new instance bound to this test's application.
        for (Class<?> type : List.of(EvdeNorManager.class, RegistrationRequest.class, BatchSyncManager.class,
                LifecycleEventProcessor.class, EngagementRequester.class, EventDatabase.class, BDashNotification.class)) {
            // getDeclaredFields includes private fields, so a singleton held privately is found as
            // well; fields inherited from a superclass are not.
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class match, so fields of
                // other types in these classes keep their values.
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    // Without setAccessible, set would throw IllegalAccessException on a private
                    // field.
                    field.setAccessible(true);
                    // The receiver is null because the field is static.
                    field.set(null, null);
                }
            }
        }
        // These objects are reached through an INSTANCE field and are not replaced, so their
        // listener and provider collections are emptied instead; otherwise callbacks registered
        // for an earlier test's application would still be called.
        NetworkStatus.INSTANCE.listeners.clear();
        ReceiverHub.INSTANCE.listeners = null;
        EventStore.INSTANCE.listeners.clear();
        EventStore.INSTANCE.paramsProviders.clear();
        RegistrationManager.INSTANCE.paramsProviders.clear();
        RegistrationManager.INSTANCE.serviceDetected = false;
        PushEngine.INSTANCE.providers.clear();
        // The start-up runs only after every reset above, so the new instances it creates register
        // into the emptied collections and use device.app.
        EvdeNorManager.getInstance(device.app).refreshRegistration();
        PushEngine.INSTANCE.init(device.app);
    }

    /**
     * Logs in as member 100000001, whose device record in crm.json the token test reads back, and
     * passes the registration screen.
     */
    private void logIn() throws Exception {
        logIn("100000001", "crew-pass1");
        steps("tap register_member");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * The tests wrap this manager in shadowOf to look up posted notifications by id or count them.
     */
    private NotificationManager notifications() {
        return (NotificationManager) device.app.getSystemService(NotificationManager.class);
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServerAndSaved() throws Exception {
        // The token must end up in two places: the server's device record under the member number
        // and the default shared preferences under registration_id.
        logIn();
        steps("token tok-31");

        JSONObject kept = server.data("crm.json").getJSONObject("devices").getJSONObject("100000001");
        assertEquals("tok-31", kept.getString("token"));
        assertEquals("tok-31", PreferenceManager.getDefaultSharedPreferences(device.app).getString("registration_id", null));
    }

    @Test
    public void anIdPushShowsNotification2WhoseTapOpensTheMessageInMyPage() throws Exception {
        logIn();
        steps("push id=n-002 message=Your_rank");
        assertNotNull(shadowOf(notifications()).getNotification(2));

        // The wait lets the app open from the notification and load the message; the asserted
        // sentence is not in the push itself, so it must come from the message loaded for id
        // n-002.
        steps("notification 2", "wait 4");
        assertTrue(((RenteNorActivity) device.top()).currentNanoFragment() instanceof MessageDetailsFragment);
        assertTrue(text("message3").contains("your rank is now SILVER"));
    }

    @Test
    public void anIdPushWithoutATextShowsNoNotification() throws Exception {
        logIn();
        // The same kind of id push as the test above but without a message, so no notification id
        // 2 may be posted.
        steps("push id=n-001");

        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void aNearShopPushWithTheAppClosedShowsNotification5WhoseTapOpensTheVicinityTab() throws Exception {
        logIn();
        // "back" first leaves the app, so the push arrives with the app closed, the case the test
        // name calls for.
        steps("back", "push nearByShopCode=0101 message=Sale_at_Shibuya");
        assertNotNull(shadowOf(notifications()).getNotification(5));

        steps("notification 5", "wait 4");
        assertTrue(((RenteNorActivity) device.top()).currentNanoFragment() instanceof FavoriteFragment);
        assertEquals(View.VISIBLE, device.find("favoriteMenuContainerVicinity").getVisibility());
        // Being activated as well as visible shows the nearby menu is the selected one, not merely
        // shown.
        assertTrue(device.find("favoriteMenuContainerVicinity").isActivated());
    }

    @Test
    public void aKartePushIsShownByKarte() throws Exception {
        logIn();
        // The count is taken before the push because the test does not check a fixed id here;
        // exactly one new notification and none at id 5 shows the krt_attributes push is handled
        // as that kind of push, not as a near-shop push, even though it also carries
        // nearByShopCode.
        int before = shadowOf(notifications()).size();
        steps("push krt_attributes={\"title\":\"From_KARTE\",\"text\":\"Hello\"} nearByShopCode=0101 message=Sale");

        assertEquals(before + 1, shadowOf(notifications()).size());
        assertNull(shadowOf(notifications()).getNotification(5));
    }

    @Test
    public void aBDashPushOpensItsMessageAndTheSettingsTurnPushesOff() throws Exception {
        logIn();
        // The token is set first because, as pushesCannotBeTurnedOnWithoutAToken shows, the
        // settings toggle later in this test fails without one.
        steps("token fcm-device-1", "push id=p-101 param=x message=New_coats");
        assertNotNull(shadowOf(notifications()).getNotification("p-101".hashCode()));

        steps("notification " + "p-101".hashCode(), "wait 4");
        assertTrue(((RenteNorActivity) device.top()).currentNanoFragment() instanceof MessageDetailsFragment);
        assertEquals("New arrivals", text("message2"));

        // After the toggle, push p-102 must post nothing under its hash-code id, which proves the
        // checkbox turned B-dash pushes off.
        steps("settings", "tap com_dorronix_bdash_mobile_check_enable", "wait 1", "back", "push id=p-102 param=x message=Bonus");
        assertNull(shadowOf(notifications()).getNotification("p-102".hashCode()));
    }

    @Test
    public void pushesCannotBeTurnedOnWithoutAToken() throws Exception {
        // Only a launch: no login and no token step, so no token exists when the setting is
        // toggled.
        device.launch();
        steps("settings", "tap com_dorronix_bdash_mobile_check_enable", "wait 1");

        assertTrue(device.top() instanceof BDashNotificationSettings);
        assertEquals("Could not change the notification setting. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) device.find("com_dorronix_bdash_mobile_check_enable")).isChecked());
    }

    @Test
    public void theAppOpeningIsAnEventBatchFlushedToThePushServer() throws Exception {
        device.launch();

        // Index 0 means the app-open event is the first event the server received from the launch
        // alone; no campaign push was sent, so no engagements are expected.
        JSONArray events = server.data("push.json").getJSONArray("events");
        assertEquals("$ExplicitAppOpen", events.getJSONObject(0).getString("type"));
        assertEquals(0, server.data("push.json").getJSONArray("engagements").length());
    }

    @Test
    public void theDeviceIsRegisteredWithThePushServerWithItsToken() throws Exception {
        device.launch();
        // The long wait gives the device registration time to reach the server.
        steps("wait 20");

        // A new IdentityStore reads the same stored values, giving the device uuid that keys the
        // server record and the registration_key the server must have stored as dt.
        IdentityStore store = new IdentityStore(device.app);
        JSONObject kept = server.data("push.json").getJSONObject("devices").getJSONObject(store.getDeviceUuid());
        assertEquals(store.preferences.getString("registration_key", null), kept.getString("dt"));
    }

    @Test
    public void aCampaignPushShowsItsInAppMessageWhenTheAppOpensAndReportsTheEngagement() throws Exception {
        device.launch();
        steps(String.format(CAMPAIGN, "winter"), "launch", "wait 4");

        assertTrue(device.top() instanceof EvdeNorMessageViewActivity);
        assertEquals("https://push.evdenor.example/iam/winter", lastPage());
        // The engagement reports the campaign's ei and the launch as the way the message was
        // reached.
        JSONObject engagement = server.data("push.json").getJSONArray("engagements").getJSONObject(0);
        assertEquals("eng-7", engagement.getString("ei"));
        assertEquals("launch", engagement.getString("m"));
    }

    /**
     * Returns the earliest received call whose path starts with /iam/, rebuilt as an https URL
     * from its host and path, or null when there is none.
     */
    private String lastPage() {
        for (LocalServer.Call call : server.received) {
            if (call.path.startsWith("/iam/")) {
                return "https://" + call.host + call.path;
            }
        }
        return null;
    }
}
