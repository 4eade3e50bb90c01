/*
 * Checks ShopListParser, which reads the CRM shop master XML into Shop objects, one per record, in
 * order, taking the application context as well. Each column fills one Shop field and unknown
 * columns are skipped. A document broken partway still keeps the shops begun before the break. A
 * field that sits outside any record element throws.
 */
package app.model;

import static app.model.CrmXml.xml;
import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.shop.Shop;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Shop master reply of the CRM master API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopListParserTest {

    @Test
    public void recordsBecomeShops() throws Exception {
        String doc = "<result><result_code>200</result_code><records>"
                + "<record>" + field("c_shop_code", "101") + field("c_shop_name", "sample・brand Shibuya")
                + field("c_shop_latitude", "35.6595") + field("c_shop_longitude", "139.7005")
                + field("c_shop_region", "3") + field("c_shop_radius", "150")
                + field("c_shop_open_dtime", "11:00") + field("c_shop_close_dtime", "21:00")
                + field("c_shop_zip_code", "150-0002") + field("c_shop_address1", "Tokyo")
                + field("c_shop_address2", "Shibuya-ku") + field("c_shop_address3", "1-2-3")
                + field("c_shop_notice", "Closed on 1 Jan") + "</record>"
                + "<record>" + field("c_shop_code", "102") + field("c_shop_name", "Umeda")
                + field("c_unknown", "ignored") + field("c_shop_region", "6") + "</record>"
                + "</records></result>";

        ArrayList<Shop> shops = new ShopListParser().parse(xml(doc), RuntimeEnvironment.getApplication());

        assertEquals(2, shops.size());
        Shop first = shops.get(0);
        assertEquals("101", first.code);
        // name is derived from the CRM text, while rawName keeps it unchanged: "sample・brand
        // Shibuya" becomes "Shibuya Store".
        assertEquals("Shibuya Store", first.name);
        assertEquals("sample・brand Shibuya", first.rawName);
        // Coordinates and radius stay as the reply's strings; nothing here converts them to
        // numbers.
        assertEquals("35.6595", first.latitude);
        assertEquals("139.7005", first.longitude);
        assertEquals("3", first.region);
        assertEquals("150", first.radius);
        assertEquals("11:00", first.openTime);
        assertEquals("21:00", first.closeTime);
        assertEquals("150-0002", first.zipCode);
        assertEquals("Tokyo", first.address1);
        assertEquals("Shibuya-ku", first.address2);
        assertEquals("1-2-3", first.address3);
        assertEquals("Closed on 1 Jan", first.notice);
        assertEquals("102", shops.get(1).code);
        // The second record carries c_unknown, which is ignored. Its name "Umeda", with no text
        // before the shop name, still becomes "Umeda Store".
        assertEquals("Umeda Store", shops.get(1).name);
        assertEquals("6", shops.get(1).region);
    }

    @Test
    public void brokenDocumentKeepsTheShopsReadSoFar() throws Exception {
        // The document ends inside the second record's column element, after that record's
        // c_shop_code has been read.
        String doc = "<result><records><record>" + field("c_shop_code", "101") + "</record>"
                + "<record>" + field("c_shop_code", "102") + "<field><column>c_shop_name";

        ArrayList<Shop> shops = new ShopListParser().parse(xml(doc), RuntimeEnvironment.getApplication());

        // Both shops come back. The second was begun at its record element and keeps the code read
        // before the break.
        assertEquals(2, shops.size());
        assertEquals("101", shops.get(0).code);
        assertEquals("102", shops.get(1).code);
    }

    /**
     * The field sits in an x element rather than a record, so there is no shop to take its value.
     * The parser then fails with IndexOutOfBoundsException instead of skipping the field.
     */
    @Test(expected = IndexOutOfBoundsException.class)
    public void valueOutsideAnyRecordThrows() throws Exception {
        new ShopListParser().parse(xml("<result><records><x><field>"
                + "<column>c_shop_code</column><value>101</value></field></x></records></result>"),
                RuntimeEnvironment.getApplication());
    }
}
