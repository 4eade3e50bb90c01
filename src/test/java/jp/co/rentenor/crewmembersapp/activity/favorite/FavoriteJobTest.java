/*
 * Drives the app through scripted steps (deep links, taps, swipes, waits) and then checks the
 * local server in two ways: the favourites it stores per member, and the api_ids of the calls it
 * received. Each test either logs in through loggedIn() or starts without an account. It then
 * saves or deletes through the product picker, the home feed or the Favourites tab. The server's
 * data is read again after every action, so each assertion sees the state left by the steps before
 * it.
 */
package jp.co.rentenor.crewmembersapp.activity.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import jp.co.rentenor.crewmembersapp.JobTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Favourites: a product saved from its details (ProductDetailsSaveActivity, FavoriteGoodsRequest
 * 1), the Favourites tab's lists with the stock per store (app_goodsskulist.aspx) and a delete
 * (NavigationHandler 701, FavoriteGoodsRequest 2), against the local server's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobTest extends JobTestBase {

    private static final String TEE = "Cotton crew-neck tee";
    private static final String SHIRT = "Oxford button-down shirt";

    /**
     * Every logged-in test starts here: the base class logs in, then register_member is tapped and
     * 2 seconds pass, so the main screen is up before the next step.
     */
    private void loggedIn(String id, String password) throws Exception {
        logIn(id, password);
        steps("tap register_member", "wait 2");
    }

    /** The product's picker, from its details. */
    private void picker(String goods) throws Exception {
        // Opens the product by deep link with goods as its id and taps coach_mark_root twice. It
        // then scrolls the details list by -400 so subscribe_item_icon can be tapped, which opens
        // the picker.
        steps("link https://shop.example/app/?app_type=goods&goods=" + goods, "wait 4", "tap coach_mark_root",
                "tap coach_mark_root", "swipe product_detail_recycler_view -400", "tap subscribe_item_icon");
    }

    private JSONArray kept(String member) throws Exception {
        // Reads the member's array straight from favorites.json on each call, so it reflects the
        // latest request; getJSONArray throws if the member has no entry.
        return server.data("favorites.json").getJSONObject("favorites").getJSONArray(member);
    }

    private boolean shown(String text) {
        try {
            // device.find throws IllegalArgumentException when no view matches; that is turned
            // into false so absence can be asserted.
            return device.find(text).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean called(String apiId) {
        // Searches every call received since the test began, so a matching call made by an earlier
        // step also makes this true.
        return server.received.stream().anyMatch(call -> call.param("api_id").equals(apiId));
    }

    @Test
    public void aSizeIsSavedAndPickedAgainItIsRemoved() throws Exception {
        loggedIn("100000001", "crew-pass1");
        picker("6701000001");
        steps("tap cart_select8", "wait 2");
        // the white M tee first, before the shirt 100000001 had
        assertEquals("67010000010102", kept("100000001").getJSONObject(0).getString("c_favorite_jan_code"));
        // Two entries: the tee just saved plus the shirt the member already had.
        assertEquals(2, kept("100000001").length());
        // Opening the picker again and choosing the same size deletes it, which leaves only the
        // shirt.
        steps("wait 2", "tap subscribe_item_icon", "tap cart_select8", "wait 2");
        assertTrue(called("delete_favorite"));
        assertEquals(1, kept("100000001").length());
    }

    @Test
    public void aGoodsListOfTheHomeFeedSavesThroughThePicker() throws Exception {
        loggedIn("100000001", "crew-pass1");
        // Swipes the second home list at most 8 times, stopping as soon as a favorite view is
        // shown; if none appears, the tap below fails.
        for (int i = 0; i < 8 && !shown("favorite"); i++) {
            steps("swipe home_second_list -400", "wait 1");
        }
        steps("tap favorite", "wait 3", "tap cart_select8", "wait 3");
        assertTrue(called("insert_favorite"));
        assertEquals(2, kept("100000001").length());
    }

    @Test
    public void theTabsListTheFavouritesInStockAndOneIsDeletedFromThere() throws Exception {
        loggedIn("100000001", "crew-pass1");
        // the tab opens on My store: the shirt is in stock at the member's store (0101)
        steps("tap navi_tab_favorite", "wait 2");
        assertTrue(shown(SHIRT));
        steps("tap favoriteMenuContainerAll", "wait 1", "tap favorite_toggle", "wait 3");
        assertTrue(called("delete_favorite"));
        assertEquals(0, kept("100000001").length());
        // After the delete, the row is gone and the tab shows its empty message instead.
        assertFalse(shown(SHIRT));
        assertTrue(shown("No favorites yet."));
    }

    @Test
    public void withoutAnAccountSavingAsksForALogin() throws Exception {
        device.launch();
        device.pass(3500);
        steps("tap V_Start_Button", "tap women_button", "tap register_member", "wait 2");
        picker("6701000001");
        // The save stops before any request: the login screen is on top and no insert_favorite
        // call reached the server.
        assertEquals("LoginActivity", device.top().getClass().getSimpleName());
        assertFalse(called("insert_favorite"));
    }
}
