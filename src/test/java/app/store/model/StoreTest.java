/*
 * Checks how Gson maps the store lists onto Goods and Coordinate. Keys such as img, brand_name and
 * goods_status land in fields with other names, and numbered keys such as price_2 fill the
 * matching numbered field. A key absent from the JSON leaves its field null. It also pins what
 * Gson does with an empty string (a null result) and with cut-off JSON (JsonSyntaxException).
 */
package app.store.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * My store page: the store_* lists that KarteManager.loadStoreData reads with Gson into the
 * Goods and Coordinate models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreTest {

    /**
     * Anonymous TypeToken subclasses keep the generic element type, so Gson builds lists of Goods
     * and Coordinate rather than lists of maps.
     */
    private static final Type GOODS_LIST = new TypeToken<ArrayList<Goods>>() {}.getType();
    private static final Type COORDINATE_LIST = new TypeToken<ArrayList<Coordinate>>() {}.getType();

    @Test
    public void storeListsMapTheJsonKeysOntoTheModels() {
        Gson gson = new Gson();
        List<Goods> newIn = gson.fromJson("[{\"goods\":\"6707212009\",\"img\":\"/img/goods/S2/6707212009.jpg\","
                + "\"genre_name\":\"Blouson\",\"brand_name\":\"Acme\",\"price\":\"20350\",\"sale_price\":\"10175\","
                + "\"cut_ratio\":\"50\",\"goods_status\":\"[Sale]\"}]", GOODS_LIST);
        List<Coordinate> coordinates = gson.fromJson("[{\"coordinate\":\"461243\","
                + "\"coordinate_image_url\":\"https://img.shop.example/c/1.jpg\",\"quantity\":\"2\","
                + "\"genre_name_1\":\"Blouson\",\"price_1\":\"20350\",\"sale_price_1\":\"10175\","
                + "\"genre_name_2\":\"Jeans\",\"price_2\":\"16500\"}]", COORDINATE_LIST);

        Goods goods = newIn.get(0);
        assertEquals("6707212009", goods.goods);
        assertEquals("/img/goods/S2/6707212009.jpg", goods.imageUrl);
        assertEquals("Acme", goods.brandName);
        assertEquals("10175", goods.salePrice);
        assertEquals("[Sale]", goods.status);
        Coordinate coordinate = coordinates.get(0);
        assertEquals("https://img.shop.example/c/1.jpg", coordinate.coordinateImageUrl);
        assertEquals("2", coordinate.quantity);
        assertEquals("Jeans", coordinate.genreName2);
        assertEquals("16500", coordinate.price2);
        // sale_price_2 is absent from the JSON, so salePrice2 stays null; no default is filled in.
        assertNull(coordinate.salePrice2);
    }

    @Test
    public void emptyVariableGivesNullAndBrokenJsonThrows() {
        Gson gson = new Gson();
        // KarteManager passes "" when a variable is not set.
        assertNull(gson.fromJson("", GOODS_LIST));
        try {
            gson.fromJson("[{\"goods\":", GOODS_LIST);
        } catch (JsonSyntaxException expected) {
            return;
        }
        // Reached only if fromJson did not throw; the catch returns early.
        throw new AssertionError("JsonSyntaxException expected");
    }
}
