/*
 * Checks ContentRepository's goods detail, goods list and goods SKU list requests, sent through a
 * Volley queue to the local server. Each helper registers an Outcome as the callback for a key,
 * starts the request, and blocks in Outcome.await until the callback sets a value or an error.
 * setUp drops the repository and store singletons and points the goods requester's presenter back
 * at the repository, so replies fill its caches and reach the registered callbacks. Tests check
 * parsed values, cached entries and the query string the shop server received, for good replies
 * and for the shared FAILURES replies.
 */
package app.store.request;

import static app.net.LocalHttps.FAILURES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GoodsDetail;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.ItemOption;
import app.coordinate.model.MemberTier;
import app.coordinate.model.SearchResponse;
import app.coordinate.model.StoreStockResponse;
import app.data.ContentRepository;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.net.Outcome;
import app.util.CommonUtils;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Goods detail (NavigationHandler, ProductDetailsFragment), goods list (search screens, home new
 * arrivals) and goods SKU list (FavoriteFragment), called as those screens do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsRequestManagerTest extends LocalHttpsTestBase {

    private static final String DETAIL = "/services/api/app_goodsdetail.aspx";
    private static final String LIST = "/services/api/app_goodslist.aspx";
    private static final String SKU = "/services/api/app_goodsskulist.aspx";

    /**
     * One queue serves every request in a test.
     */
    private final RequestQueue queue = newQueue();
    private ContentRepository repo;

    @Before
    public void setUp() throws Exception {
        // Singletons are dropped so getInstance builds a repository with empty caches. The member
        // holder stays null unless a test sets it.
        ContentRepository.instance = null;
        StoreHolder.instance = null;
        repo = ContentRepository.getInstance();
        // Replies handled by the goods requester reach the repository, which caches them and calls
        // the listener registered for the key.
        repo.goodsRequester.presenter = repo;
    }

    @After
    public void tearDown() {
        // Cleared after each test, so a member set by one test does not add customer2 to another
        // test's query.
        StoreHolder.instance = null;
    }

    private Outcome detail(String goods) throws Exception {
        Outcome outcome = new Outcome();
        repo.setShopListener(goods, outcome);
        // The two strings go out as rank=30 and pointrate=5.
        repo.requestGoodsDetails(queue, goods, "30", "5");
        return outcome.await();
    }

    private Outcome list(String key, GoodsListRequest request) throws Exception {
        Outcome outcome = new Outcome();
        repo.setGoodsListener(key, outcome);
        repo.requestGoodsList(queue, key, request);
        return outcome.await();
    }

    /** As FavoriteFragment fills it: goods, size as value, colour as label; shop codes; rank. */
    private Outcome skuList(String key, Outcome passed, Outcome registered) throws Exception {
        MemberTier tier = new MemberTier();
        ItemOption option = new ItemOption();
        // These three values make the SKU code goods id + label + value: "6707212009" + "10" + "M"
        // gives 670721200910M.
        option.id = "6707212009";
        option.value = "M";
        option.label = "10";
        tier.items.add(option);
        // The shop codes go out joined by commas as store=0101,0102, and level goes out as
        // rank=30.
        tier.tags.add("0101");
        tier.tags.add("0102");
        tier.level = "30";
        // The registered callback gets the result only when passed is null; otherwise passed
        // receives it and registered stays empty.
        repo.registerCallback(key, registered);
        repo.goodsRequester.loadGoodsSkuList(queue, key, tier, passed);
        return (passed != null ? passed : registered).await();
    }

    @Test
    public void detailSendsGoodsRankPointRateAndMemberAndCachesTheDetail() throws Exception {
        // With a member stored, its referral code C777 is added to the query as customer2.
        StoreHolder.instance = new StoreHolder();
        StoreHolder.instance.store = new MemberInfo();
        StoreHolder.instance.store.referralCode = "C777";
        server.json(DETAIL, "[{\"count\":\"1\",\"list\":[{\"goods\":\"6707212009\",\"goods_name\":\"Blouson\"}]}]\r\n");

        // The reply is a one-element array whose list holds the detail. The parsed detail is also
        // cached under the goods code.
        GoodsDetail detail = (GoodsDetail) detail("6707212009").value;

        assertEquals("Blouson", detail.info.goodsName);
        assertSame(detail, repo.getProductDetail("6707212009"));
        assertEquals("goods=6707212009&rank=30&pointrate=5&customer2=C777",
                server.shopQuery("app_goodsdetail.aspx").getEncodedQuery());
    }

    @Test
    public void detailFailuresCacheAnEmptyDetailAndReachOnError() throws Exception {
        // Each pass of the loop takes the next queued failure reply.
        server.failures(DETAIL, FAILURES);
        for (String reply : FAILURES) {
            // Cleared so the lookup below sees only the entry cached by this failure: an empty
            // detail whose info is null.
            repo.goodsDetails.clear();
            assertTrue(reply, detail("G1").error);
            assertNull(repo.getProductDetail("G1").info);
        }
        // No member stored: no customer2.
        assertEquals("goods=G1&rank=30&pointrate=5", server.last(DETAIL).query);
    }

    @Test
    public void searchConditionBecomesTheListQuery() throws Exception {
        GoodsListRequest request = new GoodsListRequest();
        request.brands.add("denim");
        request.brands.add("jacket");
        GenreHashtag.GenreEntry tag = new GenreHashtag.GenreEntry();
        tag.genre = "H1";
        request.categories.add(tag);
        request.category = GoodsListRequest.CategoryType.WOMENS;
        request.genreCode = "1020";
        request.saleType = GoodsListRequest.SaleType.SALE;
        request.filter.add("Tops", "101", "T-shirts", "101010");
        request.filter.add("Pants", "102", "すべてを見る", "102010");
        request.sortOrder = GoodsListRequest.SortOrder.PRICE_CHEAP;
        // The two filter entries give genre=101010,102. The first sends its child code; the one
        // labelled すべてを見る sends its parent code 102.
        request.stockStatus = GoodsListRequest.StockStatus.EXIST;
        request.isNew = request.isSale = request.isRecommend = request.isPriceCut = true;
        request.isFitting = request.isStock = request.isOnlyAvailable = true;
        request.request.colors.put("10", "White");
        request.request.colors.put("20", "Black");
        request.selectedBrands.add("S");
        request.selectedBrands.add("L");
        request.selectedGenres.add("wide");
        // offset goes out as price_min=1000. price_max is 350000 although this request does not
        // set it.
        request.offset = 1000;
        request.pageNo = 2;
        request.pageSize = 30;
        request.loadingMode = CommonUtils.MemberRank.GOLD;
        request.listMode = true;
        server.json(LIST, "{\"status\":\"true\",\"count\":\"120\",\"list\":[{\"goods\":\"6707212009\"}]}");

        // The result is cached under the key, so the same object is returned by getServiceInfo.
        SearchResponse result = (SearchResponse) list("goods_list_search", request).value;

        assertEquals("6707212009", result.lists.get(0).goods);
        assertSame(result, repo.getServiceInfo("goods_list_search"));
        Uri url = server.shopQuery("app_goodslist.aspx");
        String[][] expected = {{"keyword", "denim jacket"}, {"hashtag-group", "H1"}, {"category_type", "1020"},
                {"category", "1020"}, {"s_fg", "1"}, {"genre", "101010,102"}, {"sort", "sp-seq"}, {"stock", "2"},
                {"release_fg", "1"}, {"n_reserve_fg", "1"}, {"reserve_fg", "1"}, {"restock_fg", "1"},
                {"limit_fg", "1"}, {"limit_qty", "1"}, {"backorder_fg", "1"}, {"color", "10,20"}, {"size", "S,L"},
                {"extra", "wide"}, {"price_min", "1000"}, {"price_max", "350000"}, {"p", "2"}, {"ps", "30"},
                {"rank", "30"}, {"coordinate_fg", "1"}};
        // Each parameter is read by name, so order is not checked and extra parameters would not
        // fail the test.
        for (String[] pair : expected) {
            assertEquals(pair[0], pair[1], url.getQueryParameter(pair[0]));
        }
    }

    @Test
    public void listFailuresCacheAnEmptyResultAndReachOnError() throws Exception {
        // Each failure still caches a result for the key, with an empty list.
        server.failures(LIST, FAILURES);
        // The home screen's new arrivals: only the fields it sets go out.
        GoodsListRequest request = new GoodsListRequest();
        request.sortOrder = GoodsListRequest.SortOrder.NEW_ARRIVAL;
        request.category = GoodsListRequest.CategoryType.MENS;
        request.pageSize = 6;
        for (String reply : FAILURES) {
            assertTrue(reply, list("home_men_new_arrival", request).error);
            assertTrue(repo.getServiceInfo("home_men_new_arrival").lists.isEmpty());
        }
        // Only the fields set here go out, plus p=1. MENS gives category_type=1010, and
        // coordinate_fg is 0 because listMode is left unset.
        assertEquals("category_type=1010&sort=new_arrival&p=1&ps=6&coordinate_fg=0", server.last(LIST).query);
    }

    @Test
    public void skuListSendsStoresRankAndSkuCodesToThePassedCallback() throws Exception {
        server.json(SKU, "{\"status\":\"true\",\"count\":\"1\",\"list\":[{\"goods\":\"6707212009\","
                + "\"store_stock_list\":[{\"store\":\"0101\",\"qty\":\"2\"}]}]}");
        Outcome registered = new Outcome();

        // A non-null callback is passed, so the result goes to it and the registered one must get
        // nothing.
        Outcome passed = skuList("goods_sku_list_favorite_insert", new Outcome(), registered);

        StoreStockResponse result = (StoreStockResponse) passed.value;
        // Store stock is keyed by store code, so "0101" finds the line with qty 2.
        assertEquals("2", result.storeStockLists.get(0).storeStockMap.get("0101").qty);
        assertSame(result, repo.getItemSummary("goods_sku_list_favorite_insert"));
        assertNull(registered.value);
        Uri url = server.shopQuery("app_goodsskulist.aspx");
        assertEquals("0101,0102", url.getQueryParameter("store"));
        assertEquals("30", url.getQueryParameter("rank"));
        assertEquals("670721200910M", url.getQueryParameter("goods_sku_cd"));
    }

    @Test
    public void skuListWithoutCallbackReachesTheRegisteredOneAndFailuresCacheNothing() throws Exception {
        server.json(SKU, "{\"status\":\"true\",\"count\":\"0\",\"list\":[]}");
        // With no callback passed, the registered one receives the result, which is also the
        // object cached for the key.
        Outcome registered = skuList("goods_sku_list_favorite_all", null, new Outcome());
        assertSame(registered.value, repo.getItemSummary("goods_sku_list_favorite_all"));

        LocalHttps.start();
        server.failures(SKU, FAILURES);
        for (String reply : FAILURES) {
            // Unlike detail and list failures, a failed SKU list caches nothing for the key.
            assertTrue(reply, skuList("goods_sku_list_favorite_my_shop", null, new Outcome()).error);
            assertNull(repo.getItemSummary("goods_sku_list_favorite_my_shop"));
        }
    }
}
