/*
 * Checks CheckInReply, which reads only the first record of the CRM check-in reply. The result,
 * stamp, point and fair columns fill a BeaconResponse, while stamp kind, shop and registration
 * time stay on the reply itself. A reply with no c_check_in_result becomes a MonitoringException
 * of kind CHECK_IN_ERROR. firstRecord gives null for a column when there is no record at all.
 */
package app.model.beacon;

import static app.model.CrmXml.field;
import static app.model.CrmXml.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import app.util.MonitoringException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reply of the CRM check-in call, as the check-in banner and notification use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckInReplyTest {

    @Test
    public void firstRecordGivesResultStampsAndShop() throws Exception {
        String doc = "<result><result_code>200</result_code><records><record>"
                + field("c_check_in_result", "0") + field("c_check_in_add_stamp", "1")
                + field("c_check_in_add_point", "50") + field("c_check_in_fair", "Spring fair")
                + field("c_check_in_stamp_kind", "2") + field("c_v_check_in_shop", "101")
                + field("c_check_in_regist_dtime", "2024/05/01 10:15:00")
                + "</record><record>" + field("c_check_in_result", "3") + "</record></records></result>";

        // Only the first record counts: the second record's result "3" is never read.
        CheckInReply reply = CheckInReply.parse(xml(doc));

        // errorCode comes from c_check_in_result and fairStamp from c_check_in_fair, so the names
        // differ from the columns.
        assertEquals("0", reply.response.errorCode);
        assertEquals("1", reply.response.addStamp);
        assertEquals("50", reply.response.addPoint);
        assertEquals("Spring fair", reply.response.fairStamp);
        assertEquals("2", reply.stampKind);
        assertEquals("101", reply.shop);
        assertEquals("2024/05/01 10:15:00", reply.registDate);
    }

    @Test
    public void replyWithoutResultCodeIsACheckInError() throws Exception {
        // The result code is 500 and the document breaks before c_check_in_result gets a value, so
        // the record has no result column.
        String doc = "<result><result_code>500</result_code><records><record>"
                + field("c_v_check_in_shop", "101") + "<field><column>c_check_in_result";

        try {
            CheckInReply.parse(xml(doc));
            fail("a reply without c_check_in_result must throw");
        } catch (MonitoringException e) {
            // The test checks the exception's error kind, not just its type.
            assertEquals(MonitoringException.ErrorCode.CHECK_IN_ERROR, e.error);
        }
        // With no record at all, firstRecord still returns a map, and the missing column reads as
        // null.
        assertNull(CheckInReply.firstRecord(xml("<result><records></records></result>")).get("c_check_in_result"));
    }
}
