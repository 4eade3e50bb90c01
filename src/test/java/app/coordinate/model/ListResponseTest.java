/*
 * Checks that ListResponse reads the answer code and turns each "list" entry into a GoodsItem,
 * keeping the name, counts and SKU code as strings. An error answer with no list still gives its
 * code and an empty, non-null items list.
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

/** Cart contents: the cart list answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListResponseTest {

    @Test
    public void cartListGivesCodeAndItems() throws Exception {
        ListResponse response = new ListResponse(new JSONObject("{\"status\":\"true\",\"code\":\"200\","
                + "\"list\":[{\"goods\":\"6707212009\",\"goods_name\":\"Nylon blouson\",\"variation1\":\"M\","
                + "\"variation2\":\"10\",\"cnt\":\"2\",\"max_cnt\":\"5\",\"goods_sku_cd\":\"670721200910M\"}]}"));

        assertEquals("200", response.code);
        GoodsItem item = response.items.get(0);
        assertEquals("Nylon blouson", item.goodsName);
        assertEquals("2", item.cnt);
        assertEquals("5", item.maxCnt);
        assertEquals("670721200910M", item.goodsSkuCd);
    }

    @Test
    public void errorAnswerWithoutListGivesCodeAndNoItems() throws Exception {
        // The code 504 is only carried through; the model gives no meaning to it, and items stays
        // empty.
        ListResponse response = new ListResponse(new JSONObject("{\"status\":\"false\",\"code\":\"504\"}"));

        assertEquals("504", response.code);
        assertTrue(response.items.isEmpty());
    }
}
