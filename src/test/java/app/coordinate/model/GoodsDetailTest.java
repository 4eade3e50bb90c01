/*
 * Checks how GoodsDetail splits a goods-details answer. The entry under "list" becomes info, and
 * that entry's nested arrays become pictures, SKUs, issues, stylings, facets, scenes, coordinates,
 * hashtags, measures and measure values. Each section is read on its own, so a section of the
 * wrong type or with missing nested data comes out empty while the sections around it still fill.
 * When "list" is absent, info stays null and the section lists are empty rather than null.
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

/** Goods details: the app_goodsdetail.aspx answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsDetailTest {

    @Test
    public void detailGivesInfoPicturesSkusAndSections() throws Exception {
        // Prices, flags, counts and dates all arrive as strings, and the assertions below expect
        // them kept as the same strings.
        JSONObject json = new JSONObject("{\"count\":\"1\",\"list\":[{\"goods\":\"6707212009\","
                + "\"goods_name\":\"Nylon blouson\",\"brand_name\":\"Acme\",\"price\":\"20350\","
                + "\"sale_price\":\"10175\",\"cut_ratio\":\"50\",\"goods_status\":\"[Sale]\",\"point\":\"203\","
                + "\"material_name\":\"Nylon 100%\",\"enable_fitting_flg\":\"1\","
                + "\"goods_picture\":[{\"type\":\"B\",\"item_num\":\"6707212009\",\"src\":\"/p/1.jpg\",\"seq\":\"2\"}],"
                + "\"goods_sku_list\":[{\"goods_sku_cd\":\"670721200910M\",\"variation1\":\"M\","
                + "\"variation_name1\":\"M size\",\"variation2\":\"10\",\"variation_name2\":\"White\","
                + "\"goods_detail_sku_status\":\"101\",\"stock_qty\":\"3\",\"stock_status\":\"20\","
                + "\"arrival_plan_ym\":\"202406\",\"arrival_plan_part\":\"1\"}],"
                + "\"issue_list\":[{\"issue\":\"E1\",\"issue_name\":\"Denim week\"}],"
                + "\"styling_list\":[{\"styling\":\"ST1\",\"styling_goods_list\":[{\"goods\":\"6687129012\"}]}],"
                + "\"facet\":[\"f1\",\"f2\"],"
                + "\"scene_list\":[{\"scene\":\"S10\",\"title1\":\"Weekend\",\"src\":\"/scene/10.jpg\"}],"
                + "\"coordinate_list\":[{\"coordinate\":\"461243\",\"height\":\"170\","
                + "\"goods_list\":[{\"goods\":\"6707927057\",\"price\":\"16500\"}]}],"
                + "\"hashtag_list\":[{\"hashtag\":\"H1\",\"name\":\"#denim\"}],"
                + "\"measure_list\":[{\"measure\":\"1\",\"name\":\"Length\"}],"
                + "\"measure_value_list\":[{\"variation1\":\"M\",\"variation_value_list\":[{\"value\":\"68\"}]}]}]}");

        GoodsDetail detail = new GoodsDetail(json);

        assertEquals("6707212009", detail.info.goods);
        assertEquals("Nylon blouson", detail.info.goodsName);
        assertEquals("10175", detail.info.salePrice);
        assertEquals("Nylon 100%", detail.info.materialName);
        assertEquals("1", detail.info.enableFittingFlg);
        assertEquals("B", detail.goodPictures.get(0).type);
        assertEquals("2", detail.goodPictures.get(0).seq);
        // The SKU keeps both the raw variation codes and their display names, and its status comes
        // from goods_detail_sku_status.
        GoodsDetail.GoodsSku sku = detail.goodsSkuLists.get(0);
        assertEquals("670721200910M", sku.goodsSkuCd);
        assertEquals("M size", sku.variationName1);
        assertEquals("White", sku.variationName2);
        assertEquals("101", sku.goodsSkuStatus);
        // The planned arrival stays as the raw year-month and part strings; nothing is parsed into
        // a date.
        assertEquals("202406", sku.arrivalPlanYm);
        assertEquals("1", sku.arrivalPlanPart);
        assertEquals("Denim week", detail.issueLists.get(0).issueName);
        // Styling goods sit two levels down: a styling_list entry, then its styling_goods_list.
        assertEquals("6687129012", detail.stylingLists.get(0).stylingGoods.get(0).goods);
        // facet is a plain array of strings and becomes a String[] of the same length rather than
        // a list.
        assertEquals(2, detail.facets.length);
        // The scene src is a site-relative path, so the model puts the store's image host in front
        // of it to build the expected full URL.
        assertEquals("https://img.store.examplestore.example/scene/10.jpg", detail.sceneLists.get(0).srcUrl);
        assertEquals("16500", detail.coordinateLists.get(0).goodsList.get(0).price);
        assertEquals("#denim", detail.hashTagList.get(0).name);
        assertEquals("Length", detail.measureList.get(0).name);
        // Measure values are grouped per variation1, and each group holds its own list of values.
        assertEquals("68", detail.measureValueList.get(0).variationValues.get(0).value);
    }

    @Test
    public void brokenSectionsAreSkippedAndMissingListLeavesNoInfo() throws Exception {
        // goods_sku_list is a string and the single styling entry has no styling_goods_list; both
        // sections come out empty, yet hashtag_list after them is still read.
        GoodsDetail partial = new GoodsDetail(new JSONObject("{\"list\":[{\"goods\":\"1\","
                + "\"goods_sku_list\":\"none\",\"styling_list\":[{\"styling\":\"ST1\"}],"
                + "\"hashtag_list\":[{\"hashtag\":\"H1\",\"name\":\"#a\"}]}]}"));
        assertEquals("1", partial.info.goods);
        assertTrue(partial.goodsSkuLists.isEmpty());
        assertTrue(partial.stylingLists.isEmpty());
        assertEquals(1, partial.hashTagList.size());

        // With no list at all, info is null, so callers must check it before reading any field.
        GoodsDetail none = new GoodsDetail(new JSONObject("{\"count\":\"0\"}"));
        assertNull(none.info);
        assertTrue(none.goodPictures.isEmpty());
    }
}
