/*
 * Tests of the main screen. Most tests reach it through mainScreen, which launches the app, waits
 * out the intro and taps Start, MEN and register_member as device steps. They then drive it with
 * more steps against the local server that JobTestBase starts and resets. Results are read back in
 * three ways: through main(), which casts the device's top activity, and shown(), that activity's
 * current fragment; from the server's list of received calls; or from the dialog and the views
 * found by id or text. Some tests hand the app its outside inputs directly: a link, a push, or the
 * local broadcast that checkInEnded builds.
 */
package jp.co.rentenor.crewmembersapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.banner.BannerDialog;
import app.banner.MessageDialog;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.home.FittingCartFragment;
import jp.co.rentenor.crewmembersapp.activity.home.HomeFragment;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.SimpleCartFragment;
import jp.co.rentenor.crewmembersapp.activity.login.LoginActivity;
import jp.co.rentenor.crewmembersapp.activity.search.SearchRefineFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;
import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;
import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen (RenteNorActivity) as the start command reaches it: its tabs and their stacks,
 * the toolbar's cart, the back key, navigation messages, the login sheet, links, banners and the
 * bars that scrolling hides.
 */
@RunWith(RobolectricTestRunner.class)
public class RenteNorActivityTest extends JobTestBase {

    /** Launches the app and goes on without an account, choosing MEN: the main screen. */
    private RenteNorActivity mainScreen() throws Exception {
        device.launch();
        device.pass(3500);
        // Start leads to the genre step; MEN and register_member leave it for the main screen,
        // which main() then casts.
        steps("tap Start", "tap men_button", "tap register_member");
        return main();
    }

    /**
     * Casts whatever activity is on top, so it throws ClassCastException while LoginActivity or
     * StartupActivity is on top; tests that expect those screens read device.top() instead.
     */
    private RenteNorActivity main() {
        return (RenteNorActivity) device.top();
    }

    /** The screen on top of the tab shown. */
    private Fragment shown() {
        // Goes through main() on each call, so it follows the activity that is on top after the
        // latest step.
        return main().currentNanoFragment();
    }

    @Test
    public void eachTabKeepsItsStackAndTappingItAgainPopsToItsRoot() throws Exception {
        mainScreen();
        assertTrue(shown() instanceof HomeFragment);

        // Searching "o" puts a result list on the search tab; after visiting the favourite and
        // store tabs, coming back must find that same list again.
        steps("tap navi_tab_search", "type et_search_word o", "enter et_search_word");
        assertTrue(shown() instanceof SearchResultFragment);
        steps("tap navi_tab_favorite");
        assertTrue(shown() instanceof FavoriteFragment);
        steps("tap navi_tab_store");
        assertTrue(shown() instanceof StoreFragment);

        steps("tap navi_tab_search");
        assertTrue(shown() instanceof SearchResultFragment);
        // A second tap on the tab already shown pops its stack down to SearchTopFragment.
        steps("tap navi_tab_search");
        assertTrue(shown() instanceof SearchTopFragment);
    }

