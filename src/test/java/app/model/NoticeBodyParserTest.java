/*
 * Checks that NoticeBodyParser returns the value of the c_notice_body column as the notice text.
 * It returns null when the document breaks before any body value has been read.
 */
package app.model;

import static app.model.CrmXml.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notice body reply of the CRM API (message details). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeBodyParserTest {

    @Test
    public void bodyColumnGivesTheText() throws Exception {
        String body = new NoticeBodyParser().parse(xml("<result><result_code>200</result_code><records><record>"
                + "<field><column>c_notice_body</column><value>Thank you for shopping.</value></field>"
                + "</record></records></result>"));
        // The value is returned as it appears, with nothing added or removed.
        assertEquals("Thank you for shopping.", body);
    }

    @Test
    public void brokenDocumentWithoutBodyGivesNull() throws Exception {
        // The column name itself is cut off, so no value is ever matched to it.
        assertNull(new NoticeBodyParser().parse(xml("<result><records><record><field><column>c_notice_b")));
    }
}
