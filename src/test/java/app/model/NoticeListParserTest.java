/*
 * Checks NoticeListParser.parseNotices, which reads the push history JSON and appends one
 * ThemeItem per entry to the parser's items list. The entries sit in an object under arbitrary
 * keys. The tests assign items before parsing, because parseNotices adds to that list.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.theme.ThemeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B-dash push history reply, merged into the member's message list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeListParserTest {

    @Test
    public void eachEntryBecomesAReadNotice() throws Exception {
        NoticeListParser parser = new NoticeListParser();
        parser.items = new ArrayList<ThemeItem>();
        parser.parseNotices("{\"a\":{\"id\":\"p-1\",\"title\":\"New arrivals\",\"message\":\"Come and see\","
                + "\"description\":\"Until Sunday\",\"delivery_time\":\"2024-05-01T12:30:00+09:00\"}}");

        assertEquals(1, parser.items.size());
        ThemeItem item = parser.items.get(0);
        assertEquals("p-1", item.code);
        assertEquals("New arrivals", item.linkUrl);
        // label joins message and description with a newline. imageUrl keeps only the date part of
        // delivery_time, rewritten from 2024-05-01 to 2024/05/01. description "1" marks the entry
        // as already read.
        assertEquals("Come and see\nUntil Sunday", item.label);
        assertEquals("2024/05/01", item.imageUrl);
        assertEquals("1", item.description);
        assertEquals(ThemeItem.ThemeType.BDASH, item.type);
    }

    @Test(expected = JSONException.class)
    public void entryWithoutMessageThrows() throws Exception {
        NoticeListParser parser = new NoticeListParser();
        parser.items = new ArrayList<ThemeItem>();
        // Without "message" the entry cannot be built, and the JSONException reaches the caller
        // instead of the entry being skipped.
        parser.parseNotices("{\"a\":{\"id\":\"p-1\",\"title\":\"New arrivals\",\"delivery_time\":\"2024-05-01T12:30\"}}");
    }
}
