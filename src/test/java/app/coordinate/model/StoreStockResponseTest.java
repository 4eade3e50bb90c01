/*
 * Checks that StoreStockResponse reads each list entry into a StoreStockGoods with price, size and
 * colour fields and a map of stock per store, keyed by store code. Entries are read in order, and
 * a non-object entry ends reading, keeping the goods already read. An entry without
 * store_stock_list gets an empty map.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Favourites with store stock: the app_goodsskulist.aspx answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreStockResponseTest {

    @Test
    public void skuListGivesGoodsWithStockPerStore() throws Exception {
        JSONObject json = new JSONObject("{\"status\":\"true\",\"count\":\"1\",\"list\":[{"
                + "\"goods\":\"6707212009\",\"goods_name\":\"Nylon blouson\",\"img\":\"/img/goods/S2/6707212009.jpg\","
                + "\"img_width\":\"247\",\"img_height\":\"300\",\"price\":\"20350\",\"sale_price\":\"10175\","
                + "\"cut_ratio\":\"50\",\"variation1\":\"M\",\"variation_name1\":\"M size\",\"variation2\":\"10\","
                + "\"variation_name2\":\"White\",\"goods_sku_cd\":\"670721200910M\","
                + "\"store_stock_list\":[{\"store\":\"0101\",\"qty\":\"2\"},{\"store\":\"0102\",\"qty\":\"0\"}]}]}");

        StoreStockResponse response = new StoreStockResponse(json);

        assertEquals("true", response.status);
        assertEquals("1", response.count);
        StoreStockResponse.StoreStockGoods goods = response.storeStockLists.get(0);
        assertEquals("6707212009", goods.goods);
        assertEquals("Nylon blouson", goods.goodsName);
        assertEquals("10175", goods.salePrice);
        // variation1 becomes sizeCode and variation_name2 becomes colorName.
        assertEquals("M", goods.sizeCode);
        assertEquals("White", goods.colorName);
        assertEquals("670721200910M", goods.goodsSkuCd);
        assertEquals(2, goods.storeStockMap.size());
        // Stock is looked up by store code; the store with qty "0" is still in the map, so two
        // entries are counted.
        assertEquals("2", goods.storeStockMap.get("0101").qty);
    }

    @Test
    public void badEntryEndsTheListAndKeepsEarlierGoods() throws Exception {
        // The second element is the number 7, so the third entry is lost even though count says 3.
        StoreStockResponse response = new StoreStockResponse(new JSONObject("{\"status\":\"true\","
                + "\"count\":\"3\",\"list\":[{\"goods\":\"1\"},7,{\"goods\":\"3\"}]}"));

        assertEquals(1, response.storeStockLists.size());
        assertTrue(response.storeStockLists.get(0).storeStockMap.isEmpty());
    }
}
