/*
 * Drives AccountAuthRequest's sign-up, e-mail check and confirmation-mail calls against the local
 * HTTPS server of LocalHttpsTestBase, with each call's replies queued on the server before it
 * runs. The run helper executes a request method on the io scheduler and hands its result or error
 * to the request's own success or error handler on the main thread, as the screens wire them.
 * Those handlers report to the shared CrmFixture listener, which the helper awaits. Tests then
 * read the listener's action and value and the forms the server recorded.
 */
package app.store.request;

import static app.store.request.CrmFixture.OAUTH;
import static app.store.request.CrmFixture.USER;
import static app.store.request.CrmFixture.form;
import static app.store.request.CrmFixture.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.util.ApiException2.ErrorCode;
import app.util.AppSettingsHolder;
import app.util.NetUtilKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import product.info.InfoTag;
import product.info.ProductInfo;

/** Sign-up requests run as SignUpFragment, SignUpConfirmationFragment and SignUpActivity run them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAuthRequestTest extends LocalHttpsTestBase {

    /**
     * Path of the confirmation-mail endpoint; the last test shows it is served on
     * crew.shop.example rather than on the CRM host.
     */
    private static final String CREATE = "/app/api/v1/registration/email/create";
    /**
     * CRM search reply whose single count value is filled in by String.format; checkEmail reports
     * count 0 as a free address and count 1 as an error.
     */
    private static final String SEARCH = "<result><records><record><field><column>count</column><value>%s</value>"
            + "</field></record></records></result>";

    private AccountAuthRequest request;
    /**
     * Shared by every call in a test; run resets it before each call, so a test that makes several
     * calls reads each result in turn.
     */
    private final CrmFixture.Listener listener = new CrmFixture.Listener();

    @Before
    public void setUp() throws Exception {
        // The settings holder is a shared singleton, so its status flag is cleared to keep one
        // test's state out of the next.
        AppSettingsHolder.INSTANCE.settings.statusFlag = null;
        request = new AccountAuthRequest(context);
        request.listener = listener;
    }

    /**
     * Runs call off the main thread and delivers its value to next, or its failure to error, on
     * the main thread, then blocks until the listener is notified. Because next and error are the
     * request's own handlers, they are what report to the listener.
     */
    private <T> void run(Callable<T> call, Consumer<T> next, Consumer<Throwable> error) throws Exception {
        listener.reset();
        Observable.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, error);
        listener.await();
    }

    /**
     * Refusals also come back as an InfoTag under ACTION_SIGN_UP, only with a negative or HTTP
     * result code, so the cast holds in every test below.
     */
    private InfoTag signUp() throws Exception {
        // The first test shows how these fields go out: type as c_email, brand as c_loginPassword,
        // name as c_name0 with & escaped as &amp;, endDate as c_tel0, and enabled as
        // c_emailSubscribeFlag 1.
        ProductInfo form = new ProductInfo();
        form.type = "new@shop.example";
        form.price = "pw1";
        form.brand = NetUtilKt.hashPassword("pw1");
        form.name = "Yamada & Hanako";
        form.endDate = "0312345678";
        form.enabled = true;
        run(() -> request.requestSignUp(form), request::onSignUpResult, request::onSignUpError);
        assertEquals("ACTION_SIGN_UP", listener.action);
        return (InfoTag) listener.value;
    }

    @Test
    public void signUpRegistersTheFormAndKeepsTheAssignedId() throws Exception {
        // Arranges TOKEN1 as the access token the request obtains; the form assertions below check
        // that it is sent with the registration.
        token(server, "TOKEN1");
        server.xml(USER, CrmFixture.loginXml("M200"));

        InfoTag result = signUp();

        assertEquals(200, result.resultCode);
        assertEquals("M200", result.loginId);
        // The login id assigned by the CRM is also saved to default preferences under
        // assigned_loginid.
        assertEquals("M200", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("assigned_loginid", null));
        Map<String, String> sent = form(server.last(USER));
        assertEquals("register", sent.get("api_id"));
        assertEquals("TOKEN1", sent.get("access_token"));
        // Each entry is column>value, split on '>' into the column name and the value expected
        // inside the sent XML. For example, c_name0>Yamada &amp; Hanako checks the escaped
        // ampersand.
        for (String field : new String[]{"c_email>new@shop.example", "c_loginPassword>" + NetUtilKt.hashPassword("pw1"),
                "c_name0>Yamada &amp; Hanako", "c_tel0>0312345678", "c_emailSubscribeFlag>1"}) {
            String[] cv = field.split(">");
            assertTrue(field, sent.get("xml").contains("<column>" + cv[0] + "</column><value>" + cv[1] + "</value>"));
        }
    }

    @Test
    public void refusedSignUpGivesTheReasonOrTheStatus() throws Exception {
        token(server, "TOKEN1");
        // User-path replies are used in the order queued. The first signUp gets the XML refusal
        // with code 400, which maps to -4 with the message and the failing field name; the second
        // gets HTTP 400 and reports that status as its code.
        server.xml(USER, "<result><result_code>400</result_code><result_message>validate_error</result_message>"
                + "<errors><error><name>c_email</name></error></errors></result>");
        server.reply(USER, 400, "text/xml", "");

        InfoTag result = signUp();
        assertEquals(-4, result.resultCode);
        assertEquals("validate_error", result.resultMessage);
        assertEquals("c_email", result.name);
        assertEquals(400, signUp().resultCode);
    }

    @Test
    public void tokenReplyErrorsStopBeforeTheRegistration() throws Exception {
        // Three token replies, one per signUp in order: a result_code of 500 is passed through, a
        // 200 with an empty token gives -2, and an HTTP 503 gives -4.
        server.json(OAUTH, "{\"result_code\":\"500\",\"result_message\":\"NG\",\"access_token\":\"T\",\"expires\":\"E\"}");
        server.json(OAUTH, "{\"result_code\":\"200\",\"result_message\":\"OK\",\"access_token\":\"\",\"expires\":\"E\"}");
        server.reply(OAUTH, 503, "application/json", "");

        assertEquals(500, signUp().resultCode);
        assertEquals(-2, signUp().resultCode);
        assertEquals(-4, signUp().resultCode);
        // None of the three token failures reaches the registration endpoint.
        assertNull(server.last(USER));
    }

    @Test
    public void emailCheckPassesAFreeAddressOnly() throws Exception {
        token(server, "TOKEN1");
        // Two search replies, one per checkEmail: count 0 reports 200, and count 1 reports
        // NETWORK_ERROR.
        server.xml(USER, String.format(SEARCH, "0"));
        server.xml(USER, String.format(SEARCH, "1"));

        run(() -> request.checkEmail("new@shop.example"), request::onCheckEmailSuccess, request::onCheckEmailError);
        assertEquals("ACTION_SEARCH_EMAIL", listener.action);
        assertEquals(200, listener.value);
        Map<String, String> sent = form(server.last(USER));
        assertEquals("search_email", sent.get("api_id"));
        assertEquals("TOKEN1", sent.get("access_token"));
        assertEquals("new@shop.example", sent.get("c_email"));

        run(() -> request.checkEmail("old@shop.example"), request::onCheckEmailSuccess, request::onCheckEmailError);
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
    }

    @Test
    public void confirmationMailIsAskedFromTheCrewApi() throws Exception {
        token(server, "TOKEN1");
        // The first call gets 200 with an empty JSON object and reports 200; the second gets a 500
        // and reports NETWORK_ERROR.
        server.reply(CREATE, 200, "application/json", "{}");
        server.reply(CREATE, 500, "application/json", "");

        run(() -> request.requestSendEmailAuth("new@shop.example", "pw1", "M200"),
                request::onSendEmailAuthResult, request::onSendEmailAuthError);
        assertEquals("ACTION_SIGN_UP_SEND_EMAIL", listener.action);
        assertEquals(200, listener.value);
        Call sent = server.last(CREATE);
        assertEquals("crew.shop.example", sent.host);
        assertEquals("new@shop.example", form(sent).get("email"));
        // The password is sent hashed, with the same hash the sign-up form uses.
        assertEquals(NetUtilKt.hashPassword("pw1"), form(sent).get("password"));
        assertEquals("M200", form(sent).get("login_id"));

        run(() -> request.requestSendEmailAuth("new@shop.example", "pw1", "M200"),
                request::onSendEmailAuthResult, request::onSendEmailAuthError);
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
    }
}
