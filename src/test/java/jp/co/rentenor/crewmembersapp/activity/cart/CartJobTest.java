package jp.co.rentenor.crewmembersapp.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.data.CartSession;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.home.CartActivity;
import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;
import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cart: a product put in the cart and the fitting cart through CartActivity, with the
 * session cookie of the local server's cart page, the toolbar's badges and the code's dialogs; the
 * waitlist of a sold-out size.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobTest extends JobTestBase {

    private String dialogText() {
        return ((TextView) device.find("message")).getText().toString();
    }

    private String last(String page) {
        for (int i = server.received.size() - 1; i >= 0; i--) {
            LocalServer.Call call = server.received.get(i);
            if (call.path.endsWith(page)) {
                return call.method.equals("POST") ? call.body : call.query;
            }
        }
        throw new AssertionError("no call of " + page);
    }

    /** Logged in (100000001) on a product, its coach mark closed. */
    private void onProduct(String goods) throws Exception {
        logIn("100000001", "crew-pass1");
        steps("tap register_member", "wait 2", "link https://shop.example/app/?app_type=goods&goods=" + goods, "wait 4",
                "tap coach_mark_root", "tap coach_mark_root");
    }

    @Test
    public void aProductGoesInTheCartAndTheFittingCartWithTheCookiesSession() throws Exception {
        onProduct("6701000001");
        CartSession session = CartSession.getInstance();
        assertTrue(session.cartSession.startsWith("S"));
        RenteNorActivity main = (RenteNorActivity) device.top();
        assertEquals(View.GONE, main.toolbar.productDetailsBadge.getVisibility());

        steps("tap btn_cart", "wait 1", "tap Add to cart", "wait 2");
        String query = last("app_cartin.aspx");
        assertTrue(query, query.contains("session=" + session.cartSession) && query.contains("customer=100000001")
                && query.contains("goods_sku_cd=67010000010102"));
        assertEquals(View.VISIBLE, main.toolbar.productDetailsBadge.getVisibility());

        steps("tap btn_go_pick_up", "wait 1", "tap Try on in store", "wait 2");
        assertEquals(View.VISIBLE, main.toolbar.productDetailsFittingBadge.getVisibility());

        assertTrue(last("app_fittingcartin.aspx").contains("goods_sku_cd=67010000010102"));
    }

    @Test
    public void theToolbarsCartListsTheGoodsAndItsPurchaseOpensTheCartPage() throws Exception {
        onProduct("6701000001");
        steps("tap btn_cart", "wait 1", "tap Add to cart", "wait 2", "back", "wait 1", "tap toolbar_cart_button", "wait 2");
        assertTrue(device.find("Cotton crew-neck tee").isShown());
        steps("tap Purchase", "wait 2");
        RenteNorActivity main = (RenteNorActivity) device.top();
        assertEquals(GlobalNavi.Tab.CART, main.currentTab());
        CartWebViewFragment cart = (CartWebViewFragment) main.currentNanoFragment();
        assertEquals(CartWebViewFragment.ProgressState.purchase, cart.progressState);
        // the crew sign-in form, filled and sent by the code's script, comes before the cart page
        assertTrue(last("/app/sessions/sign_in").contains("login_form_login_id=100000001"));
        assertTrue(cart.loginCompleted);
        // the page's file input: after the camera permission the app's chooser answers it with the picture
        steps("tap Attach a picture", "wait 1", "permission allow", "wait 1", "pick stubs/data/photos/portrait.jpg", "wait 1");
        assertEquals(1, device.files.size());
        steps("tap Close this page", "wait 1");
        assertNotEquals(GlobalNavi.Tab.CART, main.currentTab());
        // the cart page cannot load with the server down: the code's retry dialog, whose OK goes back
        steps("tap toolbar_cart_button", "wait 2", "server down", "tap Purchase", "wait 2");
        assertEquals("Could not load the cart. Please try again.", ((TextView) device.find("dialogMsgTxt")).getText().toString());
        steps("tap button1", "wait 1");
        assertNotEquals(GlobalNavi.Tab.CART, main.currentTab());
    }

    @Test
    public void theListsChangeAQuantityAndTakeGoodsOutOfTheFittingCart() throws Exception {
        onProduct("6701000001");
        steps("tap btn_cart", "wait 1", "tap Add to cart", "wait 2", "tap btn_go_pick_up", "wait 1", "tap Try on in store", "wait 2",
                "back", "wait 1", "tap toolbar_cart_button", "wait 2", "choose quantity_spinner 2", "wait 2");
        assertTrue(last("app_cartin.aspx").endsWith("cnt=1"));
        assertEquals("2", ((TextView) device.find("count_in_cart")).getText().toString());
        // a third White M is more than the two online
        steps("choose quantity_spinner 3", "wait 2");
        assertEquals("This item is out of stock. (500)", dialogText());

        steps("tap button1", "back", "tap toolbar_fitting_button", "wait 2", "tap item_button", "wait 2");
        assertTrue(last("app_fittingcartout.aspx").contains("goods_sku_cd=67010000010102"));
        assertTrue(device.find("Your cart is empty").isShown());
        steps("back");
    }

    @Test
    public void theServersCodesShowTheirDialogs() throws Exception {
        onProduct("6701000001");
        // White M: two online, so the third piece is out of stock (500)
        for (int i = 0; i < 3; i++) {
            steps("tap btn_cart", "wait 1", "tap Add to cart", "wait 2");
        }
        assertTrue(device.top() instanceof CartActivity);
        assertEquals("This item is out of stock. (500)", dialogText());
        // Black L is not online: the restock notice is kept, and asking again gives the code's dialog
        steps("tap button1", "tap Notify me when restocked", "wait 2");
        assertTrue(last("app_backorder.aspx").contains("goods=6701000001&size=03&color=09"));
        assertTrue(device.top() instanceof RenteNorActivity);
        steps("tap btn_cart", "wait 1", "tap Notify me when restocked", "wait 2");
        assertTrue(device.top() instanceof CartActivity);
        assertTrue(device.dialog() != null);
    }

    @Test
    public void aFourthPieceIsOverTheLimitAndASessionTheServerForgotIsRecovered() throws Exception {
        onProduct("6701000003");
        // Beige M: four online, but no more than three pieces of one goods (501)
        for (int i = 0; i < 4; i++) {
            steps("tap btn_cart", "wait 1", "tap Add to cart", "wait 2");
        }
        assertEquals("This item has reached its purchase limit. (501)", dialogText());
        // a server that went down has forgotten the session (502): OK opens a new one from the cart page
        String forgotten = CartSession.getInstance().cartSession;
        steps("tap button1", "server down", "server up", "tap Add to cart", "wait 2");
        assertEquals("This item can no longer be added to the cart. (502)", dialogText());
        steps("tap button1", "wait 3");
        assertTrue(device.top() instanceof RenteNorActivity);
        assertNotEquals(forgotten, CartSession.getInstance().cartSession);
        steps("tap btn_cart", "wait 1", "tap Add to cart", "wait 2");
        assertTrue(device.top() instanceof RenteNorActivity);
        assertTrue(last("app_cartin.aspx").contains("session=" + CartSession.getInstance().cartSession));
        // with a new session the checkout signs in to the shop too (cartlogin.aspx, the code's form fill)
        steps("tap toolbar_cart_button", "wait 2", "tap Purchase", "wait 4");
        assertTrue(last("/store/sign_in").contains("sign-in-id=100000001"));
        assertEquals(0, ((CartWebViewFragment) ((RenteNorActivity) device.top()).currentNanoFragment()).loginStep);
    }

    @Test
    public void aSoldOutSizeJoinsTheWaitlistAfterTheCrewSignIn() throws Exception {
        onProduct("6701000004");
        steps("tap btn_cart", "wait 1", "tap Join the waitlist", "wait 2");
        RenteNorActivity main = (RenteNorActivity) device.top();
        assertTrue(main.currentNanoFragment() instanceof WebViewFragment);
        // the crew sign-in sends the brand app's web view to the brand's form, which the code fills
        assertTrue(last("/app/sessions/sign_in").contains("login_form_login_id=100000001"));
        assertTrue(last("wait_cancel.aspx").contains("goods_sku_cd=67010000040902"));
        // the page lists the kept entry; its goods link opens the product
        steps("tap Wool blend blouson", "wait 2");
        assertTrue(main.currentNanoFragment() instanceof ProductDetailsFragment);
        assertTrue(last("app_goodsdetail.aspx").contains("goods=6701000004"));
        // without a cart session the code's dialog shows
        CartSession.getInstance().cartSession = null;
        steps("tap btn_cart", "wait 1", "tap Join the waitlist");
        assertEquals("Could not join the waitlist. Please try again later.", dialogText());
    }
}
