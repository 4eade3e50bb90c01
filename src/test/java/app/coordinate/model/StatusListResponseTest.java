/*
 * Checks that StatusListResponse reads status, code and the fitting cart items, mapping
 * variation_name1 and variation_name2 to sizeName and colorName. When list is an object instead of
 * an array, status and code are still kept and items stays empty, with no exception.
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

/** Fitting cart: the fitting cart list and add/remove answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusListResponseTest {

    @Test
    public void fittingCartGivesCodeAndItems() throws Exception {
        StatusListResponse response = new StatusListResponse(new JSONObject("{\"status\":\"true\","
                + "\"code\":\"100\",\"list\":[{\"goods\":\"6707927057\",\"variation_name1\":\"M size\","
                + "\"variation_name2\":\"Indigo\",\"goods_sku_cd\":\"6707927057M\"}]}"));

        assertEquals("100", response.code);
        assertEquals("M size", response.items.get(0).sizeName);
        assertEquals("Indigo", response.items.get(0).colorName);
    }

    @Test
    public void badListKeepsStatusAndCode() throws Exception {
        StatusListResponse response = new StatusListResponse(new JSONObject("{\"status\":\"false\","
                + "\"code\":\"501\",\"list\":{\"goods\":\"1\"}}"));

        assertEquals("false", response.status);
        assertEquals("501", response.code);
        assertTrue(response.items.isEmpty());
    }
}
