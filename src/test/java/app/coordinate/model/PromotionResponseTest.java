/*
 * Checks that PromotionResponse turns each "list" entry into a Promotion carrying its event code,
 * texts, start date, image and goods. A src starting with "/" gets the store image host in front,
 * and a src starting with "//" gets the https scheme, so srcLabel holds a full URL in both cases
 * shown. Unlike most models here, a missing list is not tolerated: the constructor throws
 * JSONException.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue, video and scene lists: the app_issuelist.aspx answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionResponseTest {

    @Test
    public void issueListGivesOnePromotionPerEntry() throws Exception {
        JSONObject json = new JSONObject("{\"status\":\"true\",\"count\":\"2\",\"list\":["
                + "{\"event\":\"E1\",\"name\":\"Denim week\",\"summary\":\"Fits for all\","
                + "\"src\":\"/issue/e1.jpg\",\"s_dt\":\"2024/05/01\",\"top_message_upper\":\"NEW\","
                + "\"top_message_under\":\"Denim\",\"title1\":\"Denim\",\"title2\":\"week\",\"no\":\"7\","
                + "\"goods_list\":[{\"goods\":\"6707927057\",\"brand_name\":\"Lee\"}]},"
                + "{\"event\":\"E2\",\"name\":\"Rain gear\",\"src\":\"//img.shop.example/e2.jpg\"}]}");

        PromotionResponse response = new PromotionResponse(json);

        assertEquals("true", response.status);
        // With two entries read, empty is expected to be false.
        assertFalse(response.empty);
        assertEquals(2, response.promotions.size());
        PromotionResponse.Promotion first = response.promotions.get(0);
        assertEquals("E1", first.event);
        assertEquals("Denim week", first.name);
        assertEquals("Fits for all", first.summary);
        assertEquals("2024/05/01", first.sDt);
        assertEquals("NEW", first.topMessageUpper);
        assertEquals("Denim", first.topMessageUnder);
        assertEquals("7", first.no);
        // The relative src "/issue/e1.jpg" is turned into the full URL below by putting the
        // store's image host in front.
        assertEquals("https://img.store.examplestore.example/issue/e1.jpg", first.srcLabel);
        assertEquals("Lee", first.goodsList.get(0).brandName);
        // An entry without goods_list is kept, with no goods.
        assertTrue(response.promotions.get(1).goodsList.isEmpty());
        // A protocol-relative src keeps its own host and only gains the https scheme.
        assertEquals("https://img.shop.example/e2.jpg", response.promotions.get(1).srcLabel);
    }

    @Test(expected = JSONException.class)
    public void answerWithoutListThrows() throws Exception {
        // Without list the constructor throws, so callers of this endpoint must catch
        // JSONException.
        new PromotionResponse(new JSONObject("{\"status\":\"false\",\"count\":\"0\"}"));
    }
}
