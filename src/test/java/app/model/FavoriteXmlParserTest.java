/*
 * Checks that FavoriteXmlParser turns each CRM record into one SkuDetail, copying the id, item,
 * colour, size and JAN columns into the fields of the same meaning. A record that has only some of
 * the columns still gives an entry. A document cut off after a complete record keeps that record.
 */
package app.model;

import static app.model.CrmXml.xml;
import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.coordinate.model.SkuDetail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Favourite goods reply of the CRM API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteXmlParserTest {

    @Test
    public void recordsBecomeFavourites() throws Exception {
        // The second record has only an id and an item code, and it still becomes an entry.
        String doc = "<result><result_code>200</result_code><records>"
                + "<record>" + field("c_favorite_id", "F1") + field("c_favorite_item_code", "G123")
                + field("c_v_favorite_item_name", "Linen shirt") + field("c_favorite_color_code", "01")
                + field("c_v_favorite_color_name", "White") + field("c_favorite_size_code", "M")
                + field("c_v_favorite_size_name", "Medium") + field("c_favorite_jan_code", "4901234567894")
                + "</record>"
                + "<record>" + field("c_favorite_id", "F2") + field("c_favorite_item_code", "G456") + "</record>"
                + "</records></result>";

        ArrayList<SkuDetail> favourites = new FavoriteXmlParser().parseRecords(xml(doc));

        // One SkuDetail per record, in document order.
        assertEquals(2, favourites.size());
        SkuDetail first = favourites.get(0);
        assertEquals("F1", first.id);
        assertEquals("G123", first.itemCode);
        assertEquals("Linen shirt", first.itemName);
        assertEquals("01", first.colorCode);
        assertEquals("White", first.colorName);
        assertEquals("M", first.sizeCode);
        assertEquals("Medium", first.sizeName);
        assertEquals("4901234567894", first.janCode);
        assertEquals("G456", favourites.get(1).itemCode);
    }

    @Test
    public void brokenDocumentKeepsTheFavouritesReadSoFar() throws Exception {
        // The trailing "<rec" breaks the document after the first record has closed, so F1 is kept
        // and the broken tag makes no entry.
        ArrayList<SkuDetail> favourites = new FavoriteXmlParser().parseRecords(xml("<result><records><record>"
                + field("c_favorite_id", "F1") + "</record><rec"));

        assertEquals(1, favourites.size());
        assertEquals("F1", favourites.get(0).id);
    }
}
