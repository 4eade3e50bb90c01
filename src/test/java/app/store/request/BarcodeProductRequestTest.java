/*
 * Checks BarcodeProductRequest, which turns a scanned barcode into ScanResultData. It searches the
 * CRM master for the barcode and, when an item comes back, fetches the shop's quick view for that
 * item code to add the colour page, pictures and item URL. Each test queues replies on the local
 * server, runs scan, and checks the result and the recorded requests. The tests show status 200
 * when both calls succeed and -4 when either fails.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static app.store.request.CrmFixture.form;
import static app.store.request.CrmFixture.reply;
import static org.junit.Assert.*;

import android.app.Application;

import app.model.scan.ScanResultData;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.util.ApiException2;

import java.util.Arrays;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.activity.scan.ScanActivity;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scanned barcode: CRM search_item, then the shop's quick view of the item code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeProductRequestTest extends LocalHttpsTestBase {

    private static final String MASTER = "/webapi/master/";
    private static final String QUICK_VIEW = "/services/api/app_quickview.aspx";
    /**
     * CRM fields of one item; its colour name Black is what selects the colour URL in the first
     * test.
     */
    private static final String ITEM = field("c_item_code", "123456") + field("c_item_name", "Linen shirt")
            + field("c_item_sales_price", "4990") + field("c_v_item_color_name", "Black")
            + field("c_v_item_size_name", "M") + field("c_item_barcode", "4901234567894");

    /**
     * Set by the listener and polled by scan until one of them is non-null; JUnit builds a fresh
     * instance for each test, so both start null.
     */
    private Object value;
    private ApiException2 error;

    @Before
    public void setUp() throws Exception {
        // Gives the request TOKEN1 as the stored access token; the search form is expected to
        // carry it.
        CrmFixture.prefs("access_token", "TOKEN1");
    }

    /** As ScanActivity: the activity listens, event 0 with the decoded barcode. */
    private ScanResultData scan() throws Exception {
        BarcodeProductRequest request = new BarcodeProductRequest(context);
        // The ScanActivity subclass only records what the request reports: notifyValue keeps the
        // value, and notifyResult keeps the error.
        request.listener = new ScanActivity() {
            @Override
            public void notifyValue(String action, Object v) {
                value = v;
            }

            @Override
            public void notifyResult(String action, ApiException2 e) {
                error = e;
            }
        };
        request.requestWithAuthCheck(false, 0, "4901234567894");
        // Waits until a value or an error is recorded; on an error, value stays null and scan
        // returns null.
        LocalHttps.idleUntil(() -> value != null || error != null);
        return (ScanResultData) value;
    }

    @Test
    public void barcodeGivesTheItemWithItsColourPageAndPictures() throws Exception {
        server.xml(MASTER, reply(ITEM));
        server.json(QUICK_VIEW, "{\"pickup_url1\":\"//img.example/1.jpg\",\"pickup_url2\":\"//img.example/2.jpg\","
                + "\"goods_path\":\"/jp/g/g123456/\",\"color\":["
                + "{\"color_cd\":\"01\",\"color_name\":\"White\",\"color_url\":\"/jp/g/g123456/?c=01\"},"
                + "{\"color_cd\":\"09\",\"color_name\":\"Black\",\"color_url\":\"/jp/g/g123456/?c=09\"}]}");

        ScanResultData result = scan();

        assertEquals(200, result.status);
        assertEquals("123456", result.goodsId);
        assertEquals("Linen shirt", result.name);
        assertEquals("4901234567894", result.barcode);
        // Of the two colours, the entry whose name matches the item's colour Black (code 09)
        // supplies the path.
        assertEquals("/jp/g/g123456/?c=09", result.path);
        assertEquals(Arrays.asList("//img.example/1.jpg", "//img.example/2.jpg"), result.infos);
        // The URL is the shop host over http joined to goods_path; pickup_url1 and pickup_url2
        // become infos in that order.
        assertEquals("http://store.shop.example/jp/g/g123456/", result.url);
        Call sent = server.last(MASTER);
        assertEquals("crm-api.shop.example", sent.host);
        Map<String, String> form = form(sent);
        assertEquals("search_item", form.get("api_id"));
        assertEquals("4901234567894", form.get("c_item_barcode"));
        assertEquals("TOKEN1", form.get("access_token"));
        Call quick = server.last(QUICK_VIEW);
        assertEquals("GET", quick.method);
        assertEquals("store.shop.example", quick.host);
        // The quick view is a GET keyed by the CRM item code, not by the barcode.
        assertEquals("goods=123456", quick.query);
    }

    @Test
    public void missingQuickViewGivesMinus4WithTheItem() throws Exception {
        server.xml(MASTER, reply(ITEM));

        ScanResultData result = scan();

        // No quick-view reply is queued, so status is -4, but the goodsId from the CRM search is
        // kept and the URL stays null.
        assertEquals(-4, result.status);
        assertEquals("123456", result.goodsId);
        assertNull(result.url);
    }

    @Test
    public void unknownBarcodeGivesMinus4() throws Exception {
        server.reply(MASTER, 500, "text/plain", "");

        ScanResultData result = scan();

        assertEquals(-4, result.status);
        assertNull(result.goodsId);
        // A failed search gives -4 without an item and never asks for the quick view.
        assertNull(server.last(QUICK_VIEW));
    }
}
