/*
 * Tests member login through LoginPresenter.login2, and the re-login that requestWithAuthCheck
 * performs when the CRM refuses a stored token, using PasswordUpdateRequest. Login takes two
 * calls: a token request on the OAuth path, then the login form on the user path with the hashed
 * password. The reply's member number and the token end up in an AuthToken and in default
 * preferences. On a 403 the request fetches a new token, logs in again and repeats the call once
 * with the new token; the tests check this sequence through server.received.
 */
package app.store.request;

import static app.store.request.CrmFixture.OAUTH;
import static app.store.request.CrmFixture.OK_XML;
import static app.store.request.CrmFixture.USER;
import static app.store.request.CrmFixture.form;
import static app.store.request.CrmFixture.loginXml;
import static app.store.request.CrmFixture.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.net.LocalHttpsTestBase;
import app.util.ApiException2.ErrorCode;
import app.util.AppSettingsHolder;
import app.util.NetUtilKt;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The member login (LoginPresenter.login2 of LoginActivity and SignUpActivity) and the re-login of
 * requestWithAuthCheck on a refused token, through PasswordChangeFragment's password change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrmAuthRequestTest extends LocalHttpsTestBase {

    /**
     * One listener serves both as the presenter's view and as the password request's listener;
     * login and the helper await it.
     */
    private final CrmFixture.Listener listener = new CrmFixture.Listener();

    @Before
    public void setUp() throws Exception {
        // The settings holder is a shared singleton, so its status flag is cleared before each
        // test.
        AppSettingsHolder.INSTANCE.settings.statusFlag = null;
    }

    private void login(String password) throws Exception {
        // The reset comes first, so the await and the action check apply to this login only.
        listener.reset();
        LoginPresenter presenter = new LoginPresenter(context);
        presenter.view = listener;
        presenter.login2("mail@shop.example", password);
        listener.await();
        assertEquals("ACTION_LOGIN", listener.action);
    }

    @Test
    public void loginSendsTheHashedPasswordAndStoresTheMember() throws Exception {
        token(server, "TOKEN1");
        server.xml(USER, loginXml("M100"));

        login("pw1");

        AuthToken token = (AuthToken) listener.value;
        assertEquals("TOKEN1", token.accessToken);
        assertEquals("2030/01/31 10:00:00", token.expires);
        assertEquals("M100", token.loginId);
        assertEquals("crm-api.shop.example", server.last(USER).host);
        Map<String, String> sent = form(server.last(USER));
        assertEquals("login", sent.get("api_id"));
        assertEquals("TOKEN1", sent.get("access_token"));
        assertEquals("mail@shop.example", sent.get("c_loginId"));
        // Only the hash of the password is sent.
        assertEquals(NetUtilKt.hashPassword("pw1"), sent.get("c_loginPassword"));
        // After success, the token, login address, password and member number are saved to default
        // preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("TOKEN1", prefs.getString("access_token", null));
        assertEquals("mail@shop.example", prefs.getString("login_id", null));
        assertEquals("pw1", prefs.getString("password", null));
        assertEquals("M100", prefs.getString("members_number", null));
    }

    @Test
    public void wrongIdOrPasswordGivesInvalidIdPassword() throws Exception {
        token(server, "TOKEN1");
        // HTTP 501 from the login call maps to INVALID_ID_PASSWORD, and no member number is saved.
        server.reply(USER, 501, "text/xml", "");

        login("bad");

        assertEquals(ErrorCode.INVALID_ID_PASSWORD, listener.code());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("members_number", null));
    }

    @Test
    public void failedTokenOrLoginReplyWithoutIdGivesNetworkError() throws Exception {
        // Queued before token() so the first login gets the 500 token reply and stops with
        // NETWORK_ERROR. The second gets TOKEN1 and then OK_XML, which has no login id, and also
        // gives NETWORK_ERROR.
        server.reply(OAUTH, 500, "application/json", "");
        token(server, "TOKEN1");
        server.xml(USER, OK_XML);

        login("pw1");
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
        assertNull("no login without a token", server.last(USER));
        login("pw1");
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
    }

    private void changePasswordWithRefusedToken() throws Exception {
        // The member starts with the stored token OLD, which the first update carries; NEW is the
        // token the re-login obtains.
        CrmFixture.member("OLD");
        token(server, "NEW");
        PasswordUpdateRequest request = new PasswordUpdateRequest(context);
        request.listener = listener;
        request.requestWithAuthCheck(false, 0, "HASH");
        listener.await();
        assertEquals("ACTION_UPDATE_PASSWORD", listener.action);
    }

    @Test
    public void refusedTokenLogsInAgainAndRepeatsTheCallWithTheNewToken() throws Exception {
        // User-path replies in order: 403 to the first update, the login reply for the re-login,
        // then OK for the repeated update.
        server.reply(USER, 403, "text/xml", "");
        server.xml(USER, loginXml("M100"));
        server.xml(USER, OK_XML);

        changePasswordWithRefusedToken();

        assertNull(listener.error);
        // Four requests: update with OLD, token, login with the stored address and hashed pw1,
        // then update with NEW.
        assertEquals(4, server.received.size());
        assertEquals("OLD", form(server.received.get(0)).get("access_token"));
        assertEquals(OAUTH, server.received.get(1).path);
        Map<String, String> login = form(server.received.get(2));
        assertEquals("mail@shop.example", login.get("c_loginId"));
        assertEquals(NetUtilKt.hashPassword("pw1"), login.get("c_loginPassword"));
        assertEquals("update", form(server.received.get(3)).get("api_id"));
        assertEquals("NEW", form(server.received.get(3)).get("access_token"));
    }

    @Test
    public void failedReloginDeliversTheRefusal() throws Exception {
        // Only the 403 is queued for the user path, so the re-login does not succeed. The refusal
        // is delivered as SC_FORBIDDEN after three requests (update, token, login), and the update
        // is not repeated.
        server.reply(USER, 403, "text/xml", "");

        changePasswordWithRefusedToken();

        assertEquals(ErrorCode.SC_FORBIDDEN, listener.code());
        assertEquals(3, server.received.size());
    }

    @Test
    public void refusalAfterReloginIsNotRetriedAgain() throws Exception {
        server.reply(USER, 403, "text/xml", "");
        server.xml(USER, loginXml("M100"));
        // A second 403 after a successful re-login is delivered as it stands: four requests in
        // all, with no further token or login call.
        server.reply(USER, 403, "text/xml", "");

        changePasswordWithRefusedToken();

        assertEquals(ErrorCode.SC_FORBIDDEN, listener.code());
        assertEquals(4, server.received.size());
    }
}
