/*
 * Drives GoodsFavoriteManager, with a FavoriteGoodsRequest as its requester, against the local
 * server for the favourite search, insert and delete calls. The requester reports to the manager,
 * and the manager reports to the test's DataListener, which records "query", "insert" and "delete"
 * events as strings. setUp resets the manager's static singleton and caches so each test starts
 * from an empty cache. Tests compare the decoded form of the last user/ call, the events, the
 * in-progress flags the manager clears and the cache a query fills.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.coordinate.model.SkuDetail;
import app.data.GoodsFavoriteManager;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The member's favourites (CRM user/ search/insert/delete_favorite) as GoodsFavoriteManager runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteGoodsRequestTest extends LocalHttpsTestBase {

    private static final String USER = "/webapi/user/";
    private static final String OK = "<result><result_code>200</result_code></result>";

    private final List<String> events = new ArrayList<>();
    private GoodsFavoriteManager manager;

    @Before
    public void setUp() throws Exception {
        // The re-login test adds a password to these; the other tests need only the token and
        // login id.
        CrmFixture.prefs("access_token", "TOKEN1", "login_id", "member@example.jp");
        // wired as RenteNorActivity.loadFavoriteGoods does
        GoodsFavoriteManager.instance = null;
        GoodsFavoriteManager.goodsCache = new HashMap<>();
        GoodsFavoriteManager.goodsList = new ArrayList<>();
        manager = GoodsFavoriteManager.getInstance();
        manager.requester = new FavoriteGoodsRequest(context);
        // The requester reports to the manager, which updates its flags and cache before calling
        // manager.listener.
        manager.requester.listener = manager;
        manager.listener = new GoodsFavoriteManager.DataListener() {
            public void onQuery(boolean ok, String type) { events.add("query " + ok + " " + type); }
            public void onInsert(boolean ok) { events.add("insert " + ok); }
            public void onDelete(boolean ok, String type) { events.add("delete " + ok + " " + type); }
        };
    }

    /**
     * Runs the main looper until the first event arrives, then returns the decoded form of the
     * most recent user/ call. In the re-login test that is the repeated search.
     */
    private String sent() throws Exception {
        LocalHttps.idleUntil(() -> !events.isEmpty());
        return URLDecoder.decode(server.last(USER).body, "UTF-8");
    }

    /** As RenteNorActivity's favourite-save result starts it. */
    private void insert(SkuDetail item) {
        // The reply is only delivered while the looper runs in sent(), so the flag set after the
        // start is still cleared by the manager afterwards.
        manager.requester.requestWithAuthCheck(false, 1, item);
        manager.insertInProgress = true;
    }

    /**
     * Builds one CRM record from CrmXml.field elements for id, item, colour, size and JAN code.
     */
    private static String record(String id, String item, String color, String size, String jan) {
        return "<record>" + field("c_favorite_id", id) + field("c_favorite_item_code", item)
                + field("c_favorite_color_code", color) + field("c_favorite_size_code", size)
                + field("c_favorite_jan_code", jan) + "</record>";
    }

    @Test
    public void queryFillsTheCacheAndTellsTheUpdateType() throws Exception {
        // Two favourites in reply order; the test later looks up the second (F2, G200, colour 09,
        // size L).
        server.xml(USER, "<result><result_code>200</result_code><records>" + record("F1", "G100", "01", "M", "49001")
                + record("F2", "G200", "09", "L", "49002") + "</records></result>");

        // The update type passed here comes back unchanged in onQuery.
        manager.notifyUpdate("UPDATE_TYPE_QUERY");

        String body = sent();
        assertEquals("POST crm-api.shop.example", server.last(USER).method + " " + server.last(USER).host);
        assertTrue(body, body.contains("api_id=search_favorite") && body.contains("access_token=TOKEN1")
                && body.contains("<column>c_favorite_jan_code</column>"));
        assertEquals("[query true UPDATE_TYPE_QUERY]", events.toString());
        assertFalse(manager.queryInProgress);
        assertEquals(2, GoodsFavoriteManager.goodsList.size());
        // The cache is keyed by item, colour and size. The second record comes back with position
        // 1, its index in the reply.
        SkuDetail second = manager.getCachedGoods("G200", "09", "L");
        assertEquals("F2 49002 1", second.id + " " + second.janCode + " " + second.position);
    }

    @Test
    public void insertSendsTheSavedSku() throws Exception {
        server.xml(USER, OK);
        SkuDetail item = new SkuDetail();
        item.itemCode = "G100";
        item.sizeCode = "M";
        item.colorCode = "01";
        item.janCode = "49001";

        insert(item);

        String body = sent();
        // The four SKU fields must appear together in this order: item, colour, size, JAN.
        assertTrue(body, body.contains("api_id=insert_favorite") && body.contains(field("c_favorite_item_code", "G100")
                + field("c_favorite_color_code", "01") + field("c_favorite_size_code", "M") + field("c_favorite_jan_code", "49001")));
        assertEquals("[insert true]", events.toString());
        assertFalse(manager.insertInProgress);
    }

    @Test
    public void deleteSendsTheFavouriteId() throws Exception {
        server.xml(USER, OK);

        // as RenteNorActivity.deleteFavoriteGoods(favoriteId, item) calls it
        manager.deleteFavorite("F1", "G100", "G1000149001", "49001", false);

        String body = sent();
        // The delete form is checked for the favourite id, item code and JAN code only; the third
        // argument is not checked here.
        assertTrue(body, body.contains("api_id=delete_favorite") && body.contains(field("c_favorite_id", "F1")
                + field("c_favorite_item_code", "G100") + field("c_favorite_jan_code", "49001")));
        // onDelete reports the deleted favourite id F1 as its type.
        assertEquals("[delete true F1]", events.toString());
        assertFalse(manager.deleteInProgress);
    }

    @Test
    public void failedCallsReachTheListenerAndFreeTheNextCall() throws Exception {
        // Every call in this test fails with a 500.
        server.reply(USER, 500, "text/plain", "error");

        // Each call waits for its event before the next starts, so each starts after the manager
        // has cleared the previous flag.
        manager.notifyUpdate("UPDATE_TYPE_QUERY");
        LocalHttps.idleUntil(() -> events.size() == 1);
        insert(new SkuDetail());
        LocalHttps.idleUntil(() -> events.size() == 2);
        manager.deleteFavorite("F1", "G100", "", "", false);
        LocalHttps.idleUntil(() -> events.size() == 3);

        // Failed query and delete report a null type instead of the update type or the favourite
        // id.
        assertEquals("[query false null, insert false, delete false null]", events.toString());
        assertFalse(manager.queryInProgress || manager.insertInProgress || manager.deleteInProgress);
    }

    @Test
    public void refusedTokenLogsInAgainAndRepeatsTheCall() throws Exception {
        // The re-login reads this password together with the login_id from setUp.
        CrmFixture.prefs("password", "secret");
        // Queued in order: a 403 for the search, the login reply, and an OK for the repeated
        // search. A new TOKEN2 comes from oauth/.
        server.reply(USER, 403, "text/plain", "forbidden");
        server.xml(USER, "<result><result_code>200</result_code><c_loginId>1000234</c_loginId></result>");
        server.xml(USER, OK);
        server.json("/webapi/oauth/", "{\"result_code\":\"200\",\"result_message\":\"success\","
                + "\"access_token\":\"TOKEN2\",\"expires\":\"2030/01/31 23:59:59\"}");

        manager.notifyUpdate("UPDATE_TYPE_INSERT");

        String body = sent();
        // Four calls reach the server: the refused search, the oauth token call, the login at
        // index 2 and the repeated search.
        assertEquals(4, server.received.size());
        assertTrue(server.received.get(2).body.contains("api_id=login"));
        // The repeated search carries the token from the oauth reply, not TOKEN1.
        assertTrue(body, body.contains("api_id=search_favorite") && body.contains("access_token=TOKEN2"));
        assertEquals("[query true UPDATE_TYPE_INSERT]", events.toString());
    }
}