    @Test
    public void theToolbarCartSlidesTheCartInAndBackOut() throws Exception {
        RenteNorActivity main = mainScreen();
        steps("tap navi_tab_favorite", "tap toolbar_cart_button", "wait 1");
        // The sheet is a fragment in cart_fragment_container, apart from the tab's stack; the
        // one-second wait gives it time to be added before the lookup.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.cart_fragment_container) instanceof SimpleCartFragment);

        steps("back");
        // back removes the sheet first and leaves the favourite tab's screen under it as it was.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.cart_fragment_container));
        assertTrue(shown() instanceof FavoriteFragment);
        steps("tap toolbar_fitting_button", "wait 1");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.cart_fragment_container) instanceof FittingCartFragment);
        steps("back");
    }

    @Test
    public void scrollingTheResultsHidesTheNavigationAndScrollingBackShowsIt() throws Exception {
        RenteNorActivity main = mainScreen();
        // one goods found: the finger lands on the list itself, not on a goods row that takes the touch
        steps("tap navi_tab_search", "type et_search_word Oxford", "enter et_search_word", "wait 1");

        // The two swipes move the same distance in opposite directions; the bar's shown flag and
        // its home tab's clickability change together, so a hidden bar takes no taps.
        steps("swipe goods_list -120");
        assertFalse(main.globalNavi.shown);
        assertFalse(main.globalNavi.homeTab.isClickable());
        steps("swipe goods_list 120");
        assertTrue(main.globalNavi.shown);
        assertTrue(main.globalNavi.homeTab.isClickable());
    }

    @Test
    public void backPopsTheTabsStackThenTheToolbarBackAndTheRootCloseTheApp() throws Exception {
        mainScreen();
        steps("tap navi_tab_search", "type et_search_word o", "enter et_search_word");

        steps("tap nav_back_button");
        // nav_back_button may land on the refine screen or go straight to the search top, so
        // either is accepted, and the loop presses back until the root is shown.
        assertTrue(shown() instanceof SearchRefineFragment || shown() instanceof SearchTopFragment);
        while (!(shown() instanceof SearchTopFragment)) {
            steps("back");
        }
        steps("back");
        // back at the tab's root finishes the main screen, so no activity is left on top.
        assertNull(device.top());
    }

    @Test
    public void aScreensNavigationMessageOpensWhatItNames() throws Exception {
        mainScreen();
        steps("tap navi_tab_search");
        // Calls received before the tap are skipped by index, so only those the genre button
        // caused are searched.
        int before = server.received.size();
        // the search genre buttons send message 602: the home feed loads again for that genre
        steps("tap btn_select_woman");

        boolean homeFeed = false;
        for (LocalServer.Call call : server.received.subList(before, server.received.size())) {
            // |= keeps the flag true once any call has hit the ranking list endpoint, whatever
            // calls follow it.
            homeFeed |= call.path.equals("/services/api/app_rankinglist.aspx");
        }
        assertTrue(homeFeed);
    }

    @Test
    public void notLoggedInAProtectedActionShowsTheLoginSheet() throws Exception {
        mainScreen();
        steps("tap navi_tab_search", "tap btn_back");
        // Without a login, btn_back on the search tab raises the login sheet; the sheet counts as
        // shown when its close button is.
        assertTrue(device.find("login_prompt_close_button").isShown());

        steps("tap login_prompt_close_button");
        // Closing the sheet takes the whole bottom panel out of the layout (GONE, not INVISIBLE).
        assertEquals(View.GONE, main().bottomPanel.getVisibility());
        // the member tabs always ask, without the close button
        steps("tap navi_tab_favorite");
        assertEquals(View.GONE, main().bottomCloseView.getVisibility());

        steps("tap login_prompt_login_button");
        // The sheet's login button leaves the main screen, so the class comes from device.top()
        // rather than main(), whose cast would throw.
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void aLinkOpensTheScreenItNames() throws Exception {
        mainScreen();
        // app_type=goods with a goods id names a product; four seconds give the app time to route
        // the link.
        steps("link https://shop.example/app/?app_type=goods&goods=1234567", "wait 4");

        assertEquals(RenteNorActivity.class, device.top().getClass());
        assertEquals(GlobalNavi.Tab.HOME, main().currentTab());
        // The id reaches the product fragment as its BUNDLE_GOODS_ID argument, kept as the string
        // from the link.
        assertEquals("1234567", shown().getArguments().getString("BUNDLE_GOODS_ID"));
        assertTrue(shown() instanceof ProductDetailsFragment);
    }

    @Test
    public void aLinkThatNamesNoScreenOpensTheAppAtItsStart() throws Exception {
        mainScreen();
        steps("link https://shop.example/app/?app_type=goods", "wait 4");

        // Without the goods parameter the link names no screen, so the app starts again from
        // StartupActivity.
        assertEquals(StartupActivity.class, device.top().getClass());
    }

    @Test
    public void aNearbyShopPushInFrontShowsTheMessageBannerWhichOpensNearbyFavourites() throws Exception {
        mainScreen();
        // The push is given as key=value pairs; the underscores in the message come out as spaces,
        // as the text check shows.
        steps("push nearByShopCode=0001 message=Sale_at_your_store");
        assertTrue(device.dialog() instanceof MessageDialog);
        assertEquals("Sale at your store", ((TextView) device.find("message")).getText().toString());

        steps("tap message", "wait 1");
        // Tapping the message closes the dialog and switches the main screen to the favourite tab.
        assertNull(device.dialog());
        assertEquals(GlobalNavi.Tab.FAVORITE, main().currentTab());
    }

    /** What CheckInManager sends when the stamp server has answered a check-in. */
    private void checkInEnded(boolean complete) throws Exception {
        // Sent through LocalBroadcastManager on the app context, so only receivers registered
        // there get it; point and stamp go as strings.
        LocalBroadcastManager.getInstance(device.app).sendBroadcast(new Intent(BannerActivity.ACTION_END_CHECK_IN)
                .putExtra("complete", complete).putExtra("point", "10").putExtra("stamp", "1")
                .putExtra("message", "Thank you").putExtra("shop_name", "Shibuya"));
        // LocalBroadcastManager.sendBroadcast delivers later on the main looper, so a second
        // passes before the dialog is looked for.
        device.pass(1000);
    }

    @Test
    public void anEndedCheckInShowsTheBannerWithTheShop() throws Exception {
        mainScreen();
        // the member's name, as the member card's data leaves it (the banner greets the member)
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("members_name", "Hanako").apply();
        // apply() updates the in-memory preferences at once, so the name is there before the
        // broadcast is handled.
        checkInEnded(true);

        assertTrue(device.dialog() instanceof BannerDialog);
        // The view with id stamp shows the shop_name extra, not the stamp extra "1".
        assertEquals("Shibuya", ((TextView) device.find("stamp")).getText().toString());
        assertEquals(View.VISIBLE, main().bannerContainer.getVisibility());
    }

    @Test
    public void aFailedCheckInShowsNoBanner() throws Exception {
        mainScreen();
        checkInEnded(false);

        // With complete set to false, no dialog is up after the same one-second wait.
        assertNull(device.dialog());
    }
}
