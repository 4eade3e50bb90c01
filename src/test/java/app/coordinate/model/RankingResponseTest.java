/*
 * Checks that RankingResponse reads three ranking arrays: cordinate_ranking_list into
 * CoordinateEntry items, total_ranking_list into groups of GoodsSummary, and genre_ranking_list
 * into GenreGoods. The answer mixes JSON types: status is a boolean, and some prices are numbers
 * or null. The model turns them all into strings, and null becomes an empty string. Each list is
 * read separately, so a missing or non-array list stays empty while the others fill.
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

/** Rankings: the app_rankinglist.aspx answer (total, coordinate and genre rankings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankingResponseTest {

    @Test
    public void rankingGivesTheThreeLists() throws Exception {
        // status is a JSON boolean, and the coordinate goods carry numeric price and sale_price,
        // unlike the string values in the other lists.
        JSONObject json = new JSONObject("{\"status\":true,"
                + "\"cordinate_ranking_list\":[{\"coordinate\":\"461243\","
                + "\"coordinate_image_url\":\"https://img.shop.example/img/goods/3/6690120008.jpg\",\"height\":\"170\","
                + "\"goods_list\":[{\"goods\":\"9999171152079\",\"genre_name\":\"T-shirt\",\"brand_name\":\"Acme\","
                + "\"price\":7000,\"sale_price\":6804,\"cut_ratio\":\"10%OFF\",\"goods_status\":\"[Member]\"}]}],"
                + "\"total_ranking_list\":[{\"goods_list\":[{\"goods\":\"6707212009\","
                + "\"img\":\"/img/goods/S2/6707212009.jpg\",\"genre_name\":\"Blouson\",\"brand_name\":\"Acme\","
                + "\"price\":\"20350\",\"sale_price\":null,\"cut_ratio\":null,\"goods_status\":\"Reserve\"}]}],"
                + "\"genre_ranking_list\":[{\"genre_name\":\"Cut and sewn\",\"goods_list\":[{\"goods\":\"6750223003\","
                + "\"img\":\"//img.shop.example/img/goods/S2/6750223003.jpg\",\"price\":\"2970\"}]}]}");

        RankingResponse response = new RankingResponse(json);

        // The boolean status is read back as the string "true".
        assertEquals("true", response.status);
        CoordinateEntry coordinate = response.coordinateRankingList.get(0);
        assertEquals("461243", coordinate.coordinate);
        assertEquals("170", coordinate.height);
        assertEquals("T-shirt", coordinate.goodsList.get(0).genreName);
        assertEquals("Acme", coordinate.goodsList.get(0).brandName);
        // The JSON number 6804 comes back as the string "6804".
        assertEquals("6804", coordinate.goodsList.get(0).salePrice);
        GoodsSummary total = response.totalRankingList.get(0).goodsList.get(0);
        assertEquals("6707212009", total.goods);
        // The img path of the total ranking is kept exactly as given; no host is added.
        assertEquals("/img/goods/S2/6707212009.jpg", total.img);
        // A JSON null sale_price becomes an empty string.
        assertEquals("", total.salePrice);
        assertEquals("Reserve", total.goodsStatus);
        GenreGoods genre = response.genreRankingList.get(0);
        assertEquals("Cut and sewn", genre.genreName);
        // The genre ranking image keeps its protocol-relative form, with no scheme added.
        assertEquals("//img.shop.example/img/goods/S2/6750223003.jpg", genre.goodsLists.get(0).image);
    }

    @Test
    public void missingListsStayEmptyAndOthersAreRead() throws Exception {
        // The coordinate list is absent, the total list is a string, and the genre entry has no
        // goods_list; the first two stay empty, and the genre is still read with no goods.
        RankingResponse response = new RankingResponse(new JSONObject("{\"status\":true,"
                + "\"total_ranking_list\":\"none\",\"genre_ranking_list\":[{\"genre_name\":\"Pants\"}]}"));

        assertTrue(response.coordinateRankingList.isEmpty());
        assertTrue(response.totalRankingList.isEmpty());
        assertEquals("Pants", response.genreRankingList.get(0).genreName);
        assertTrue(response.genreRankingList.get(0).goodsLists.isEmpty());
    }
}
