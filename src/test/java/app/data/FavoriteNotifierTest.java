/*
 * Checks that the store stock pages of the three favourites tabs come back to the tab that asked
 * for them, although no callback is passed with the request. setUp resets both singletons and
 * registers one notifier per key on the repository. It also adds a refresh callback to each tab's
 * list, and that callback records the tab and its success flag. loadPage sends one request through
 * the repository's goods requester and runs the looper until a new entry is recorded, so each test
 * sees one result per page in the order it sent them.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.coordinate.model.ItemOption;
import app.coordinate.model.MemberTier;
import app.coordinate.model.StoreStockResponse;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The favourites tabs' store stock pages (app_goodsskulist), which FavoriteFragment requests with
 * no callback: the reply reaches the tab through the Favorite*Notifier registered for its key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteNotifierTest extends LocalHttpsTestBase {

    /**
     * Every request in both tests goes to this one path, whatever tab key it carries.
     */
    private static final String SKU_LIST = "/services/api/app_goodsskulist.aspx";

    /**
     * Entries read "<tab> <done>", one per refresh callback; loadPage waits for this list to grow.
     */
    private final List<String> refreshed = new ArrayList<>();
    private ContentRepository repository;
    /**
     * Built once per test instance by the base class and passed to every load.
     */
    private final RequestQueue queue = newQueue();

    @Before
    public void setUp() throws Exception {
        // as RenteNorActivity.loadFavoriteGoods and FavoriteFragment register them
        GoodsFavoriteManager.instance = null;
        // Clearing instance first makes getInstance build a fresh manager, so refresh callbacks
        // added by an earlier test do not fire here.
        GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
        // Reset so getInstance hands back a new repository instead of one that an earlier test
        // registered notifiers on.
        ContentRepository.instance = null;
        repository = ContentRepository.getInstance();
        // The key passed to loadGoodsSkuList selects the notifier, and through it the manager's
        // refresh list, that hears the reply.
        repository.registerCallback("goods_sku_list_favorite_all", new FavoriteFirstNotifier(manager));
        repository.registerCallback("goods_sku_list_favorite_my_shop", new FavoriteSecondNotifier(manager));
        repository.registerCallback("goods_sku_list_favorite_vicinity_shop", new FavoriteThirdNotifier(manager));
        // Each callback records its tab and the boolean the notifier passes, which is true when
        // the page loaded.
        manager.firstRefreshCallbacks.add(done -> refreshed.add("all " + done));
        manager.secondRefreshCallbacks.add(done -> refreshed.add("my_shop " + done));
        manager.thirdRefreshCallbacks.add(done -> refreshed.add("vicinity " + done));
    }

    /** One page of a tab, as FavoriteFragment.requestGoods builds it (the all tab sends no shop). */
    private void loadPage(String key, String shop) throws InterruptedException {
        // In the asserted query goods_sku_cd is G10001M, made of the option's id, label and value
        // in that order.
        MemberTier tier = new MemberTier();
        ItemOption option = new ItemOption();
        option.id = "G100";
        option.value = "M";
        option.label = "01";
        tier.items.add(option);
        // The all tab passes null, so its tier carries no tag.
        if (shop != null) {
            tier.tags.add(shop);
        }
        // The level comes out in the query as rank=20.
        tier.level = "20";
        // Taken before sending, so the wait below ends on this page's callback and not on an
        // earlier one.
        int before = refreshed.size();
        // Points the requester back at the repository, which routes the reply to the notifier
        // registered for the key.
        repository.goodsRequester.presenter = repository;
        // The last argument is null, so the notifier's refresh is the only sign that the page has
        // finished.
        repository.goodsRequester.loadGoodsSkuList(queue, key, tier, null);
        // Volley delivers on the looper, so the looper is run until the count grows.
        LocalHttps.idleUntil(() -> refreshed.size() > before);
    }

    @Test
    public void eachTabIsToldOfItsOwnPage() throws Exception {
        // One reply, with store 0123 holding qty 2, answers all three tab loads.
        server.json(SKU_LIST, "[{\"status\":\"true\",\"count\":\"1\",\"list\":[{\"goods\":\"G100\","
                + "\"goods_sku_cd\":\"G10001M\",\"store_stock_list\":[{\"store\":\"0123\",\"qty\":\"2\"}]}]}]");

        loadPage("goods_sku_list_favorite_all", null);
        loadPage("goods_sku_list_favorite_my_shop", "0123");
        loadPage("goods_sku_list_favorite_vicinity_shop", "0456");

        // The order and the count show that each tab heard its own page exactly once.
        assertEquals("[all true, my_shop true, vicinity true]", refreshed.toString());
        // shopQuery gives the last request to that path, which is the vicinity load with shop
        // 0456.
        assertEquals("store=0456&rank=20&goods_sku_cd=G10001M",
                server.shopQuery("app_goodsskulist.aspx").getEncodedQuery());
        // The parsed reply is kept under its key in itemSummaries, and store stock is looked up
        // there by store code.
        StoreStockResponse page = repository.itemSummaries.get("goods_sku_list_favorite_my_shop");
        assertEquals("2", page.storeStockLists.get(0).storeStockMap.get("0123").qty);
    }

    @Test
    public void failedPageTellsTheTabItFailed() throws Exception {
        // A 500 reply and then an empty object, and each of the two loads reports failure.
        server.reply(SKU_LIST, 500, "text/plain", "error");
        server.json(SKU_LIST, "{}");

        loadPage("goods_sku_list_favorite_my_shop", "0123");
        loadPage("goods_sku_list_favorite_all", null);

        // Both tabs hear false, so a failed page still ends the wait in loadPage.
        assertEquals("[my_shop false, all false]", refreshed.toString());
    }
}
