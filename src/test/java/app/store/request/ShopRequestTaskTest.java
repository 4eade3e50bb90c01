/*
 * Tests ShopRequestTask against a local HTTPS server that queues canned CRM XML replies per path
 * and records every call it receives. setUp stores an access token and login id in the
 * preferences. It also nulls the static singletons and shop collections of NearbySearchHandler and
 * ShopCache, so each test starts without a found shop or a filled cache. searchNearby and run
 * start a request and block until a listener reports. The tests then check the report and the form
 * fields of the last call sent to the master or user path.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static app.store.request.CrmFixture.form;
import static app.store.request.CrmFixture.reply;
import static org.junit.Assert.*;

import android.app.Application;

import app.data.NearbySearchHandler;
import app.data.ShopCache;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.shop.ShopInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Shop requests of the CRM master/user API: nearby search, approaching notice, favourite shop, shop list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopRequestTaskTest extends LocalHttpsTestBase {

    /**
     * Paths the replies are queued under and calls are looked up by: nearby search and the shop
     * list go to MASTER, the shop notice and favourite shop to USER.
     */
    private static final String MASTER = "/webapi/master/";
    private static final String USER = "/webapi/user/";

    /**
     * Collects each report the task sends; it reads back as text such as
     * "ACTION_SHOP_NOTICE_NEARBY 200", so a test compares the whole list at once.
     */
    private final CrmFixture.Listener listener = new CrmFixture.Listener();

    @Before
    public void setUp() throws Exception {
        CrmFixture.prefs("access_token", "TOKEN1", "login_id", "1000234");
        // Static fields outlive a single test in the same JVM, so without these resets a shop
        // found or a cache filled by one test would be seen by the next.
        NearbySearchHandler.instance = null;
        NearbySearchHandler.shop = null;
        ShopCache.instance = null;
        ShopCache.shopsById = null;
        ShopCache.shopsByStamp = null;
    }

    /** As RenteNorActivity.searchNearbyShop: the handler listens to the task, event 2 (lat, lng, limit "1"). */
    private Boolean searchNearby() throws Exception {
        NearbySearchHandler handler = NearbySearchHandler.getInstance();
        // One-slot array because the lambda can only capture effectively final locals; it stays
        // null until the handler reports, which is what idleUntil polls for.
        Boolean[] changed = new Boolean[1];
        handler.listener = c -> changed[0] = c;
        // setUp nulls the shop, so this supplies the object the found shop is read back from.
        if (NearbySearchHandler.shop == null) {
            NearbySearchHandler.shop = new ShopInfo();
        }
        handler.requester = new ShopRequestTask(context);
        handler.requester.listener = handler;
        // Set before the request and asserted false afterwards, so the handler has to clear it
        // once the reply is handled.
        handler.search = true;
        // Event 2 takes latitude, longitude and the limit "1", all of which the first test finds
        // again in the posted form.
        handler.requester.requestWithAuthCheck(false, 2, "35.6595", "139.7005", "1");
        LocalHttps.idleUntil(() -> changed[0] != null);
        assertFalse(handler.search);
        return changed[0];
    }

    /** As GeofenceTransitionsJobIntentService (event 3) and MypageStoreLocationListFragment (event 1). */
    private void run(boolean retried, int event, String shopCode) throws Exception {
        ShopRequestTask task = new ShopRequestTask(context);
        task.listener = listener;
        task.requestWithAuthCheck(retried, event, shopCode);
        listener.await();
    }

    @Test
    public void nearbySearchSendsThePositionAndKeepsTheNearestShop() throws Exception {
        // Two records come back, but with limit "1" only the first, 101, is expected as
        // NearbySearchHandler.shop.
        server.xml(MASTER, reply(field("c_shop_code", "101"), field("c_shop_code", "102")));

        assertTrue(searchNearby());

        assertEquals("101", NearbySearchHandler.shop.shopCode);
        Call sent = server.last(MASTER);
        assertEquals("POST", sent.method);
        assertEquals("crm-api.members.example", sent.host);
        Map<String, String> form = form(sent);
        assertEquals("search_nearby_shop", form.get("api_id"));
        assertEquals("35.6595", form.get("c_shop_latitude"));
        assertEquals("139.7005", form.get("c_shop_longitude"));
        assertEquals("1", form.get("limit"));
        assertEquals("TOKEN1", form.get("access_token"));
        assertEquals("1000234", form.get("c_loginId"));
    }

    @Test
    public void refusedTokenWithoutANewOneReportsNoChange() throws Exception {
        // A 403 with an empty body and nothing queued after it; the handler still has to report,
        // and it reports false.
        server.reply(MASTER, 403, "text/plain", "");

        assertFalse(searchNearby());
    }

    @Test
    public void approachingShopNoticeSendsTheShopCode() throws Exception {
        server.xml(USER, reply(field("c_loginId", "1000234")));

        // Event 3 carries one shop code, which the form must hold as c_shop_code; the
        // single-record reply yields a 200 report.
        run(true, 3, "101");

        assertEquals("[ACTION_SHOP_NOTICE_NEARBY 200]", listener.reports.toString());
        Map<String, String> form = form(server.last(USER));
        assertEquals("notice_approaching_shop", form.get("api_id"));
        assertEquals("101", form.get("c_shop_code"));
    }

    @Test
    public void favouriteShopIsSentInTheUpdateRecord() throws Exception {
        // An empty record list is still reported as 200, so the test looks at what was sent: the
        // code inside the update request's xml field.
        server.xml(USER, reply(""));

        run(false, 1, "205");

        assertEquals("[ACTION_SHOP_REGISTER_FAVORITE 200]", listener.reports.toString());
        Map<String, String> form = form(server.last(USER));
        assertEquals("update", form.get("api_id"));
        assertTrue(form.get("xml"), form.get("xml").contains(
                "<column>c_v_favoriteShopCode</column><value>205</value>"));
    }

    /** As RenteNorActivity.loadShopList on a fresh start: the cache's collections are not made yet. */
    @Test
    public void shopListFillsTheCacheAndTheShopFile() throws Exception {
        // Only 101 and 102 come back, yet three shops are expected afterwards, including 200 named
        // ONLINE STORE, and 102, whose region is 6, is expected under stamp 5.
        server.xml(MASTER, reply(
                field("c_shop_code", "101") + field("c_shop_name", "Shibuya") + field("c_shop_region", "3"),
                field("c_shop_code", "102") + field("c_shop_name", "Umeda") + field("c_shop_region", "6")));
        Boolean[] loaded = new Boolean[1];
        ShopCache cache = ShopCache.getInstance();
        // The listener is set before fetchShopData so the result cannot be missed; loaded stays
        // null until it arrives.
        cache.listener = ok -> loaded[0] = ok;

        cache.fetchShopData(context);
        LocalHttps.idleUntil(() -> loaded[0] != null);

        assertTrue(loaded[0]);
        assertEquals("search_shop", form(server.last(MASTER)).get("api_id"));
        assertEquals(3, ShopCache.shopsById.size());
        assertEquals("ONLINE STORE", cache.getShopName("200"));
        assertEquals("102", ShopCache.shopsByStamp.get(5).get(0).code);
        // The cache also writes the list as JSON to jfile/shop_list under the app's files
        // directory; the file is read back as UTF-8.
        String file = new String(Files.readAllBytes(new File(context.getFilesDir(), "jfile/shop_list").toPath()), "UTF-8");
        assertTrue(file, file.contains("\"ShopCode\":\"101\""));
    }
}
