/*
 * Tests of the staff and coordinate screens. Each test drives the app with device steps and checks
 * the fragment on top of the main screen's current tab, the texts of views, and the query of the
 * last call the local server got for a path. staffList launches without an account, picks WOMEN,
 * scrolls Home's first list down to its staff section and opens the full staff list. Other tests
 * log in first and check what the server has kept in crm.json or favorites.json after the app's
 * calls.
 */
package jp.co.rentenor.crewmembersapp.activity.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.storage.AppPreferences;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.StaffDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coordinates and staff as the start command reaches them: the staff search from Home's staff
 * section (filters, paging), a staff member's profile and coordinates, a coordinate's details
 * (hashtag, Instagram), and a stylist chosen from a staff profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateJobTest extends JobTestBase {

    /**
     * Casts the top activity, so it holds only while the main screen is on top.
     */
    private Fragment shown() {
        return ((RenteNorActivity) device.top()).currentNanoFragment();
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Walks every call and overwrites query on each match, so the last match wins; it stays null
     * if no path ended with the one given.
     */
    private String lastQuery(String path) {
        String query = null;
        for (LocalServer.Call call : server.received) {
            query = call.path.endsWith(path) ? call.query : query;
        }
        return query;
    }

    private CoordinateStaffListFragment staffList() throws Exception {
        device.launch();
        device.pass(3500);
        // Start, then WOMEN and register_member, leaves the genre step for Home with WOMEN chosen.
        steps("tap V_Start_Button", "tap women_button", "tap register_member", "wait 1");
        // Five swipes of -400 scroll Home's first list far enough that the staff section's
        // staff_more can be found.
        for (int i = 0; i < 5; i++) {
            steps("swipe home_first_list -400");
        }
        steps("tap staff_more", "wait 1");
        // The cast fails if staff_more opened some other screen.
        return (CoordinateStaffListFragment) shown();
    }

    @Test
    public void staffAreFoundByFilterAndPageAndTheirCoordinateOpensWithItsHashtagAndInstagram() throws Exception {
        CoordinateStaffListFragment list = staffList();
        // The first page holds ten staff; a long swipe to the end loads the next page, which
        // brings the count to twelve.
        assertEquals(10, list.adapter.items.size());
        steps("swipe recyclerView -3000", "wait 1");
        assertEquals(12, list.adapter.items.size());

        steps("tap genderTab", "tap MEN", "tap genderDoneButton", "wait 1");
        // Choosing MEN in the gender filter goes to the server as gender=1.
        assertTrue(lastQuery("app_stafflist.aspx").contains("gender=1"));
        assertEquals("Ken Mori", list.adapter.items.get(0).staffName);
        assertEquals("4 matches", text("caseCountLabel"));

        steps("tap crewDetailBottom", "wait 1");
        assertTrue(shown() instanceof StaffDetailsFragment);
        assertEquals("Ken Mori", text("staff_name_txt"));
        steps("tap instagram_layout");
        // device.outside collects the intents the app sends out of itself; the Instagram tap is
        // the first of them.
        assertEquals("https://www.instagram.com/ken.denim", device.outside.get(0).getDataString());

        steps("tap item_price_txt", "wait 1");
        // item_price_txt on the staff profile opens the coordinate c0004.
        assertTrue(shown() instanceof CoordinateDetailsFragment);
        assertTrue(lastQuery("app_coordinatedetail.aspx").contains("coordinate=c0004"));
        steps("tap denim", "wait 1");
        assertTrue(shown() instanceof SearchResultFragment);
        // Tapping the hashtag searches goods by its hashtag group, h03.
        assertTrue(lastQuery("app_goodslist.aspx").contains("hashtag-group=h03"));
    }

    @Test
    public void aStaffProfileBooksOnTheWebAndSetsTheMembersStylist() throws Exception {
        // The genre is stored before logIn, so after login the steps go straight to Home's list
        // with no genre step.
        AppPreferences.setSelectGenre(device.app, CommonUtils.Gender.WOMEN);
        logIn("100000001", "crew-pass1");
        for (int i = 0; i < 5; i++) {
            steps("swipe home_first_list -400");
        }
        steps("tap staff_more", "wait 1", "tap crewDetailBottom", "wait 1", "tap reserve_btn", "wait 2");
        // Reserving opens the fitting cart page with only the staff id as its query.
        assertEquals("staff=200000001", lastQuery("/jp/fitting_cart/cart.aspx"));

        steps("back", "tap navi_tab_my_page", "wait 1", "tap reload", "tap Kanto", "tap detailed_text_view", "wait 1",
                "tap staff_details_footer", "wait 2");
        // The first member in crm.json now carries the staff id as its stylist login id.
        assertEquals("200000001", server.data("crm.json").getJSONArray("members").getJSONObject(0)
                .getString("c_stylistAdmMemberLoginId"));
    }

    @Test
    public void aCoordinatesGoodsAreSavedAndPutInTheFittingCartAndTheCart() throws Exception {
        logIn("100000002", "crew-pass2");
        steps("tap register_member", "wait 2", "link https://shop.example/app/?app_type=goods&goods=6701000001", "wait 4",
                "tap coach_mark_root", "tap coach_mark_root", "swipe product_detail_recycler_view -1200",
                "swipe product_detail_recycler_view -1200", "tap 178cm", "wait 2", "swipe recycler_view -600");
        // the picker and back: the coordinate's page turns to where it was (its pager by the id it is read by)
        steps("tap favorite_toggle", "wait 3", "tap cart_select8", "wait 3");
        // After favorite_toggle, favorites.json holds exactly one saved goods for member
        // 100000002.
        assertTrue(shown() instanceof CoordinateDetailsFragment);
        assertEquals(1, server.data("favorites.json").getJSONObject("favorites").getJSONArray("100000002").length());
        // the tee may be tried on in a store (its fitting button), the jacket goes in the cart
        steps("tap fitting_button", "wait 2", "tap Try on in store", "wait 2");
        assertTrue(lastQuery("app_fittingcartin.aspx").contains("goods_sku_cd=6701000001"));
        steps("tap add_to_cart_button", "wait 2", "tap Add to cart", "wait 2");
        // The cart call carries the logged-in member as customer.
        assertTrue(lastQuery("app_cartin.aspx").contains("customer=100000002"));
    }

    @Test
    public void filtersMatchingNobodyShowNoneAndAnUnknownCoordinateItsRetryBar() throws Exception {
        CoordinateStaffListFragment list = staffList();
        steps("tap genderTab", "tap WOMEN", "tap genderDoneButton", "wait 1",
                "tap sizeTab", "tap 175cm〜", "tap sizeDoneButton", "wait 1");
        // A height of 175cm and over goes out as date_to=175; with WOMEN it matches nobody.
        assertTrue(lastQuery("app_stafflist.aspx").contains("date_to=175"));
        assertEquals("0 matches", text("caseCountLabel"));
        // The adapter's count is checked as well as the label, so the list is empty and not just
        // labelled that way.
        assertEquals(0, list.adapter.getItemCount());

        // Called directly with an id that has no coordinate on the server; after 1.5 seconds the
        // bottom_bar with the retry shows.
        list.showCoordinateDetails("c9999");
        device.pass(1500);
        assertEquals(View.VISIBLE, device.find("bottom_bar").getVisibility());
    }
}
