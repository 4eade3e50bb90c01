/*
 * Logs in and out against the local server's CRM data and checks three things: the order of calls
 * under /webapi/, the values written to the default shared preferences, and the activity on top.
 * crmCalls() turns the received calls into names, so tests can compare whole sequences. The oauth
 * endpoint becomes "oauth" and every other call is named by its api_id. Most tests start from the
 * base class's logIn, while a few launch and tap through the intro themselves.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.storage.AppPreferences;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in and out against the local server's members, from the start command's launch. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends JobTestBase {

    /** The first member of stubs/data/crm.json and her password. */
    private static final String MEMBER = "100000001";
    private static final String PASSWORD = "crew-pass1";

    private SharedPreferences prefs() {
        // The app's default preferences, where members_number, hashed_password and access_token
        // are read.
        return PreferenceManager.getDefaultSharedPreferences(device.app);
    }

    private String error() {
        return ((TextView) device.find("login_error_message")).getText().toString();
    }

    /** The api_ids of the CRM calls received, in order. */
    private List<String> crmCalls() {
        List<String> calls = new ArrayList<>();
        for (LocalServer.Call call : server.received) {
            if (call.path.startsWith("/webapi/")) {
                // Only /webapi/ calls count; the oauth endpoint is named by its path because it is
                // not identified by an api_id here.
                calls.add(call.path.endsWith("oauth/") ? "oauth" : call.param("api_id"));
            }
        }
        return calls;
    }

    @Test
    public void loginLoadsTheMemberAndShopsThenTheGenreStepLeadsToTheMainScreen() throws Exception {
        logIn(MEMBER, PASSWORD);

        // the shop list and the member card load side by side after the login
        assertEquals(List.of("oauth", "login"), crmCalls().subList(0, 2));
        // Calls 3 and 4 are compared as a set, which accepts either arrival order.
        assertEquals(Set.of("search_shop", "search_member"), new HashSet<>(crmCalls().subList(2, 4)));
        assertEquals(MEMBER, prefs().getString("members_number", null));
        // The stored hashed_password must equal the member's c_loginPassword exactly as crm.json
        // holds it.
        assertEquals(server.data("crm.json").getJSONArray("members").getJSONObject(0).getString("c_loginPassword"),
                prefs().getString("hashed_password", null));
        // With no genre saved, the login ends on the genre choice, where men_button is shown.
        assertTrue(device.find("men_button").isShown());

        device.step("tap women_button");
        device.step("tap register_member");
        device.pass(1000);
        assertEquals(RenteNorActivity.class, device.top().getClass());
        assertEquals(CommonUtils.Gender.WOMEN, AppPreferences.getSelectGenre(device.app));
        device.step("tap navi_tab_my_page");
        assertEquals("Hanako Sato", ((TextView) device.find("TextView19")).getText().toString());
    }

    @Test
    public void emailLoginWithAGenreSavedGoesStraightToTheMainScreen() throws Exception {
        // Saving a genre beforehand skips the genre step, so the login lands directly on
        // RenteNorActivity.
        AppPreferences.setSelectGenre(device.app, CommonUtils.Gender.MEN);
        logIn("taro@shop.example", "crew-pass2");

        assertEquals(RenteNorActivity.class, device.top().getClass());
        assertEquals("100000002", prefs().getString("members_number", null));
    }

    @Test
    public void loginFromMyPageWithoutAnAccountReturnsToTheMainScreenLoggedIn() throws Exception {
        device.launch();
        device.pass(3500);
        device.step("tap V_Start_Button");
        device.step("tap register_member");
        device.step("tap navi_tab_my_page");
        device.step("tap login_prompt_login_button");
        device.step("type ego_edt_login_id " + MEMBER);
        device.step("type ego_edt_password " + PASSWORD);
        device.step("tap login_login_button");
        device.pass(2000);

        assertEquals(RenteNorActivity.class, device.top().getClass());
        // startByNotLogin must be false or absent on the main screen's intent after this login.
        assertTrue(!device.top().getIntent().getBooleanExtra("startByNotLogin", false));
        assertEquals(MEMBER, prefs().getString("members_number", null));
    }

    @Test
    public void wrongPasswordGetsTheServersRefusalAndTheCodesMessage() throws Exception {
        logIn(MEMBER, "wrong");

        // Only oauth and login were called: the refused login stops before the shop and member
        // calls.
        assertEquals(List.of("oauth", "login"), crmCalls());
        assertEquals(device.app.getString(R.string.message_authentication_error), error());
        assertNull(prefs().getString("members_number", null));
    }

    @Test
    public void emptyPasswordIsCheckedBeforeAnyCall() throws Exception {
        logIn(MEMBER, "");

        // An empty password is rejected locally with no /webapi/ call at all, yet it shows the
        // same message as a server refusal.
        assertEquals(List.of(), crmCalls());
        assertEquals(device.app.getString(R.string.message_authentication_error), error());
    }

    @Test
    public void guideLinkOpensTheGuidePage() throws Exception {
        device.launch();
        device.pass(3500);
        device.step("tap V_ToLogin_Button");
        device.step("tap login_first_use_guide_button");

        assertEquals(device.app.getString(R.string.guide_url), device.outside.get(0).getDataString());
    }

    @Test
    public void expiredTokenIsRenewedByLoggingInAgainAndTheCallRepeated() throws Exception {
        AppPreferences.setSelectGenre(device.app, CommonUtils.Gender.MEN);
        logIn(MEMBER, PASSWORD);
        String oldToken = prefs().getString("access_token", null);
        JSONObject tokens = server.data("crm.json").getJSONObject("tokens");
        // Sets every entry of crm.json's tokens to 0L, so the old access token is refused on its
        // next use, as the asserts below expect.
        for (Iterator<String> keys = tokens.keys(); keys.hasNext(); ) {
            tokens.put(keys.next(), 0L);
        }
        // Clearing the log leaves only the calls made after the relaunch.
        server.received.clear();

        device.step("launch");
        device.pass(4000);
        // on a loaded machine the new login and the repeated call may come later
        for (int i = 0; i < 20 && !(crmCalls().contains("login")
                && crmCalls().lastIndexOf("search_member") > crmCalls().indexOf("login")); i++) {
            device.pass(500);
        }

        // the member card call, refused with the old token, runs again after the new login
        List<String> calls = crmCalls();
        // The first login in the log splits it: subList(0, login) holds the refused member call
        // and subList(login, size) holds the repeat.
        int login = calls.indexOf("login");
        assertTrue(calls.subList(0, login).contains("search_member"));
        assertTrue(calls.subList(login, calls.size()).contains("search_member"));
        assertTrue(!oldToken.equals(prefs().getString("access_token", null)));
        assertEquals(RenteNorActivity.class, device.top().getClass());
    }

    @Test
    public void logoutFromMyPageClearsTheMemberAndReturnsToLogin() throws Exception {
        AppPreferences.setSelectGenre(device.app, CommonUtils.Gender.MEN);
        logIn(MEMBER, PASSWORD);
        device.step("tap navi_tab_my_page");
        device.step("tap mypage_logout_link");
        // button1 is the positive button of the confirmation dialog.
        device.step("tap button1");

        assertEquals(LoginActivity.class, device.top().getClass());
        assertNull(prefs().getString("access_token", null));
        assertNull(prefs().getString("members_number", null));
        // After logout the not-login flag is set, and both the token and the member number are
        // cleared.
        assertTrue(AppPreferences.isNotLoginFlag(device.app));
    }
}
