/*
 * Tests how EventListResponse parses one JSON answer. The first list entry's count, name, comment
 * and movie_tag fill summary, its goods_list fills items and its event_list fills events. There,
 * accessory_name and accessory_src are read into name and src. A JSON null for cut_ratio is
 * expected to come out as an empty string. An entry without event_list makes the constructor throw
 * JSONException.
 */
package event.response;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Video details: the app_issuedetail.aspx answer for a video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventListResponseTest {

    @Test
    public void videoPageGivesSummaryGalleryAndRecommendations() throws Exception {
        // The Java escapes \\\" become \" in the JSON text, which the parser turns back into plain
        // quotes; that is why movieTag is compared with ordinary quotes.
        JSONObject json = new JSONObject("{\"count\":\"1\",\"list\":[{"
                + "\"event\":\"V100\",\"name\":\"Spring styling\",\"type\":\"4\",\"comment\":\"Three looks\","
                + "\"movie_tag\":\"<iframe src=\\\"https://video.example/embed/abc\\\"></iframe>\","
                + "\"goods_list\":[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6707212009.jpg\","
                + "\"brand_name\":\"Acme\",\"price\":\"20350\",\"cut_ratio\":null}],"
                + "\"event_list\":[{\"accessory\":\"V101\",\"accessory_name\":\"Summer styling\","
                + "\"accessory_src\":\"/img/v101.jpg\",\"accessory_s_dt\":\"2024/05/01\"}]}]}");

        EventListResponse response = new EventListResponse(json);

        assertEquals("1", response.summary.count);
        assertEquals("Spring styling", response.summary.name);
        assertEquals("Three looks", response.summary.comment);
        assertEquals("<iframe src=\"https://video.example/embed/abc\"></iframe>", response.summary.movieTag);
        assertEquals(1, response.items.size());
        assertEquals("6707212009", response.items.get(0).goods);
        assertEquals("Acme", response.items.get(0).brandName);
        // The JSON null of cut_ratio must come back as an empty string, not as null or the text
        // "null".
        assertEquals("", response.items.get(0).cutRatio);
        assertEquals(1, response.events.size());
        assertEquals("V101", response.events.get(0).accessory);
        assertEquals("Summer styling", response.events.get(0).name);
        assertEquals("/img/v101.jpg", response.events.get(0).src);
    }

    @Test(expected = JSONException.class)
    public void entryWithoutEventListThrows() throws Exception {
        // goods_list is present but empty; the missing event_list alone is enough to throw.
        new EventListResponse(new JSONObject("{\"count\":\"1\",\"list\":[{\"name\":\"x\",\"goods_list\":[]}]}"));
    }
}
