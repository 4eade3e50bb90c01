/*
 * Runs the shop API requesters held by ContentRepository the way their screens subscribe to them.
 * Each helper sets the repository as the requester's listener and builds the request with
 * Observable.create on an io thread. The results go to the requester's next and error handlers on
 * the main thread, and the test awaits the Outcome. The success tests check the parsed reply, the
 * query parameters read back with server.shopQuery, and any state cached in the repository.
 * assertFailures runs each helper against three bad replies, and the failure tests check that each
 * one reaches the error path.
 */
package app.store.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.coordinate.model.CartItem;
import app.coordinate.model.CartItemRequest;
import app.coordinate.model.CouponList;
import app.coordinate.model.SkuRequest;
import app.coordinate.model.StaffCoordinates;
import app.coordinate.model.StatusListResponse;
import app.coordinate.model.StatusResult;
import app.data.CartSession;
import app.data.ContentRepository;
import app.data.DelegatingCallbackItem;
import app.data.DelegatingCallbackItemAlt;
import app.data.DelegatingCallbackStatusResult;
import app.data.KeyedListener;
import app.data.ListenerMap;
import app.net.LocalHttpsTestBase;
import app.net.Outcome;
import app.stock.GoodsStockInfo;

import com.android.volley.RequestQueue;

import i.a.a.a.g.model.value.StringPair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shop API requesters the screens subscribe to directly, each run the way its screen does it:
 * back order and fitting cart in (CartSelectHandler2), fitting cart out (CartAddClickListener),
 * coupons (RenteNorActivity.loadMembersCard), store stock (ShopStockFragment) and stylist
 * details (StaffDetailsFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopApiRequestsTest extends LocalHttpsTestBase {

    private static final String API = "/services/api/";

    /**
     * One Volley queue handles every request of the test.
     */
    private final RequestQueue queue = newQueue();
    private ContentRepository repo;

    @Before
    public void setUp() throws Exception {
        // Drops both singletons so each test gets a fresh repository, with empty caches and new
        // requesters.
        ContentRepository.instance = null;
        ListenerMap.instance = null;
        repo = ContentRepository.getInstance();
    }

    /** A server error, an empty object and a broken body each reach the error handler. */
    private void assertFailures(String page, Callable<Outcome> call) throws Exception {
        // Replies in order: a 500 whose body looks like a success, an empty object, and malformed
        // JSON. Each of the three calls must report an error, so status, shape and parsing
        // failures are all covered.
        server.reply(API + page, 500, "application/json", "{\"code\":\"200\"}");
        server.json(API + page, "{}");
        server.json(API + page, "[{\"code\":]");
        for (int i = 0; i < 3; i++) {
            assertTrue("reply " + i, call.call().error);
        }
    }

    private Outcome backOrder() throws Exception {
        CartItem cartItem = new CartItem();
        cartItem.customer = "M100";
        cartItem.goodsId = "G1";
        cartItem.sizeCode = "S02";
        cartItem.colorCode = "C10";
        Outcome outcome = new Outcome();
        // Wraps the cart session and the Outcome; the requester hands this callback the result or
        // the error.
        ContentRepository.ResultCallback2 callback = new DelegatingCallbackStatusResult(CartSession.getInstance(), outcome);
        CartRequester requester = repo.cartRequester;
        requester.listener = repo;
        // The same observer shape repeats below: requester callbacks for next and error bound to
        // the callback, and static completion and subscribe handlers.
        Observable.create(e -> requester.requestCartBackOrder(cartItem, queue, e))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> requester.onBackOrderNext(callback, e), e -> requester.onBackOrderError(callback, e),
                        CartRequester::onBackOrderCompleted, CartRequester::onBackOrderSubscribe);
        return outcome.await();
    }

    @Test
    public void backOrderSendsTheSkuAndDeliversTheCode() throws Exception {
        // The reply is an array with a trailing CRLF; the code of its first element, 501, is what
        // reaches the callback.
        server.json(API + "app_backorder.aspx", "[{\"status\":\"1\",\"code\":\"501\"}]\r\n");

        assertEquals("501", ((StatusResult) backOrder().value).code);

        Uri url = server.shopQuery("app_backorder.aspx");
        // Each CartItem field becomes one query parameter: customer, goods, size and color.
        assertEquals("M100", url.getQueryParameter("customer"));
        assertEquals("G1", url.getQueryParameter("goods"));
        assertEquals("S02", url.getQueryParameter("size"));
        assertEquals("C10", url.getQueryParameter("color"));
    }

    @Test
    public void backOrderFailuresReachOnError() throws Exception {
        assertFailures("app_backorder.aspx", this::backOrder);
    }

    private Outcome fittingCartIn() throws Exception {
        CartItemRequest item = new CartItemRequest();
        item.session = "S-1";
        item.skuCode = "SKU1";
        item.goodsId = "G1";
        item.sizeCode = "S02";
        item.colorCode = "C10";
        item.count = 1;
        Outcome outcome = new Outcome();
        ContentRepository.ResultCallback2 callback = new DelegatingCallbackItem(CartSession.getInstance(), outcome);
        FittingCartApi api = repo.fittingCartApi;
        api.listener = repo;
        Observable.create(s -> api.requestFittingCartIn(item, queue, s))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> api.onNextFittingCartIn(callback, s), s -> api.onErrorFittingCartIn(callback, s),
                        FittingCartApi::onCompletedFittingCartIn, FittingCartApi::onSubscribeFittingCartIn);
        return outcome.await();
    }

    @Test
    public void fittingCartInSendsTheSkuAndDeliversTheFittingCart() throws Exception {
        // Unlike the back order, this reply is a single object rather than an array, and its list
        // becomes the StatusListResponse items.
        server.json(API + "app_fittingcartin.aspx",
                "{\"status\":\"1\",\"code\":\"200\",\"list\":[{\"goods\":\"G1\",\"goods_sku_cd\":\"SKU1\"}]}");

        StatusListResponse reply = (StatusListResponse) fittingCartIn().value;

        assertEquals("200", reply.code);
        assertEquals("SKU1", reply.items.get(0).goodsSkuCd);
        Uri url = server.shopQuery("app_fittingcartin.aspx");
        assertEquals("S-1", url.getQueryParameter("session"));
        assertEquals("SKU1", url.getQueryParameter("goods_sku_cd"));
        assertEquals("G1", url.getQueryParameter("goods"));
        assertEquals("S02", url.getQueryParameter("size"));
        assertEquals("C10", url.getQueryParameter("color"));
        // The int count is sent as the text "1" in cnt.
        assertEquals("1", url.getQueryParameter("cnt"));
    }

    @Test
    public void fittingCartInFailuresReachOnError() throws Exception {
        assertFailures("app_fittingcartin.aspx", this::fittingCartIn);
    }

    private Outcome fittingCartOut() throws Exception {
        SkuRequest request = new SkuRequest();
        request.session = "S-1";
        // The '=' in the key must survive encoding, and read back from the query as K=1.
        request.key = "K=1";
        request.goodsSkuCode = "SKU9";
        Outcome outcome = new Outcome();
        ContentRepository.ResultCallback2 result2 = new DelegatingCallbackItemAlt(CartSession.getInstance(), outcome);
        FittingCartApi api = repo.fittingCartApi;
        api.listener = repo;
        Observable.create(emitter -> api.request(request, queue, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> api.onResult(result2, value), error -> api.onError(result2, error),
                        FittingCartApi::onComplete, FittingCartApi::onSubscribe);
        return outcome.await();
    }

    @Test
    public void fittingCartOutSendsTheSkuAndDeliversTheRest() throws Exception {
        // The cart out reply is an array, and its list holds the items left in the fitting cart.
        server.json(API + "app_fittingcartout.aspx",
                "[{\"status\":\"1\",\"code\":\"200\",\"list\":[{\"goods_sku_cd\":\"SKU2\"}]}]");

        StatusListResponse reply = (StatusListResponse) fittingCartOut().value;

        assertEquals("SKU2", reply.items.get(0).goodsSkuCd);
        Uri url = server.shopQuery("app_fittingcartout.aspx");
        assertEquals("S-1", url.getQueryParameter("session"));
        assertEquals("K=1", url.getQueryParameter("key"));
        assertEquals("SKU9", url.getQueryParameter("goods_sku_cd"));
    }

    @Test
    public void fittingCartOutFailuresReachOnError() throws Exception {
        assertFailures("app_fittingcartout.aspx", this::fittingCartOut);
    }

    private Outcome coupons() throws Exception {
        Outcome couponCallback = new Outcome();
        CouponListRequest2 couponRequester = repo.couponRequester;
        couponRequester.listener = repo;
        // The token contains '+', '/' and '=', and the expiry contains spaces and slashes. All
        // three are compared after decoding, so the request must encode them in the query.
        Observable.create(emitter -> couponRequester.request("M100", "tok+/=", "2030/01/02 03:04:05", queue, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> couponRequester.deliverResult(couponCallback, result),
                        error -> couponRequester.deliverError(couponCallback, error),
                        CouponListRequest2::onComplete, CouponListRequest2::onSubscribe);
        return couponCallback.await();
    }

    @Test
    public void couponsOfTheMemberBecomeTheRepositoryList() throws Exception {
        server.json(API + "app_couponlist.aspx", "[{\"status\":\"1\",\"count\":\"2\",\"list\":["
                + "{\"coupon_event\":\"E1\",\"coupon_name\":\"10% off\"},{\"coupon_event\":\"E2\",\"coupon_code\":\"C2\"}]}]");

        CouponList list = (CouponList) coupons().value;

        // The parsed list is the very object the repository keeps as listApi, not a copy.
        assertSame(list, repo.listApi);
        assertEquals("10% off", list.findCoupon("E1").name);
        assertEquals("C2", list.coupons.get(1).code);
        Uri url = server.shopQuery("app_couponlist.aspx");
        assertEquals("M100", url.getQueryParameter("customer"));
        assertEquals("tok+/=", url.getQueryParameter("access_token"));
        assertEquals("2030/01/02 03:04:05", url.getQueryParameter("expires"));
    }

    @Test
    public void couponFailuresLeaveAnEmptyList() throws Exception {
        assertFailures("app_couponlist.aspx", () -> {
            // Nulled before each failing call, so the empty list seen afterwards must have been
            // set by the failure path.
            repo.listApi = null;
            Outcome outcome = coupons();
            assertTrue(repo.listApi.coupons.isEmpty());
            return outcome;
        });
    }

    private Outcome shopStock() throws Exception {
        Outcome callback = new Outcome();
        // The result for goods G1 goes to this callback, registered under that goods id before the
        // request.
        repo.shopStockCallbacks.put("G1", callback);
        StringPair sku = new StringPair();
        sku.first = "Shirt";
        // The second value of the pair is sent as rank; the first is a goods name that is not
        // checked in the query.
        sku.second = "30";
        ShopStockApi api = repo.shopStockApi;
        api.listener = repo;
        Observable.create(emitter -> api.requestShopStock(sku, "G1", queue, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> api.onShopStockLoaded("G1", result), error -> api.onShopStockFailed("G1", error),
                        ShopStockApi::onComplete, ShopStockApi::onSubscribe);
        return callback.await();
    }

    @Test
    public void storeStockIsCachedUnderTheGoods() throws Exception {
        server.json(API + "app_storestock.aspx", "{\"status\":\"1\",\"list\":[{\"goods\":\"G1\",\"goods_name\":\"Shirt\","
                + "\"area\":[{\"area\":\"01\",\"area_name\":\"Kanto\"}],\"goods_sku_list\":[{\"goods_sku_cd\":\"SKU1\"}]}]}");

        GoodsStockInfo info = (GoodsStockInfo) shopStock().value;

        // The parsed stock is cached under G1, and its area and SKU lists each hold the one entry
        // from the reply.
        assertSame(info, repo.storeInfos.get("G1"));
        assertEquals("Shirt", info.goodsName);
        assertEquals(1, info.areas.size());
        assertEquals(1, info.goodsSkuItems.size());
        Uri url = server.shopQuery("app_storestock.aspx");
        assertEquals("G1", url.getQueryParameter("goods"));
        assertEquals("30", url.getQueryParameter("rank"));
    }

    @Test
    public void storeStockFailuresCacheAnEmptyStock() throws Exception {
        assertFailures("app_storestock.aspx", () -> {
            // Cleared first, so an entry found afterwards must have been stored by the failure
            // path.
            repo.storeInfos.clear();
            Outcome outcome = shopStock();
            assertTrue(repo.storeInfos.get("G1").goodsSkuItems.isEmpty());
            return outcome;
        });
    }

    private Outcome staffDetails() throws Exception {
        Outcome requestListener = new Outcome();
        // The awaited Outcome is stored in ListenerMap under ST7, and the repository keeps a
        // KeyedListener for ST7 built from that map. The test passes only when the result travels
        // from that callback to this Outcome.
        ListenerMap.getInstance().listeners.put("ST7", requestListener);
        // Staff code ST7 and rank 10, sent as the staff and rank query parameters.
        RequestStaffDetails request = new RequestStaffDetails("ST7", "10");
        repo.staffDetailCallbacks.put("ST7", new KeyedListener(ListenerMap.getInstance(), "ST7"));
        StaffRequests staffRequests = repo.staffRequests;
        staffRequests.listener = repo;
        Observable.create(emitter -> staffRequests.requestStaffDetails(request, queue, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> staffRequests.onStaffDetailsLoaded("ST7", result),
                        error -> staffRequests.onStaffDetailsFailed("ST7", error),
                        StaffRequests::onStaffDetailsComplete, StaffRequests::onStaffDetailsSubscribe);
        return requestListener.await();
    }

    @Test
    public void stylistDetailsAreCachedAndDelivered() throws Exception {
        server.json(API + "app_staffdetail.aspx", "[{\"status\":\"1\",\"staff_detail\":[{\"staff_code\":\"ST7\","
                + "\"staff_name\":\"Ren\",\"coordinate_list\":[{\"coordinate\":\"CD1\"}]}]}]\r\n");

        StaffCoordinates details = (StaffCoordinates) staffDetails().value;

        // The details are cached under ST7 as the same object that was delivered; the reply's
        // trailing CRLF does not stop the parse.
        assertSame(details, repo.stylistDetails.get("ST7"));
        assertEquals("Ren", details.staffDetails.get(0).staffName);
        assertEquals("CD1", details.staffDetails.get(0).coordinates.get(0).coordinate);
        Uri url = server.shopQuery("app_staffdetail.aspx");
        assertEquals("ST7", url.getQueryParameter("staff"));
        assertEquals("10", url.getQueryParameter("rank"));
    }

    @Test
    public void stylistDetailFailuresCacheAnEmptyDetail() throws Exception {
        assertFailures("app_staffdetail.aspx", () -> {
            // Cleared first, so the empty detail found afterwards must come from the failure path.
            repo.stylistDetails.clear();
            Outcome outcome = staffDetails();
            assertTrue(repo.stylistDetails.get("ST7").staffDetails.isEmpty());
            return outcome;
        });
    }
}
