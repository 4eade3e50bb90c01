/*
 * Checks that SearchResponse reads a goods search answer into goods items with colour images, a
 * tree of facet counts, one filter block and the suggestions. The facet object is nested, so each
 * node has its own count plus a childMap of child nodes keyed by their names. facet, filter and
 * suggest are only read when list is present; without it they stay empty even when the answer
 * carries them.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search results: the app_goodslist.aspx answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchResponseTest {

    @Test
    public void resultGivesGoodsFacetsFilterAndSuggestions() throws Exception {
        JSONObject json = new JSONObject("{\"status\":\"true\",\"count\":\"120\",\"list\":["
                + "{\"goods\":\"6707212009\",\"goods_name\":\"Blouson\",\"img\":\"/img/goods/S2/6707212009.jpg\","
                + "\"img_width\":\"247\",\"img_height\":\"300\",\"brand_name\":\"Acme\",\"price\":\"20350\","
                + "\"sale_price\":\"10175\",\"cut_ratio\":\"50%OFF\","
                + "\"images\":[{\"variation2\":\"10\",\"image\":\"/c/10.jpg\",\"button\":\"/b/10.jpg\"}]}],"
                + "\"facet\":{\"genre\":{\"count\":\"120\",\"1010\":{\"count\":\"80\"}}},"
                + "\"filter\":{\"restock_fg\":[\"0\",\"1\"],\"release_fg\":[\"0\"],\"variation1\":[\"S\",\"M\"],"
                + "\"search_color_list\":[{\"code\":\"10\",\"name\":\"White\"},{\"code\":\"20\",\"name\":\"Black\"}],"
                + "\"s_fg\":[\"0\",\"1\"],\"hashtag\":[{\"name\":\"#denim\",\"type\":\"hashtag\",\"value\":\"H1\"}]},"
                + "\"suggest\":[{\"name\":\"Blouson\",\"type\":\"genre\",\"value\":\"101010\"}]}");

        SearchResponse response = new SearchResponse(json);

        assertEquals("120", response.count);
        // loaded is expected to be false right after parsing.
        assertFalse(response.loaded);
        GoodsItem goods = response.lists.get(0);
        assertEquals("Blouson", goods.goodsName);
        assertEquals("247", goods.imgWidth);
        assertEquals("10175", goods.salePrice);
        // variation2 of each images entry becomes its colorCode, next to the image and button
        // paths.
        assertEquals("10", goods.images.get(0).colorCode);
        assertEquals("/b/10.jpg", goods.images.get(0).button);
        assertEquals("120", response.facet.childMap.get("genre").count);
        // The genre node holds count 120, and its child "1010", reached through a second childMap,
        // holds 80.
        assertEquals("80", response.facet.childMap.get("genre").childMap.get("1010").count);
        SearchResponse.Filter filter = response.filters.get(0);
        // restock_fg with both "0" and "1" is expected to report a flag, and release_fg with only
        // "0" not; backorderFlag is false here too.
        assertTrue(filter.restockFlag.hasFlag());
        assertFalse(filter.releaseFlag.hasFlag());
        assertFalse(filter.backorderFlag.hasFlag());
        assertEquals(2, filter.variations.length);
        // search_color_list becomes a map from colour code to name, so looking up "20" gives
        // Black.
        assertEquals("Black", filter.searchColorMap.colors.get("20"));
        assertEquals("#denim", filter.hashtags.get(0).name);
        assertEquals("genre", response.suggests.get(0).type);
        assertEquals("101010", response.suggests.get(0).value);
    }

    @Test
    public void answerWithoutListParsesNothingElse() throws Exception {
        // filter and suggest are present but list is not; all of them come back empty, and the
        // facet root still exists with an empty childMap.
        SearchResponse response = new SearchResponse(new JSONObject("{\"status\":\"false\",\"count\":\"0\","
                + "\"filter\":{\"restock_fg\":[\"1\"]},\"suggest\":[{\"name\":\"x\"}]}"));

        assertEquals("false", response.status);
        assertTrue(response.lists.isEmpty());
        assertTrue(response.filters.isEmpty());
        assertTrue(response.suggests.isEmpty());
        assertTrue(response.facet.childMap.isEmpty());
    }
}
