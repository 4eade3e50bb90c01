/*
 * Checks the member profile requests of MemberProfileApi against the local HTTPS server: the
 * confirmation mail resend, the e-mail availability search, the profile update, and the portrait
 * upload and removal. Each test queues the server's replies first and then makes one request per
 * reply. It reads the outcome from the shared CrmFixture.Listener, which is reset before each
 * request and awaited after it. It then decodes the recorded calls with CrmFixture.form to check
 * the host and the form fields that were sent.
 */
package app.store.request;

import static app.store.request.CrmFixture.USER;
import static app.store.request.CrmFixture.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.member.MemberInfo;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.util.ApiException2.ErrorCode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Member requests of ProfileFragment, ProfileEditFragment, ProfileConfirmationFragment and SignUpActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberProfileApiTest extends LocalHttpsTestBase {

    private static final String CONFIRM = "/app/api/v1/registration/email/confirm";
    private static final String PORTRAITS = "/uploads/portraits/";
    private static final String OLD = "uploads/portraits/old.jpeg";
    /**
     * CRM search reply with a single count column; %s takes the count, and the tests pass "0" for
     * a free address and "1" for one that is already in use.
     */
    private static final String SEARCH = "<result><records><record><field><column>count</column><value>%s</value>"
            + "</field></record></records></result>";

    private MemberProfileApi api;
    /**
     * Shared by every request in a test, so each request must reset it before sending, or the
     * previous action and error would still be read.
     */
    private final CrmFixture.Listener listener = new CrmFixture.Listener();

    @Before
    public void setUp() throws Exception {
        // Stores the member used by every request, which is why the forms below carry access_token
        // TOKEN1 and c_loginId M100 without the tests passing them.
        CrmFixture.member("TOKEN1");
        api = new MemberProfileApi(context);
        api.listener = listener;
    }

    /**
     * Sends one call through the auth-checked path and blocks until the listener reports. The
     * event number picks the call: 0 resend, 1 e-mail search, 2 profile update, as used in this
     * file. The action check confirms that the listener fired for this call and not an earlier
     * one.
     */
    private void request(String action, int event, Object... args) throws Exception {
        listener.reset();
        api.requestWithAuthCheck(false, event, args);
        listener.await();
        assertEquals(action, listener.action);
    }

    private void resend() throws Exception {
        request("ACTION_RETRANSMISSION_EMAIL_AUTH", 0, "mail@shop.example", "HASH", "M100");
    }

    @Test
    public void resendMailPostsTheMemberToTheCrewApiAndNeedsTrue() throws Exception {
        // The three replies answer the three resends in turn: a 200 "true" is a success, a 200
        // "false" ends in NETWORK_ERROR, and a 500 ends in INVALID.
        server.reply(CONFIRM, 200, "application/json", "true");
        server.reply(CONFIRM, 200, "application/json", "false");
        server.reply(CONFIRM, 500, "application/json", "");

        resend();
        assertNull(listener.error);
        // Only the first resend's form is checked; it goes to the crew host with the address, the
        // password hash and the login id in separate fields.
        Call sent = server.last(CONFIRM);
        assertEquals("crew.example", sent.host);
        assertEquals("mail@shop.example", form(sent).get("email"));
        assertEquals("HASH", form(sent).get("password"));
        assertEquals("M100", form(sent).get("login_id"));

        resend();
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
        resend();
        assertEquals(ErrorCode.INVALID, listener.code());
    }

    @Test
    public void emailCheckPassesAFreeAddressOnly() throws Exception {
        // Replies in order: a count of 0 passes, a count of 1 fails as NETWORK_ERROR, and a 500
        // also fails as NETWORK_ERROR, so the two failures can't be told apart by code.
        server.xml(USER, String.format(SEARCH, "0"));
        server.xml(USER, String.format(SEARCH, "1"));
        server.reply(USER, 500, "text/xml", "");

        request("ACTION_SEARCH_EMAIL", 1, "new@shop.example");
        assertNull(listener.error);
        Map<String, String> sent = form(server.last(USER));
        assertEquals("crm-api.example", server.last(USER).host);
        assertEquals("search_email", sent.get("api_id"));
        assertEquals("TOKEN1", sent.get("access_token"));
        assertEquals("new@shop.example", sent.get("c_email"));

        request("ACTION_SEARCH_EMAIL", 1, "used@shop.example");
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
        request("ACTION_SEARCH_EMAIL", 1, "new@shop.example");
        assertEquals(ErrorCode.NETWORK_ERROR, listener.code());
    }

    @Test
    public void profileUpdateSendsTheFormInItsColumns() throws Exception {
        server.xml(USER, CrmFixture.OK_XML);
        server.reply(USER, 500, "text/xml", "");
        // Each string is the label of the column it is expected to land in, so the expected XML
        // below maps each MemberInfo field to its CRM column, e.g. memberId to c_name0 and zipCode
        // to c_tel0.
        MemberInfo m = new MemberInfo();
        m.memberId = "name";
        m.loginId = "kana";
        m.firstName = "sex";
        m.kanaName = "birth";
        // The ampersand must come out escaped as &amp; in the XML value, which guards against a
        // raw & breaking the param document.
        m.email = "a&b@shop.example";
        // CONFIRMED is expected as c_emailStatus 1.
        m.confirmState = MemberInfo.ConfirmState.CONFIRMED;
        m.birthday = "zip";
        m.gender = "pref";
        m.job = "city";
        m.address = "street";
        m.zipCode = "tel";
        // A single true flag is expected to set all three subscribe columns to 1.
        m.smsAgreed = true;

        request("ACTION_UPDATE_PROFILE", 2, m);
        assertNull(listener.error);
        Map<String, String> sent = form(server.last(USER));
        assertEquals("update", sent.get("api_id"));
        // The login id comes from the fixture member, not from m.loginId.
        assertEquals("M100", sent.get("c_loginId"));
        String[] cv = {"c_name0", "name", "c_nameKana0", "kana", "c_sex", "sex", "c_birthday", "birth", "c_email",
                "a&amp;b@shop.example", "c_emailStatus", "1", "c_zip0Code", "zip", "c_prefecture0", "pref", "c_address0",
                "city", "c_addressDetail0", "street", "c_tel0", "tel", "c_emailSubscribeFlag", "1",
                "c_emailHtmlSubscribeFlag", "1", "c_emailMobileSubscribeFlag", "1"};
        // Rebuilds the expected param document from the column/value pairs, in order, so a change
        // of column order in the request fails this assertion.
        StringBuilder xml = new StringBuilder("<param><records><record>");
        for (int i = 0; i < cv.length; i += 2) {
            xml.append("<field><column>").append(cv[i]).append("</column><value>").append(cv[i + 1]).append("</value></field>");
        }
        assertEquals(xml + "</record></records></param>", sent.get("xml"));

        // The second queued reply is the 500, which the update reports as INVALID.
        request("ACTION_UPDATE_PROFILE", 2, m);
        assertEquals(ErrorCode.INVALID, listener.code());
    }

    @Test
    public void uploadStoresThePhotoThenRegistersItsKey() throws Exception {
        // The wildcard answers a PUT of any object name under the portraits prefix, since the name
        // is generated per upload.
        server.reply(PORTRAITS + "*", 200, "text/plain", "");
        server.xml(USER, CrmFixture.OK_XML);

        api.uploadPhoto(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), OLD);
        // Waits for the listener and for the DELETE of the old key together, so the DELETE
        // assertion below can't run before that call has arrived.
        LocalHttps.idleUntil(() -> listener.done && server.last("/" + OLD) != null);

        assertEquals("ACTION_UPLOAD_PHOTO", listener.action);
        assertNull(listener.error);
        assertEquals("DELETE", server.last("/" + OLD).method);
        Call put = server.received.stream().filter(r -> r.method.equals("PUT")).findFirst().get();
        assertEquals("portrait-members-production.s3.amazonaws.com", put.host);
        // The object name must have the UUID form, 8-4-4-4-12 lowercase hex digits, followed by
        // .jpeg.
        assertTrue(put.path, put.path.matches(PORTRAITS + "[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}\\.jpeg"));
        Map<String, String> sent = form(server.last(USER));
        assertEquals("register_self_photo", sent.get("api_id"));
        // The registered URI is the PUT path without its leading slash, followed by category 1, so
        // the CRM key points at the object that was just stored.
        assertTrue(sent.get("xml"), sent.get("xml").contains("<column>c_self_photo_uri</column><value>"
                + put.path.substring(1) + "</value></field><field><column>c_self_photo_category</column><value>1<"));
    }

    @Test
    public void failedUploadRegistersNothing() throws Exception {
        server.reply(PORTRAITS + "*", 500, "text/plain", "");

        // With no old key there is nothing to delete; the failed PUT still ends the upload action
        // without an error, and no CRM call follows.
        api.uploadPhoto(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        listener.await();

        assertEquals("ACTION_UPLOAD_PHOTO", listener.action);
        assertNull(listener.error);
        assertNull(server.last(USER));
    }

    /** As ProfileConfirmationFragment removes the photo: S3 object first, then the member's key. */
    private void removePhoto() throws Exception {
        listener.reset();
        // Deletes the object on an io thread and hands the result to the API's two callbacks on
        // the main thread. The callback chosen, success or failure, decides whether the member's
        // key is removed.
        Observable.fromCallable(() -> MemberProfileApi.deletePhoto(context, OLD))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(api::onPhotoDeleted, api::onPhotoDeleteFailed);
        listener.await();
        assertEquals("ACTION_DELETE_PHOTO", listener.action);
    }

    @Test
    public void removalDeletesTheObjectThenTheMembersKeyButNotAfterAFailure() throws Exception {
        // The first removal gets 204 and the second gets 403; only one CRM reply is queued because
        // only the first removal may reach the CRM.
        server.reply("/" + OLD, 204, "text/plain", "");
        server.reply("/" + OLD, 403, "text/plain", "AccessDenied");
        server.xml(USER, CrmFixture.OK_XML);

        removePhoto();
        assertNull(listener.error);
        assertEquals("DELETE", server.last("/" + OLD).method);
        Map<String, String> sent = form(server.last(USER));
        assertEquals("delete_self_photo", sent.get("api_id"));
        assertEquals("<param><records><record><field><column>c_self_photo_uri</column><value>" + OLD
                + "</value></field></record></records></param>", sent.get("xml"));

        removePhoto();
        assertTrue(listener.done);
        assertNull(listener.error);
        // Three calls in all: the first DELETE, its CRM delete_self_photo, and the second DELETE,
        // so the 403 stopped the key removal while the action still ended without an error.
        assertEquals(3, server.received.size());
    }
}
