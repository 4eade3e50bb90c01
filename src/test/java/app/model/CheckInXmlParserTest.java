/*
 * Checks that CheckInXmlParser turns one CRM record, whose columns carry a group number before the
 * dot, into one CheckInRecord per group. A column without a prefix, such as c_loginId, makes no
 * record of its own, and a group without a date is dropped. A document that is cut off part way
 * through a field still returns the records already built.
 */
package app.model;

import static app.model.CrmXml.xml;
import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import i.a.a.a.g.sort.CheckInRecord;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Check-in history reply: one record whose columns are grouped as "N.column". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckInXmlParserTest {

    @Test
    public void groupsBecomeRecords() throws Exception {
        // Group 1 is a check-in with points and a fair, group 2 has a shop name and a point under
        // other columns, and group 3 has only a shop.
        String doc = "<result><result_code>200</result_code><records><record>"
                + field("c_loginId", "1000234")
                + field("1.c_v_check_in_shop", "101") + field("1.c_check_in_regist_dtime", "2024/05/01 10:15:00")
                + field("1.c_check_in_add_point", "50") + field("1.c_check_in_fair", "Spring fair")
                + field("1.c_check_in_stamp_kind", "1")
                + field("2.c_v_check_in_shop", "GMO001") + field("2.c_check_in_regist_dtime", "2024/04/20 18:00:00")
                + field("2.c_check_in_gmo_shop_name", "Partner Spa") + field("2.c_check_in_gmo_point", "120")
                + field("3.c_v_check_in_shop", "102")
                + "</record></records></result>";

        ArrayList<CheckInRecord> records = new CheckInXmlParser().parseRecords(xml(doc));

        // Group 3 has no date, so it is dropped.
        assertEquals(2, records.size());
        // Records come back in group order.
        CheckInRecord first = records.get(0);
        assertEquals("101", first.storeCode);
        assertEquals("2024/05/01 10:15:00", first.date);
        assertEquals("50", first.pointsRaw);
        assertEquals("Spring fair", first.memo);
        CheckInRecord second = records.get(1);
        assertEquals("GMO001", second.storeCode);
        // In group 2 the shop name goes to subtitle and its point column goes to quantityRaw,
        // which leaves pointsRaw null.
        assertEquals("Partner Spa", second.subtitle);
        assertEquals("120", second.quantityRaw);
        assertNull(second.pointsRaw);
    }

    @Test
    public void brokenDocumentKeepsTheDatedRecordsReadSoFar() throws Exception {
        // Group 2's date column is cut off before its value, so group 2 has no date and only group
        // 1 is kept.
        String doc = "<result><records><record>"
                + field("1.c_v_check_in_shop", "101") + field("1.c_check_in_regist_dtime", "2024/05/01 10:15:00")
                + field("2.c_v_check_in_shop", "102") + "<field><column>2.c_check_in_regist_dtime";

        ArrayList<CheckInRecord> records = new CheckInXmlParser().parseRecords(xml(doc));

        assertEquals(1, records.size());
        assertEquals("101", records.get(0).storeCode);
    }
}
