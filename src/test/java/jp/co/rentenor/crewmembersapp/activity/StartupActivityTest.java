/*
 * Tests of the start-up routes. Each test launches the app through launch(), which waits out the
 * splash and intro, then checks which activity is on top, which dialog text shows or which intro
 * buttons are visible. serverVersion edits the android section of shop.json in the local server's
 * data, so the version check the app makes first sees the version and update URL a test chose.
 * Other tests set the app's stored state themselves, a genre or a saved token, before or during
 * the run.
 */
package jp.co.rentenor.crewmembersapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import app.storage.AppPreferences;
import app.store.request.CrmAuthRequest;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.login.LoginActivity;
import jp.co.rentenor.crewmembersapp.activity.login.SignUpActivity;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app's Application and launcher activity under Robolectric against the local
 * server, as the start command runs them, through each start-up route.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest extends JobTestBase {

    /**
     * Must run before launch, because the version check is the app's first call; the values go
     * into the object that server.data returns for shop.json.
     */
    private void serverVersion(String version, String updateUrl) throws Exception {
        JSONObject android = server.data("shop.json").getJSONObject("application_data").getJSONObject("android");
        android.put("version", version).put("update_url", updateUrl);
    }

    /** Launches the app and lets the splash and the intro animation run. */
    private void launch() throws Exception {
        device.launch();
        device.pass(3500);
    }

    private String dialogText() {
        Dialog dialog = device.dialog();
        assertNotNull(dialog);
        // The Dialog itself is only checked to exist; the text comes from the V_DialogText view,
        // so a dialog without that view fails in find or in the cast.
        return ((TextView) device.find("V_DialogText")).getText().toString();
    }

    @Test
    public void firstLaunchChecksTheVersionAndShowsTheIntro() throws Exception {
        launch();

        // the app's first call (Adjust's SDK sends its session beside the app's, in its own time)
        LocalServer.Call call = server.received.stream().filter(c -> !c.host.equals("app.adjust.com")).findFirst().get();
        // Host and path are joined with no separator because path begins with a slash.
        assertEquals("store.shop.example/services/api/app_applicationdata.aspx", call.host + call.path);
        assertEquals("android", call.param("os"));
        assertEquals(StartupActivity.class, device.top().getClass());
        assertTrue(device.find("V_Start_Button").isShown());
        assertTrue(device.find("V_ToSingup_Button").isShown());
        assertTrue(device.find("V_ToLogin_Button").isShown());
    }

    @Test
    public void newerMajorVersionForcesTheUpdateAndStopsThere() throws Exception {
        // 2.0.0 raises the major number and the update URL is empty: the forced message shows and
        // the start activity is never left.
        serverVersion("2.0.0", "");
        launch();

        assertEquals(device.app.getString(R.string.string_application_update_dialog_force_message), dialogText());
        assertEquals(StartupActivity.class, device.top().getClass());
    }

    @Test
    public void newerMinorVersionRecommendsTheUpdateAndLaterGoesOn() throws Exception {
        // 1.1.0 raises only the minor number, so the dialog offers Later.
        serverVersion("1.1.0", "");
        launch();
        assertEquals(device.app.getString(R.string.string_application_update_dialog_message), dialogText());

        device.step("tap Later");
        // After Later, three seconds let the intro run before the Start button is looked for.
        device.pass(3000);
        assertTrue(device.find("V_Start_Button").isShown());
    }

    @Test
    public void updateUrlWithoutNewerVersionOpensMaintenance() throws Exception {
        // 1.0.0 is not newer, yet a non-empty update_url alone sends the app to
        // MaintenanceActivity.
        serverVersion("1.0.0", "https://www.shop.example/maintenance.html");
        launch();

        assertEquals(MaintenanceActivity.class, device.top().getClass());
    }

    @Test
    public void serverDownStillReachesTheIntro() throws Exception {
        // With the server stopped the version check cannot succeed; the finally block starts it
        // again even when launch throws, so the server runs once more for the checks that follow.
        server.stop();
        try {
            launch();
        } finally {
            LocalServer.start();
        }
        assertTrue(device.find("V_Start_Button").isShown());
    }

    @Test
    public void startWithoutGenreOpensTheGenreStepAndWithGenreTheMainScreenNotLoggedIn() throws Exception {
        launch();
        device.step("tap V_Start_Button");
        assertEquals(LoginActivity.class, device.top().getClass());
        // With no genre stored, Start stops at LoginActivity's genre buttons.
        assertTrue(device.find("men_button").isShown());

        // Storing MEN through AppPreferences and pressing Start again skips the genre step.
        AppPreferences.setSelectGenre(device.app, CommonUtils.Gender.MEN);
        device.step("back");
        device.step("tap V_Start_Button");
        assertEquals(RenteNorActivity.class, device.top().getClass());
        // The extra marks the main screen as reached without an account; its default false would
        // fail the check if it were missing.
        assertTrue(device.top().getIntent().getBooleanExtra("startByNotLogin", false));
    }

    @Test
    public void signUpAndLoginOpenTheirScreens() throws Exception {
        launch();
        device.step("tap V_ToSingup_Button");
        assertEquals(SignUpActivity.class, device.top().getClass());

        device.step("back");
        device.step("tap V_ToLogin_Button");
        assertEquals(LoginActivity.class, device.top().getClass());
        assertTrue(device.find("ego_edt_login_id").isShown());
    }

    @Test
    public void savedTokenGoesStraightToTheGenreStepOrTheMainScreen() throws Exception {
        // The app's own reauthenticate runs first so a token is stored; with it, launch goes past
        // the intro to the genre step.
        new CrmAuthRequest(device.app).reauthenticate();
        launch();
        assertEquals(LoginActivity.class, device.top().getClass());
        assertTrue(device.find("men_button").isShown());

        device.step("tap men_button");
        device.step("tap register_member");
        assertEquals(RenteNorActivity.class, device.top().getClass());

        // the device's push token, as Firebase hands it to the app, is registered with the CRM
        device.step("token fcm-token-1");
        JSONObject devices = server.data("crm.json").getJSONObject("devices");
        // The server keys devices by an id of its own, so the test takes the first key rather than
        // naming it.
        assertEquals("fcm-token-1", devices.getJSONObject(devices.keys().next()).getString("token"));
    }
}
