/*
 * Checks the product chat, the app's in-app web pages and the analytics sent, all driven through
 * JobTestBase's scripted steps against the local server. onProduct brings every chat test to the
 * same product, logged in or not, and shownGoods reads which product is on top afterwards, so a
 * test can prove that a chat link, close or error leads back to the right goods. Results are read
 * from the web view shadows, the dialogs, the started browser intent and the data the analytics
 * libraries or the server collected.
 */
package jp.co.rentenor.crewmembersapp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.storage.AppPreferences;

import com.dorronix.bdash.mobile.analytics.Tracker;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.RankDetailFragment;
import jp.co.rentenor.crewmembersapp.activity.web.ChatWebViewActivity;
import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat, web pages and analytics: the product chat and its goods links, the app's web
 * pages with their close URL and the browser links, and the events Adjust (through the local
 * server), KARTE and B-dash are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest extends JobTestBase {

    /** On product 6701000001, scrolled to its name and the chat button; logged in as 100000001 or not. */
    private void onProduct(boolean loggedIn) throws Exception {
        // Without an account the start screen is passed as a new user choosing the women's side,
        // so no member number exists for the chat to use.
        if (loggedIn) {
            logIn("100000001", "crew-pass1");
        } else {
            device.launch();
            steps("wait 3", "tap V_Start_Button", "tap women_button");
        }
        // Both branches end on the registration tap, then a goods link opens the product; the two
        // coach mark taps clear its overlay before the swipe.
        steps("tap register_member", "wait 2", "link https://shop.example/app/?app_type=goods&goods=6701000001", "wait 4",
                "tap coach_mark_root", "tap coach_mark_root", "swipe product_detail_recycler_view -400");
    }

    private String shownGoods() {
        // The cast throws when any other fragment is on top, so a wrong screen fails the test
        // instead of giving a wrong id.
        return ((ProductDetailsFragment) ((RenteNorActivity) device.top()).currentNanoFragment()).mGoodsId;
    }

    @Test
    public void aGoodsLinkInTheChatOpensThatProduct() throws Exception {
        onProduct(true);
        steps("tap search_share_icon", "wait 2");
        ChatWebViewActivity chat = (ChatWebViewActivity) device.top();
        String url = shadowOf(chat.mWebView).getLastLoadedUrl();
        // The chat URL must end with the member number, the access token currently stored, the
        // goods id and the product name form-encoded, with spaces as plus signs.
        assertTrue(url, url.endsWith("&customer2=100000001&access_token=" + AppPreferences.getAccessToken(chat)
                + "&goods=6701000001&name=Cotton+crew-neck+tee"));
        assertNotNull(shadowOf(chat.mWebView).getJavascriptInterface("AdjustBridge"));
        steps("tap Oxford button-down shirt", "wait 3");
        assertEquals("6701000002", shownGoods());
    }

    @Test
    public void aChatTheServerRefusesClosesBackToTheProduct() throws Exception {
        onProduct(true);
        // An empty tokens object leaves the server knowing no access token, so it refuses the chat
        // and its close link must land back on the same product.
        server.data("crm.json").put("tokens", new JSONObject());
        steps("tap search_share_icon", "wait 2", "tap Close this page", "wait 1");
        assertEquals("6701000001", shownGoods());
    }

    @Test
    public void aChatPageThatCannotLoadShowsTheConnectErrorWhoseOkCloses() throws Exception {
        onProduct(true);
        // The server is down only while the chat page loads and back up before OK, so the close is
        // the only thing tested after the error.
        steps("server down", "tap search_share_icon", "wait 2");
        assertTrue(device.top() instanceof ChatWebViewActivity);
        assertEquals("Could not connect. Please check your network connection.",
                ((TextView) device.find("dialog_text")).getText().toString());
        steps("server up", "tap button1", "wait 1");
        assertEquals("6701000001", shownGoods());
    }

    @Test
    public void withoutAnAccountTheChatSaysTheMemberIsMissing() throws Exception {
        onProduct(false);
        steps("tap search_share_icon", "wait 1");
        // The chat screen never opens: the main activity stays on top with the missing-member
        // message.
        assertTrue(device.top() instanceof RenteNorActivity);
        assertEquals("Your member information could not be loaded. Please try again later.",
                ((TextView) device.find("message")).getText().toString());
    }

    @Test
    public void aWebPageOpensAndItsCloseUrlGoesBackAndTheTermsOpenInTheBrowser() throws Exception {
        logIn("100000001", "crew-pass1");
        steps("tap register_member", "wait 2", "tap navi_tab_my_page", "wait 2", "tap member_card_rank_button", "wait 2",
                "tap information_button", "wait 2");
        WebViewFragment page = (WebViewFragment) ((RenteNorActivity) device.top()).currentNanoFragment();
        assertEquals("https://shop.example/jp/cs/sg_05_4.aspx", shadowOf(page.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("AdjustBridge"));
        steps("tap Close this page", "wait 1");
        assertTrue(((RenteNorActivity) device.top()).currentNanoFragment() instanceof RankDetailFragment);
        steps("back", "wait 1", "tap mypage_terms_link", "wait 1");
        // The terms link leaves the app; getNextStartedActivity gives null when nothing was
        // started, which the null check turns into a plain mismatch instead of a
        // NullPointerException.
        Intent browser = shadowOf(device.top()).getNextStartedActivity();
        assertEquals("https://crew.shop.example/ja/terms", browser == null ? null : browser.getDataString());
    }

    @Test
    public void theEventsReachAdjustKarteAndBdash() throws Exception {
        // The list size is taken before any step, so the later subList holds only the events this
        // test added.
        int karte = g.a.a.a.r.f.tracked.size();
        onProduct(true);
        steps("token fcm-device-1", "tap navi_tab_my_page", "wait 2", "tap my_page_messages_button", "wait 2", "tap New arrivals", "wait 3");
        // Adjust's server: the product's view_item event with the member and the goods
        JSONArray adjust = server.data("adjust.json").getJSONArray("received");
        boolean viewItem = false;
        for (int i = 0; i < adjust.length(); i++) {
            JSONObject sent = adjust.getJSONObject(i);
            // partner_params is a JSON string inside each record; the "{}" default makes records
            // without it parse to an empty object, so their checks just fail.
            JSONObject partner = new JSONObject(sent.optString("partner_params", "{}"));
            // The |= keeps the flag true once any record matches, so one matching view_item event
            // anywhere in the list is enough.
            viewItem |= "EVENT_TOKEN_71".equals(sent.optString("event_token"))
                    && "100000001".equals(partner.optString("UserId")) && "6701000001".equals(partner.optString("Goods"));
        }
        assertTrue(adjust.toString(), viewItem);
        // KARTE: the member identified, and the product viewed
        boolean identified = false;
        boolean viewed = false;
        for (g.a.a.e.i_2 event : g.a.a.a.r.f.tracked.subList(karte, g.a.a.a.r.f.tracked.size())) {
            identified |= event.eventName.value.equals("identify") && "100000001".equals(event.values.optString("user_id"));
            viewed |= event.eventName.value.equals("view") && "6701000001".equals(event.values.optString("item_id"));
        }
        assertTrue(identified && viewed);
        // B-dash: the main screen's view and the push opened from the message list
        String synced = Tracker.getInstance(device.app).synced.toString();
        // The tracker's synced content, as text, must hold both the screen view hit and the open
        // event for push p-101; the text is passed as the failure message to show what was synced.
        assertTrue(synced, synced.contains("hit_type=screenview") && synced.contains("event_value=open_p-101"));
    }
}
