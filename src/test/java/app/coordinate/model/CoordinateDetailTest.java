/*
 * Checks that CoordinateDetail, built from a coordinate detail answer, copies its top-level
 * strings and its nested lists into fields. Those lists are images, hashtags, SKU rows, goods with
 * their own SKUs, and staff with their own coordinates and goods. Also checks that a malformed
 * list is left empty while the other keys are still read. Each test builds its JSONObject inline
 * and runs under Robolectric, which gives the Android org.json classes a working implementation on
 * the JVM.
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

/** Coordinate details: the app_coordinatedetail.aspx answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoordinateDetailTest {

    /**
     * Every list in this answer has exactly one entry, so each assertion reads index 0.
     */
    @Test
    public void detailGivesImagesHashtagsGoodsAndStaff() throws Exception {
        // The answer's keys spell the hashtag list "hushtag_list" and "hushtag_name", while the
        // fields are hashTags and hashtagName. Values such as height and price stay strings.
        JSONObject json = new JSONObject("{\"status\":\"true\",\"coordinate\":\"461243\",\"height\":\"170\","
                + "\"comment\":\"Light layers\","
                + "\"coordinate_image_list\":[{\"coordinate_image_url\":\"https://img.shop.example/c/1.jpg\"}],"
                + "\"hushtag_list\":[{\"hushtag\":\"H1\",\"hushtag_name\":\"#denim\",\"genre\":\"G1\"}],"
                + "\"coordinate_goods_sku_list\":[{\"genre_name\":\"Jeans\",\"variation_name1\":\"M\"}],"
                + "\"goods_list\":[{\"goods\":\"6707927057\",\"brand_name\":\"Lee\",\"price\":\"16500\","
                + "\"enable_fitting_flg\":\"1\",\"goods_sku_list\":[{\"goods_sku_cd\":\"6707927057M\","
                + "\"stock_qty\":\"4\",\"stock_status\":\"20\"}]}],"
                + "\"staff_detail\":[{\"staff\":\"12\",\"staff_code\":\"ST12\",\"staff_name\":\"Aoi\","
                + "\"store_code\":\"0101\",\"store_name\":\"Ginza\",\"staff_gender\":\"2\",\"height\":\"158\","
                + "\"instagram_account\":\"aoi_style\",\"coordinate_list\":[{\"coordinate\":\"461215\","
                + "\"coordinate_image_url\":\"https://img.shop.example/c/2.jpg\",\"goods_list\":[{\"goods\":\"9\"}]}]}]}");

        // One constructor call parses the whole object, nested lists included.
        CoordinateDetail detail = new CoordinateDetail(json);

        assertEquals("461243", detail.coordinate);
        assertEquals("170", detail.height);
        assertEquals("Light layers", detail.comment);
        assertEquals("https://img.shop.example/c/1.jpg", detail.coordinateImages.get(0).imageUrl);
        assertEquals("#denim", detail.hashTags.get(0).hashtagName);
        assertEquals("G1", detail.hashTags.get(0).genre);
        assertEquals("Jeans", detail.goodsSkus.get(0).genreName);
        // A goods entry carries its own goods_sku_list, which is expected in goods.skus, with
        // stock_qty kept as the string "4".
        CoordinateDetail.GoodsDetail goods = detail.goodsList.get(0);
        assertEquals("Lee", goods.brandName);
        assertEquals("1", goods.enableFittingFlg);
        assertEquals("4", goods.skus.get(0).stockQty);
        CoordinateDetail.CoordinateStaff staff = detail.staffs.get(0);
        assertEquals("ST12", staff.staffCode);
        assertEquals("Ginza", staff.storeName);
        assertEquals("aoi_style", staff.instagramAccount);
        assertEquals("461215", staff.coordinates.get(0).coordinate);
        assertEquals("9", staff.coordinates.get(0).goods.get(0).goods);
    }

    /**
     * Three kinds of bad or missing list: a string in place of an array, an array of a number
     * instead of objects, and keys left out.
     */
    @Test
    public void badListsAreLeftEmptyAndTheRestIsRead() throws Exception {
        CoordinateDetail detail = new CoordinateDetail(new JSONObject("{\"coordinate\":\"1\","
                + "\"coordinate_image_list\":\"none\",\"hushtag_list\":[1],"
                + "\"staff_detail\":[{\"staff_name\":\"Aoi\"}]}"));

        assertEquals("1", detail.coordinate);
        // Malformed lists are expected to be empty, not null.
        assertTrue(detail.coordinateImages.isEmpty());
        assertTrue(detail.hashTags.isEmpty());
        assertTrue(detail.goodsList.isEmpty());
        // A staff entry with only a name is still read, and its absent coordinate_list gives an
        // empty list.
        assertEquals("Aoi", detail.staffs.get(0).staffName);
        assertTrue(detail.staffs.get(0).coordinates.isEmpty());
    }
}
