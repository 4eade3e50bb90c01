/*
 * Checks PageLayout, built from the JSON of a scene page. The first entry of "list" gives the
 * header, its "block" array gives the detail blocks with their goods, and "scene_list" gives the
 * related scenes. Image sources are completed differently in each part. A block without goods_list
 * makes the constructor throw JSONException.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scene details: the app_issuedetail.aspx answer for a scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageLayoutTest {

    @Test
    public void scenePageGivesHeaderBlocksGoodsAndRecommendations() throws Exception {
        JSONObject json = new JSONObject("{\"list\":[{"
                + "\"scene\":\"S10\",\"title1\":\"Weekend\",\"title2\":\"in town\",\"no\":\"10\","
                + "\"summary\":\"Easy looks\",\"src\":\"//img.shop.example/scene/10.jpg\","
                + "\"block\":[{\"detail\":\"d\",\"body2\":\"First paragraph\",\"display_type\":\"1\","
                + "\"src\":\"/scene/10-1.jpg\",\"img_width\":\"600\",\"img_height\":\"800\","
                + "\"goods_list\":[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6707212009.jpg\","
                + "\"genre_name\":\"Blouson\",\"brand_name\":\"Acme\",\"price\":\"20350\","
                + "\"sale_price\":\"10175\",\"cut_ratio\":\"50%OFF\",\"goods_status\":\"[Sale]\"}]}],"
                + "\"scene_list\":[{\"scene\":\"S11\",\"title1\":\"Rainy day\",\"no\":\"11\","
                + "\"src\":\"http://img.shop.example/scene/11.jpg\"}]}]}");

        PageLayout page = new PageLayout(json);

        assertEquals("Weekend", page.header.title1);
        // The "no" key is read into number.
        assertEquals("10", page.header.number);
        // A src starting with "//" gets "https:" put in front.
        assertEquals("https://img.shop.example/scene/10.jpg", page.header.imageUrl);
        assertEquals(1, page.blocks.size());
        DetailBlock block = page.blocks.get(0);
        // body is filled from body2, not from detail.
        assertEquals("First paragraph", block.body);
        assertEquals("1", block.displayType);
        assertEquals("600", block.imageWidth);
        // A block src that starts with a single slash gets a host prefix put in front, unlike the
        // header's "//" case.
        assertEquals("https://img.store.examplestore.example/scene/10-1.jpg", block.imageUrl);
        GoodsItem goods = block.goodsList.get(0);
        assertEquals("6707212009", goods.goods);
        assertEquals("Blouson", goods.genreName);
        assertEquals("10175", goods.salePrice);
        assertEquals("50%OFF", goods.cutRatio);
        // goods_status "[Sale]" leaves soldOut false.
        assertFalse(goods.soldOut);
        assertEquals(1, page.scenes.size());
        assertEquals("S11", page.scenes.get(0).scene);
        assertEquals("Rainy day", page.scenes.get(0).title1);
        assertEquals("http://img.shop.example/scene/11.jpg", page.scenes.get(0).imageUrl);
    }

    @Test(expected = JSONException.class)
    public void blockWithoutGoodsListThrows() throws Exception {
        // The block has body2 but no goods_list, and the missing array is not defaulted, so the
        // constructor throws.
        new PageLayout(new JSONObject("{\"list\":[{\"title1\":\"x\",\"block\":[{\"body2\":\"b\"}],"
                + "\"scene_list\":[]}]}"));
    }
}
