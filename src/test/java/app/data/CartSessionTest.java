/*
 * Runs CartSession's cart requests against the local HTTPS server of LocalHttpsTestBase, then
 * checks the query parameters sent and what reaches the Outcome. Each test starts from fresh
 * singletons, filled with a member card number, rank, session and key that the requests are
 * expected to carry. Replies are accepted either as a bare object or wrapped in a one-element
 * array. HTTP errors, wrong shapes and broken JSON all end in the Outcome's error flag. A reply
 * that arrives after the repository's listener is cleared is not delivered.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.coordinate.model.ListResponse;
import app.coordinate.model.StatusListResponse;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.net.Outcome;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Cart requests of CartSession (cart in: CartSelectHandler2 and the cart's quantity spinner; cart
 * list: SimpleCartFragment; fitting cart list: FittingCartFragment), with the member card and the
 * web cookie's session and key stored the way RenteNorActivity stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartSessionTest extends LocalHttpsTestBase {

    /**
     * Path prefix of every endpoint the server answers and inspects here.
     */
    private static final String API = "/services/api/";

    /**
     * Made once per test instance by newQueue from the base class; every request below goes
     * through it.
     */
    private final RequestQueue queue = newQueue();
    private CartSession cart;

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared so that no session values or listener from an earlier test
        // carry over; the late-reply test reaches the cart requester through ContentRepository.
        ContentRepository.instance = null;
        CartSession.instance = null;
        cart = CartSession.getInstance();
        // These four values are expected back as the customer, rank, session and key query
        // parameters.
        cart.membersCardNumber = "M100";
        cart.membersCardRank = "20";
        cart.cartSession = "S-1";
        cart.cartSessionKey = "K=1";
    }

    /**
     * Sends a cart-in for a fixed SKU, goods, size and colour with the given count, then blocks
     * until the Outcome completes.
     */
    private Outcome submit(int count) throws Exception {
        Outcome outcome = new Outcome();
        cart.submitCart(queue, "SKU1", "G1", "S02", "C10", count, outcome);
        return outcome.await();
    }

    /**
     * requestMembership is the call that fetches the fitting cart list, as the endpoint checked
     * below shows.
     */
    private Outcome fittingCartList() throws Exception {
        Outcome outcome = new Outcome();
        cart.requestMembership(queue, outcome);
        return outcome.await();
    }

    @Test
    public void submitCartSendsTheSkuAndDeliversTheCart() throws Exception {
        // The reply is a one-element array holding the cart object, followed by a CRLF that the
        // parser must tolerate.
        server.json(API + "app_cartin.aspx",
                "[{\"status\":\"1\",\"code\":\"200\",\"list\":[{\"goods_sku_cd\":\"SKU1\",\"cnt\":\"3\"}]}]\r\n");

        // A count of -1 is sent unchanged as cnt=-1, as the last assertion checks.
        ListResponse reply = (ListResponse) submit(-1).value;

        assertEquals("200", reply.code);
        assertEquals("SKU1", reply.items.get(0).goodsSkuCd);
        assertEquals("3", reply.items.get(0).cnt);
        // shopQuery gives the URL the app sent to this endpoint, so each query parameter can be
        // checked.
        Uri url = server.shopQuery("app_cartin.aspx");
        assertEquals("S-1", url.getQueryParameter("session"));
        assertEquals("K=1", url.getQueryParameter("key"));
        assertEquals("M100", url.getQueryParameter("customer"));
        assertEquals("SKU1", url.getQueryParameter("goods_sku_cd"));
        assertEquals("G1", url.getQueryParameter("goods"));
        assertEquals("S02", url.getQueryParameter("size"));
        assertEquals("C10", url.getQueryParameter("color"));
        assertEquals("-1", url.getQueryParameter("cnt"));
    }

    @Test
    public void submitCartFailuresReachOnError() throws Exception {
        // Three replies are queued for the same path: HTTP 500, an empty object not wrapped in an
        // array, and truncated JSON. Each of the three submits must set error.
        server.reply(API + "app_cartin.aspx", 500, "application/json", "{\"code\":\"200\"}");
        server.json(API + "app_cartin.aspx", "{}");
        server.json(API + "app_cartin.aspx", "[{\"code\":]");
        for (int i = 0; i < 3; i++) {
            assertTrue("reply " + i, submit(1).error);
        }
    }

    @Test
    public void lateReplyAfterLogoutIsDropped() throws Exception {
        server.json(API + "app_cartin.aspx", "{\"code\":\"200\"}");
        Outcome outcome = new Outcome();
        // The request is sent but not awaited, so the listener can be detached while the request
        // is still in flight.
        cart.submitCart(queue, "SKU1", "G1", "S02", "C10", 1, outcome);
        // RenteNorActivity.logout detaches the repository from the requesters
        ContentRepository.getInstance().cartRequester.listener = null;

        // Wait until the server has seen the request, then idle a further 500 ms so that a reply
        // would have been delivered by then.
        LocalHttps.idleUntil(() -> server.last(API + "app_cartin.aspx") != null);
        long end = System.currentTimeMillis() + 500;
        LocalHttps.idleUntil(() -> System.currentTimeMillis() > end);

        // done stays false because, with the listener cleared, the reply reaches nobody.
        assertFalse(outcome.done());
    }

    @Test
    public void cartSummarySendsTheRankAndDeliversTheCartList() throws Exception {
        // This endpoint answers with a bare object, not an array, and still parses.
        server.json(API + "app_cartlist.aspx", "{\"status\":\"1\",\"code\":\"200\",\"list\":[{\"goods\":\"G1\"},{\"goods\":\"G2\"}]}");
        Outcome outcome = new Outcome();

        cart.requestCartSummary(queue, outcome);
        outcome.await();

        assertEquals("G2", ((ListResponse) outcome.value).items.get(1).goods);
        Uri url = server.shopQuery("app_cartlist.aspx");
        assertEquals("S-1", url.getQueryParameter("session"));
        assertEquals("K=1", url.getQueryParameter("key"));
        assertEquals("M100", url.getQueryParameter("customer"));
        // rank comes from membersCardRank, set in setUp.
        assertEquals("20", url.getQueryParameter("rank"));
    }

    @Test
    public void fittingCartListSendsSessionKeyAndRank() throws Exception {
        server.json(API + "app_fittingcartlist.aspx", "[{\"status\":\"1\",\"code\":\"200\",\"list\":[{\"goods_sku_cd\":\"SKU7\"}]}]");

        StatusListResponse reply = (StatusListResponse) fittingCartList().value;

        assertEquals("SKU7", reply.items.get(0).goodsSkuCd);
        Uri url = server.shopQuery("app_fittingcartlist.aspx");
        assertEquals("S-1", url.getQueryParameter("session"));
        assertEquals("K=1", url.getQueryParameter("key"));
        assertEquals("20", url.getQueryParameter("rank"));
        // The fitting cart list sends session, key and rank but no customer number.
        assertNull(url.getQueryParameter("customer"));
    }

    @Test
    public void fittingCartListFailuresReachOnError() throws Exception {
        // A 503 with an HTML body, an empty array and cut-off JSON must each end in error.
        server.reply(API + "app_fittingcartlist.aspx", 503, "text/html", "");
        server.json(API + "app_fittingcartlist.aspx", "[]");
        server.json(API + "app_fittingcartlist.aspx", "{\"list\":");
        for (int i = 0; i < 3; i++) {
            assertTrue("reply " + i, fittingCartList().error);
        }
    }
}
