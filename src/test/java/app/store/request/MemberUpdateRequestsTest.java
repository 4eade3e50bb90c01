/*
 * Checks the CRM "update" of a single member column: the password hash through
 * PasswordUpdateRequest and the personal stylist code through StylistUpdateRequest. Each helper
 * wires the shared listener, sends one request with requestWithAuthCheck and awaits it. The tests
 * then compare the recorded form, whose xml carries exactly one column/value pair, against the xml
 * helper.
 */
package app.store.request;

import static app.store.request.CrmFixture.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.coordinate.model.Staff;
import app.coordinate.model.StaffStoreList;
import app.data.StaffListManager;
import app.model.IntHolder;
import app.net.LocalHttpsTestBase;
import app.util.ApiException2.ErrorCode;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The CRM "update" of one member column: the password (PasswordUpdateRequest, PasswordChangeFragment)
 * and the personal stylist (StylistUpdateRequest, PersonalStylistFragment and StaffDetailsFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberUpdateRequestsTest extends LocalHttpsTestBase {

    /**
     * One listener serves both request types; each helper resets it before sending.
     */
    private final CrmFixture.Listener listener = new CrmFixture.Listener();

    @Before
    public void setUp() throws Exception {
        // The fixture member supplies the access token TOKEN1 sent with each update.
        CrmFixture.member("TOKEN1");
    }

    /**
     * Expected param document for one column; e.g. xml("c_loginPassword", "HASH1") wraps that pair
     * in a single record.
     */
    private static String xml(String column, String value) {
        return "<param><records><record><field><column>" + column + "</column><value>" + value
                + "</value></field></record></records></param>";
    }

    private void changePassword() throws Exception {
        listener.reset();
        PasswordUpdateRequest request = new PasswordUpdateRequest(context);
        request.listener = listener;
        // Event 0 with the new password hash as the only argument.
        request.requestWithAuthCheck(false, 0, "HASH1");
        listener.await();
        assertEquals("ACTION_UPDATE_PASSWORD", listener.action);
    }

    @Test
    public void passwordChangeSendsTheNewHashOrReportsTheFailure() throws Exception {
        // The OK reply answers the first change and the 500 answers the second, which is reported
        // as INVALID.
        server.xml(USER, CrmFixture.OK_XML);
        server.reply(USER, 500, "text/xml", "");

        changePassword();
        assertNull(listener.error);
        assertEquals("crm-api.retailer.example", server.last(USER).host);
        Map<String, String> sent = CrmFixture.form(server.last(USER));
        assertEquals("update", sent.get("api_id"));
        assertEquals("TOKEN1", sent.get("access_token"));
        assertEquals("M100", sent.get("c_loginId"));
        // Only the prefix is fixed; the rest of the transaction id varies per request, so it is
        // not compared whole.
        assertTrue(sent.get("client_transaction_id").startsWith("retailer.app.members-"));
        assertEquals(xml("c_loginPassword", "HASH1"), sent.get("xml"));

        changePassword();
        assertEquals(ErrorCode.INVALID, listener.code());
    }

    private IntHolder registerStylist(String code) throws Exception {
        // Fills the StaffListManager singleton with two staff, S1 and S2, so a successful update
        // has an entry to select as currentStaffItem.
        StaffListManager manager = StaffListManager.getInstance();
        manager.staffList = new StaffStoreList();
        manager.staffList.staffs.add(new Staff(new JSONObject("{\"staff_code\":\"S1\"}")));
        manager.staffList.staffs.add(new Staff(new JSONObject("{\"staff_code\":\"S2\"}")));
        StylistUpdateRequest request = new StylistUpdateRequest(context);
        request.listener = listener;
        request.requestWithAuthCheck(false, 0, code);
        listener.await();
        assertEquals("updatePersonalStylist", listener.action);
        // The listener's value is an IntHolder result code: 200 on success, checked below against
        // a 500 reply.
        return (IntHolder) listener.value;
    }

    @Test
    public void stylistRegistrationSendsTheCodeAndSelectsTheStaff() throws Exception {
        server.xml(USER, CrmFixture.OK_XML);

        assertEquals(200, registerStylist("S2").value);

        assertEquals("crm-api.shop.example", server.last(USER).host);
        Map<String, String> sent = CrmFixture.form(server.last(USER));
        assertEquals("update", sent.get("api_id"));
        assertEquals("mail@shop.example", sent.get("c_loginId"));
        assertEquals(xml("c_stylistAdmMemberLoginId", "S2"), sent.get("xml"));
        // Success also moves the manager's current staff to the matching code, S2 here, not S1.
        assertEquals("S2", StaffListManager.getInstance().currentStaffItem.staffCode);
    }

    @Test
    public void stylistServerErrorGivesAResultThatIsNot200() throws Exception {
        server.reply(USER, 500, "text/xml", "");

        // A 500 must give a code other than 200; the exact value is not fixed by this test.
        assertNotEquals(200, registerStylist("S2").value);
    }
}
