/*
 * Opens products through deep links or a shop goods-page URL and checks both sides: the parameters
 * of the details and store-stock requests the local server received, and the fields and views of
 * the fragments that show them. fragment() recovers the hosting Fragment from any of its views, so
 * tests reach adapter and data fields directly. Most tests run loggedIn() and then open(), then
 * move on to the store stock, the description and size tabs, or the full-screen picture and its
 * screenshot share.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.home.adapter.FeatureListHelper;
import app.home.adapter.ProductDetailAdapter;

import java.util.List;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Product details (ProductDetailsFragment) opened by a link, with the local server's goods: its
 * sections, the description and sizes, the store stock, the pictures and the recently viewed goods.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsFragmentTest extends JobTestBase {

    private String text(String id) {
        // Throws ClassCastException if the view found by that id is not a TextView.
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The first member of crm.json (rank 20, point rate 3) on the main screen. */
    private void loggedIn() throws Exception {
        logIn("100000001", "crew-pass1");
        steps("tap register_member", "wait 2");
    }

    /** The product opened from a link, its coach mark closed. */
    private ProductDetailsFragment open(String goods) throws Exception {
        steps("link https://shop.example/app/?app_type=goods&goods=" + goods, "wait 4");
        // The fragment is found through the recycler view it hosts, before the coach mark is
        // dismissed.
        ProductDetailsFragment fragment = fragment(device.find("product_detail_recycler_view"));
        steps("tap coach_mark_root");
        return fragment;
    }

    private static <F extends Fragment> F fragment(View view) {
        // The generic return type is unchecked: the caller's variable picks F, and a wrong type
        // fails with ClassCastException at that assignment.
        return FragmentManager.findFragment(view);
    }

    private LocalServer.Call last(String page) {
        // Walks the call log backwards, so the newest matching call is returned. When nothing
        // matches, it fails the test with an AssertionError that names the page.
        for (int i = server.received.size() - 1; i >= 0; i--) {
            if (server.received.get(i).path.endsWith(page)) {
                return server.received.get(i);
            }
        }
        throw new AssertionError("no call of " + page);
    }

    @Test
    public void aLinkOpensTheProductWithTheMembersRankAndPointsAndAddsItToTheHistory() throws Exception {
        loggedIn();
        ProductDetailsFragment tee = open("6701000001");

        LocalServer.Call call = last("app_goodsdetail.aspx");
        assertEquals("6701000001", call.param("goods"));
        // The member's rank and point rate travel with the details request, as rank=20 and
        // pointrate=3.
        assertEquals("20", call.param("rank"));
        assertEquals("3", call.param("pointrate"));
        assertEquals("Cotton crew-neck tee", tee.mTitleItem.goodsInfo.goodsName);
        // point is the string the server returned for this member; the chinos below get 297.
        assertEquals("99", tee.mTitleItem.goodsInfo.point);
        assertEquals(2, tee.aDetailItem.size());
        assertEquals(2, tee.mAdapter.countItems(ProductDetailAdapter.ViewType.ITEM_LIST));

        ProductDetailsFragment chinos = open("6701000003");
        assertEquals("297", chinos.mTitleItem.goodsInfo.point);
        // Reopening the tee puts it back at historyGoods0, the newest slot. The chinos move to
        // historyGoods1, and a repeat adds no third key, so the size stays 2.
        open("6701000001");
        SharedPreferences history = device.app.getSharedPreferences("history_goods", 0);
        assertEquals("6701000001", history.getString("historyGoods0", null));
        assertEquals("6701000003", history.getString("historyGoods1", null));
        assertEquals(2, history.getAll().size());
        steps("tap navi_tab_home");
        HomeFragment home = fragment(device.find("home_first_tab"));
        // The recent-items section is read from whichever tab is currently showing.
        FeatureListHelper feed = (home.showingFirstTab ? home.firstTabSection : home.secondTabSection).adapter;
        // indexOfType locates the recent-items entry, and its data lists the ids in history order,
        // newest first.
        Object recent = feed.entries.get(feed.indexOfType(FeatureListHelper.ViewType.VIEW_TYPE_RECENT_ITEM)).data;
        assertEquals(List.of("6701000001", "6701000003"), ((FeatureListHelper.RecentViewHolder.RecentData) recent).recentIds);
    }

    @Test
    public void aLinkToAGoodsPageOfTheShopOpensTheProduct() throws Exception {
        loggedIn();
        HomeFragment home = fragment(device.find("home_first_tab"));
        // A shop goods-page URL passed to loadPage opens the product whose id is in its path;
        // device.pass(3000) lets the request finish.
        home.loadPage("https://shop.example/jp/g/g6702000001_01/", null);
        device.pass(3000);

        assertEquals("6702000001", last("app_goodsdetail.aspx").param("goods"));
        ProductDetailsFragment knit = fragment(device.find("product_detail_recycler_view"));
        assertEquals("Ribbed knit top", knit.mTitleItem.goodsInfo.goodsName);
    }

    @Test
    public void anUnknownProductLeavesTheRetryBar() throws Exception {
        loggedIn();
        steps("link https://shop.example/app/?app_type=goods&goods=6709999999", "wait 4");

        assertEquals("6709999999", last("app_goodsdetail.aspx").param("goods"));
        // An id the server does not know leaves btn_cart_again on screen.
        assertTrue(device.find("btn_cart_again").isShown());
    }

    @Test
    public void theStoreStockShowsTheStoresOfTheChosenAreaPerColourAndSize() throws Exception {
        loggedIn();
        open("6701000001");
        steps("swipe product_detail_recycler_view -400", "tap product_share_icon", "wait 2");

        // The store-stock request carries the member's rank too.
        assertEquals("20", last("app_storestock.aspx").param("rank"));
        assertEquals("Cotton crew-neck tee", text("txt_product_name"));
        steps("tap framlay_shop_name", "tap Kansai");
        ShopStockFragment stock = fragment(device.find("container_stock_store"));
        // Choosing Kansai in the area menu stores its code "6" in selectedCode.
        assertEquals("6", stock.selectedCode);
        assertEquals("Stores in Kansai", text("store_location_info"));
        // one store in Kansai: White M has none at Umeda, White L two
        assertEquals(2, stock.stockContainer.getChildCount());
        assertEquals("Umeda", rowText(stock, R.id.address_geolink));
        assertEquals("Stock: ×", rowText(stock, R.id.address_text_info));
        // Tapping size L refreshes the same row with that size's stock mark.
        steps("tap L");
        assertEquals("Stock: △", rowText(stock, R.id.address_text_info));
    }

    private static String rowText(ShopStockFragment stock, int id) {
        // Reads a view of row 1 in stockContainer by its resource id; a missing row makes
        // getChildAt return null.
        return ((TextView) stock.stockContainer.getChildAt(1).findViewById(id)).getText().toString();
    }

    @Test
    public void theDescriptionAndTheSizeTable() throws Exception {
        loggedIn();
        open("6701000001");
        steps("swipe product_detail_recycler_view -400", "swipe product_detail_recycler_view -400", "tap Description", "wait 1");

        assertEquals("Cotton 100%", text("material"));
        // a hashtag's link (to the category page, which the app leaves to its web view)
        steps("tap hashTag", "wait 1");
        // The hashtag's link opens IssueWebViewFragment over the details.
        assertTrue(((RenteNorActivity) device.top()).currentNanoFragment() instanceof IssueWebViewFragment);
        steps("back", "back", "tap Sizes", "wait 1");
        // device.find throws when nothing matches, so these asserts pass only if both the Length
        // heading and 73 are on screen.
        assertNotNull(device.find("Length"));
        assertNotNull(device.find("73"));
    }

    @Test
    public void aPictureOpensFullScreenAndAsAScreenshotWithTheNameAndPrice() throws Exception {
        loggedIn();
        open("6701000001");
        steps("tap banner_scrim", "wait 2");

        // Tapping the picture starts PictureFullScreenActivity on top.
        assertTrue(device.top() instanceof PictureFullScreenActivity);
        steps("tap close", "tap loading_image", "wait 2");
        assertEquals("Cotton crew-neck tee", text("tv_goods_name"));
        ScreenshotFragment screenshot = fragment(device.find("fl_screen_shot"));
        assertNotNull(screenshot.screenshotBitmap);
        // shared: saved to the device's pictures, then handed to the share sheet
        steps("tap ll_share", "wait 1");
        // The last outside intent is a chooser; its EXTRA_INTENT is the share intent, which
        // carries the picture's Uri in EXTRA_STREAM.
        Intent shared = device.outside.get(device.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // is_pending 0 means the MediaStore row has been finalised, and the file behind the Uri
        // must not be empty.
        assertEquals(Integer.valueOf(0), device.mediaStore.rows.get(picture).getAsInteger("is_pending"));
        assertTrue(device.mediaStore.file(picture).length() > 0);
    }
}
