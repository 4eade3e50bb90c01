/*
 * Tests DeviceRegistration's two start-up calls against the local HTTPS server: loading
 * application data and registering the push message token. Each test queues canned replies for a
 * path on `server`, then drives the presenter through RxJava Observables as the start-up screen
 * would. It then checks the recorded request and the strings in the listener's reports. The
 * listener's describe function turns an ApplicationData into "version updateUrl" and a TokenResult
 * into "value token", so each report reads as one string.
 */
package app.store.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import app.client.core.common.model.api.ApplicationData;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;

import io.reactivex.Observable;

import java.net.URLDecoder;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start-up application data (version check) and the push token registration with the CRM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceRegistrationTest extends LocalHttpsTestBase {

    /**
     * Replies are queued per path, so this path ties each queued reply to the application data
     * call.
     */
    private static final String APP_DATA = "/services/api/app_applicationdata.aspx";
    private static final String USER = "/webapi/user/";

    /**
     * Any value that is not an ApplicationData is cast to TokenResult, so this listener suits only
     * these two calls.
     */
    private final CrmFixture.Listener listener = new CrmFixture.Listener(value -> value instanceof ApplicationData
            ? ((ApplicationData) value).version + " " + ((ApplicationData) value).updateUrl
            : ((DeviceRegistration.TokenResult) value).value + " " + ((DeviceRegistration.TokenResult) value).token);
    private DeviceRegistration presenter;

    @Before
    public void setUp() throws Exception {
        // Stored before the presenter is built; the token registration form takes its c_loginId
        // (1000234) and access_token (TOKEN1) from these keys.
        CrmFixture.prefs("access_token", "TOKEN1", "members_number", "1000234");
        presenter = new DeviceRegistration(context);
        presenter.listener = listener;
    }

    /** As StartupActivity runs it (without its thread switches). */
    private void loadApplicationData() {
        // No scheduler is given, so subscribe runs the load and its success or error handler at
        // once, and the assertions can follow directly.
        Observable.fromCallable(() -> DeviceRegistration.loadApplicationData(context, "ja"))
                .subscribe(presenter::onApplicationDataSuccess, presenter::onApplicationDataError);
    }

    /** As StartupActivity.getRegistrationId hands the FCM token on. */
    private void registerToken(String token) {
        // flatMap hands the token to registerMessageToken, so the presenter's handlers receive
        // whatever the Observable it returns emits.
        Observable.just(token).flatMap(presenter::registerMessageToken)
                .subscribe(presenter::onRegisterTokenSuccess, presenter::onRegisterTokenError);
    }

    @Test
    public void applicationDataGivesVersionAndUpdateUrl() {
        // The reply is a one-element JSON array with a trailing CRLF; version and update_url come
        // from its first element.
        server.json(APP_DATA, "[{\"version\":\"2.1.0\",\"update_url\":\"https://play.example/app\"}]\r\n");

        loadApplicationData();

        Call sent = server.last(APP_DATA);
        assertEquals("GET", sent.method);
        assertEquals("store.shop.example", sent.host);
        // The query carries the OS and the language argument given to loadApplicationData, here
        // "ja".
        assertEquals("os=android&lang=ja", sent.query);
        assertEquals("[ACTION_GET_APPLICATION_DATA 2.1.0 https://play.example/app]", listener.reports.toString());
    }

    @Test
    public void failedBrokenOrEmptyApplicationData() {
        // Three replies are queued and three loads follow: a 503, a truncated JSON object, and an
        // object without version fields. The third still succeeds, with an empty version and URL,
        // so describe gives " " and its report ends in two spaces.
        server.reply(APP_DATA, 503, "text/plain", "maintenance");
        server.json(APP_DATA, "{\"version\":");
        server.json(APP_DATA, "{\"status\":\"1\"}");

        loadApplicationData();
        loadApplicationData();
        loadApplicationData();

        assertEquals("[ACTION_GET_APPLICATION_DATA SERVER_ERROR, ACTION_GET_APPLICATION_DATA PARSER_ERROR, "
                + "ACTION_GET_APPLICATION_DATA  ]", listener.reports.toString());
    }

    @Test
    public void tokenIsRegisteredAndKept() throws Exception {
        server.xml(USER, "<result><result_code>200</result_code></result>");

        registerToken("fcm-token-1");

        // The body is url-encoded, so it is decoded before the plain-text contains checks.
        String body = URLDecoder.decode(server.last(USER).body, "UTF-8");
        assertEquals("crm-api.shop.example", server.last(USER).host);
        assertTrue(body, body.contains("api_id=register_device_token") && body.contains("c_device_token=fcm-token-1")
                && body.contains("c_device_os=android") && body.contains("c_loginId=1000234")
                && body.contains("access_token=TOKEN1"));
        // On success the TokenResult carries value 200 and the token that was sent.
        assertEquals("[ACTION_REGISTER_REFRESH_TOKEN 200 fcm-token-1]", listener.reports.toString());
        assertEquals("fcm-token-1", PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", null));
    }

    @Test
    public void refusedTokenIsAnErrorAndEmptyReplyGivesMinus4() {
        // The 403 is reported as SC_FORBIDDEN. The 500 is not reported as an error: it arrives as
        // a TokenResult with value -4, and the token is still stored.
        server.reply(USER, 403, "text/plain", "forbidden");
        server.reply(USER, 500, "text/plain", "error");

        registerToken("fcm-token-1");
        registerToken("fcm-token-2");

        assertEquals("[ACTION_REGISTER_REFRESH_TOKEN SC_FORBIDDEN, ACTION_REGISTER_REFRESH_TOKEN -4 fcm-token-2]",
                listener.reports.toString());
        assertEquals("fcm-token-2", PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", null));
    }
}
