/*
 * Checks that EventResponse splits an issue detail answer into two parts. eventInfo holds the
 * top-level count and the header fields of the list entry, and goodsLists holds that entry's
 * goods_list as GoodsItem objects. Runs under Robolectric for org.json.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue details: the app_issuedetail.aspx answer for an issue or media page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventResponseTest {

    @Test
    public void issuePageGivesHeaderAndGoods() throws Exception {
        // The single list entry is both the header and the holder of goods_list. The count of "2"
        // matches the goods, not the one entry.
        JSONObject json = new JSONObject("{\"count\":\"2\",\"list\":[{\"event\":\"E200\","
                + "\"name\":\"Denim week\",\"type\":\"1\",\"src\":\"/issue/e200.jpg\","
                + "\"comment\":\"<b>New</b> fits\",\"goods_list\":["
                + "{\"goods\":\"6707927057\",\"goods_name\":\"Straight jeans\",\"brand_name\":\"Lee\","
                + "\"price\":\"16500\",\"variation1\":\"M\",\"variation2\":\"10\",\"img_width\":\"247\"},"
                + "{\"goods\":\"6687129012\",\"name\":\"Wide pants\",\"price\":\"17600\"}]}]}");

        EventResponse response = new EventResponse(json);

        assertEquals("2", response.eventInfo.count);
        assertEquals("E200", response.eventInfo.event);
        assertEquals("Denim week", response.eventInfo.name);
        assertEquals("/issue/e200.jpg", response.eventInfo.src);
        // The comment text is expected with its HTML tags as they are.
        assertEquals("<b>New</b> fits", response.eventInfo.comment);
        assertEquals(2, response.goodsLists.size());
        GoodsItem first = response.goodsLists.get(0);
        assertEquals("Straight jeans", first.goodsName);
        assertEquals("Lee", first.brandName);
        // variation1 is expected as sizeCode and variation2 as colorCode.
        assertEquals("M", first.sizeCode);
        assertEquals("10", first.colorCode);
        assertEquals("247", first.imgWidth);
        // goods_name missing: the name key is used instead
        assertEquals("Wide pants", response.goodsLists.get(1).goodsName);
    }

    @Test
    public void answerWithoutListKeepsOnlyCount() throws Exception {
        // A string in place of the list array still lets count be read, leaves the header fields
        // null and the goods empty.
        EventResponse response = new EventResponse(new JSONObject("{\"count\":\"0\",\"list\":\"none\"}"));

        assertEquals("0", response.eventInfo.count);
        assertNull(response.eventInfo.name);
        assertTrue(response.goodsLists.isEmpty());
    }
}
