/*
 * Checks MemberParser against a CRM member record, pinning which column fills which MemberInfo
 * field. The field names do not follow the column names, so the two sides must change together.
 * Status columns become enums or booleans, an unknown column is skipped, and the last purchase
 * time goes to the HistoryManager singleton instead of the member. A document cut off inside a
 * column still returns the member with the fields read so far.
 */
package app.model;

import static app.model.CrmXml.field;
import static app.model.CrmXml.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.data.HistoryManager;
import app.member.MemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Member card reply of the CRM user API (member profile, points, rank). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberParserTest {

    @Test
    public void memberRecordFillsTheFieldsTheScreensRead() throws Exception {
        String doc = "<result><result_code>200</result_code><records><record>"
                + field("c_name0", "Yamada Hanako") + field("c_loginId", "1000234")
                + field("c_netPoint", "1200") + field("c_userRank", "20") + field("c_rate", "3")
                + field("c_sex", "1") + field("c_birthday", "1990/04/01")
                + field("c_v_favoriteShopCode", "101") + field("c_email", "hanako@example.com")
                + field("c_emailStatus", "1") + field("c_emailSubscribeFlag", "0")
                + field("c_creditCardStatus", "1") + field("c_zip0Code", "150-0002")
                + field("c_lastPurchaseDtime", "2024/05/01 10:00:00") + field("c_unknown", "x")
                + "</record></records></result>";

        // c_unknown is in the record as well, and parsing still succeeds.
        MemberInfo member = new MemberParser().parse(xml(doc));

        // String columns are copied as they are; for example, c_netPoint "1200" ends up in
        // cardNumber.
        assertEquals("Yamada Hanako", member.memberId);
        assertEquals("1000234", member.referralCode);
        assertEquals("1200", member.cardNumber);
        assertEquals("20", member.issueDate);
        assertEquals("3", member.expireDate);
        assertEquals("1", member.firstName);
        assertEquals("1990/04/01", member.kanaName);
        assertEquals("101", member.street);
        assertEquals("hanako@example.com", member.email);
        // c_emailStatus "1" gives CONFIRMED, c_emailSubscribeFlag "0" gives smsAgreed false, and
        // c_creditCardStatus "1" gives REGISTERED.
        assertEquals(MemberInfo.ConfirmState.CONFIRMED, member.confirmState);
        assertEquals(false, member.smsAgreed);
        assertEquals(MemberInfo.RegistrationState.REGISTERED, member.registrationState);
        assertEquals("150-0002", member.birthday);
        // Read from the singleton because the parser stores the value there, and this test does
        // not reset the singleton first.
        assertEquals("2024/05/01 10:00:00", HistoryManager.getInstance().label);
    }

    @Test
    public void brokenDocumentKeepsWhatWasReadBeforeTheError() throws Exception {
        MemberInfo member = new MemberParser().parse(xml("<result><records><record>"
                + field("c_name0", "Yamada Hanako") + "<field><column>c_log"));

        assertNotNull(member);
        assertEquals("Yamada Hanako", member.memberId);
        // c_loginId is cut off before its value, so referralCode stays null.
        assertNull(member.referralCode);
    }
}
