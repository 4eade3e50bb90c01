/*
 * Checks NoticeListParser2, which turns the CRM notice-list XML (records built here from
 * CrmXml.field snippets) into ThemeItem objects, one per record, in document order. The first test
 * pins which column fills which ThemeItem field, even when a record has only some columns. The
 * second shows that a document cut off inside a record still returns the items begun before the
 * break.
 */
package app.model;

import static app.model.CrmXml.xml;
import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.theme.ThemeItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notice list reply of the CRM API (the member's message list). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeListParser2Test {

    @Test
    public void recordsBecomeNotices() throws Exception {
        String doc = "<result><records>"
                + "<record>" + field("c_notice_id", "N-1") + field("c_notice_type", "2")
                + field("c_notice_publish_date", "2024/05/01 09:00:00") + field("c_notice_display_order", "10")
                + field("c_notice_kind", "1") + field("c_notice_title", "Summer sale")
                + field("c_v_notice_read", "0") + "</record>"
                + "<record>" + field("c_notice_id", "N-2") + field("c_notice_title", "Welcome") + "</record>"
                + "</records></result>";

        // parse takes the document parsed by CrmXml.xml. The second record has only an id and a
        // title, so an item is still made when most columns are absent.
        ArrayList<ThemeItem> notices = new NoticeListParser2().parse(xml(doc));

        assertEquals(2, notices.size());
        ThemeItem first = notices.get(0);
        assertEquals("N-1", first.code);
        // The columns land in fields with other names: c_notice_title goes to linkUrl, the publish
        // date to imageUrl, c_notice_type to title, the display order to sortKey and the read flag
        // to description.
        assertEquals("Summer sale", first.linkUrl);
        assertEquals("2024/05/01 09:00:00", first.imageUrl);
        assertEquals("2", first.title);
        assertEquals("10", first.sortKey);
        assertEquals("0", first.description);
        // The first item is typed VISIONARY.
        assertEquals(ThemeItem.ThemeType.VISIONARY, first.type);
        assertEquals("Welcome", notices.get(1).linkUrl);
    }

    @Test
    public void brokenDocumentKeepsTheNoticesReadSoFar() throws Exception {
        ArrayList<ThemeItem> notices = new NoticeListParser2().parse(xml("<result><records><record>"
                + field("c_notice_id", "N-1") + "</record><record><field><value>"));

        // The document breaks inside the second record's field, yet two items come back, because
        // that record was already begun. The first record keeps its id.
        assertEquals(2, notices.size());
        assertEquals("N-1", notices.get(0).code);
    }
}
