/*
 * Drives the app through JobTestBase's device: each test logs a member in, opens the My Page tab
 * and then checks three things. These are the shown views' texts, the requests the local server
 * received, and the JSON data the server keeps. `openMyPage` and the `steps` override set the
 * timing. Device time passes after each batch, so screens loaded by taps settle before the
 * assertions run. `texts`, `calls` and `member` read the results. `member` rereads crm.json on
 * each call, so it sees the server's updates.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.AppPreferences;
import app.util.CommonUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of My Page, from the start command's launch, against the local server's data. */
@RunWith(RobolectricTestRunner.class)
public class MyPageFragmentTest extends JobTestBase {

    /** Logs the member in (a genre saved, so the main screen follows) and opens My Page. */
    void openMyPage(String id, String password, String... before) throws Exception {
        AppPreferences.setSelectGenre(device.app, CommonUtils.Gender.WOMEN);
        logIn(id, password);
        // Extra steps run in order after login and before the tab is tapped; the messages test
        // uses them to give the device a push token and wait.
        for (String step : before) {
            device.step(step);
        }
        device.step("tap navi_tab_my_page");
        // A second of device time lets the tab's loading finish before callers assert.
        device.pass(1000);
    }

    void openMyPage() throws Exception {
        // The tests that read member(0) after this login expect it to be the first member in
        // crm.json.
        openMyPage("100000001", "crew-pass1");
    }

    @Override
    protected void steps(String... steps) throws Exception {
        // Each batch is followed by 1.5 s of device time; openMyPage calls device.step directly
        // and so does not get this pause.
        super.steps(steps);
        device.pass(1500);
    }

    String text(String id) {
        // The view is found by its id name; a view that is not a TextView makes the cast throw.
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The texts of the shown views with this id, in screen order. */
    List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        // The walk starts at the top activity's decor view and goes depth first by child index, so
        // the list keeps view-tree order.
        collect(device.top().getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, String id, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!v.isShown()) {
            return;
        }
        // Views without a resource id are skipped before the name lookup, because
        // getResourceEntryName throws for them. That covers NO_ID and ids whose top (package) byte
        // is zero, such as small generated ids. An id like 0x7f0a0012 has top byte 0x7f and is
        // looked up.
        if (v instanceof TextView && v.getId() != View.NO_ID && (v.getId() >>> 24) != 0
                && id.equals(v.getResources().getResourceEntryName(v.getId()))) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof test in the loop condition makes leaf views run the loop zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    JSONObject member(int index) throws Exception {
        return server.data("crm.json").getJSONArray("members").getJSONObject(index);
    }

    /** The CRM api_ids and other paths the server received, in order. */
    List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (LocalServer.Call call : server.received) {
            // CRM requests are named by their api_id parameter and the rest by path, e.g. the
            // portrait download appears as "/uploads/portraits/hanako.png".
            calls.add(call.params.containsKey("api_id") ? call.param("api_id") : call.path);
        }
        return calls;
    }

    @Test
    public void memberCardShowsTheMembersBarcodePhotoAndPointsAndTheBrightnessToggles() throws Exception {
        openMyPage();

        assertEquals("Hanako Sato", text("TextView19"));
        assertEquals("1,250", text("TextView2"));
        RenteNorActivity activity = (RenteNorActivity) device.top();
        Bitmap barcode = activity.membersCardView.barcode;
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        String read = new EAN13Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText();
        // The expected 13 digits come from the app's own appendCheckDigit on 12 digits, so the
        // check digit is not restated here.
        assertEquals(CommonUtils.appendCheckDigit("280100000001"), read);
        assertTrue(calls().contains("/uploads/portraits/hanako.png"));
        assertNotNull(((ImageView) device.find("photo")).getDrawable());

        device.step("tap member_card_brightness_button");
        // The first tap sets full brightness (1.0); the second sets -1.0, the value for no
        // override, which returns to the user's brightness.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        device.step("tap member_card_brightness_button");
        assertEquals(-1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void pointsShowEachTypeWithItsExpiryAndTheTotal() throws Exception {
        openMyPage();
        steps("tap footer_point_button");

        assertEquals("1,250", text("point_total_point"));
        assertEquals("1,000", text("point_item_point"));
        assertEquals("2027.03.31", text("point_item_expire"));
        // Only shown rows are collected, so exactly one campaign row and one list row are visible.
        assertEquals(List.of("Spring fair"), texts("point_campaign_item_name"));
        assertEquals(List.of("Check-in bonus"), texts("point_list_item_name"));
    }

    @Test
    public void couponsListTheMembersCouponsAndOpenOne() throws Exception {
        openMyPage();
        // The badge is already shown on My Page before the coupons are opened.
        assertTrue(device.find("my_page_tab_badge").isShown());
        steps("tap member_card_coupon_button");

        assertEquals(List.of("500 yen off online", "1,000 yen off in store"), texts("couponName"));
        steps("tap couponCode1");
        assertEquals("WEB500", text("couponEcCode"));
        // "back" returns to the coupon list before the second coupon is opened.
        steps("back", "tap couponCode2");
        assertEquals("Show the barcode at the till.", text("enable_term2"));
    }

    @Test
    public void historyShowsTheCheckInsByDayWithTheirStores() throws Exception {
        openMyPage();

        // The check-ins are listed newest first.
        assertEquals(List.of("12/01", "11/20", "11/02"), texts("item_date"));
        assertEquals(List.of("Shibuya Store", "Ginza Store", "Shibuya Store"), texts("history_detail_content_store"));
        steps("tap history_more_button");
        assertEquals(HistoryFragment.class, ((RenteNorActivity) device.top()).mypageContainer.getTopFragment().getClass());
        assertTrue(texts("item_date").contains("12/01"));
        // calls() has one entry per received call in the same order, so its lastIndexOf is a valid
        // index into server.received. If no such call was made, -1 makes get throw.
        LocalServer.Call range = server.received.get(calls().lastIndexOf("search_check_in_history"));
        // The range sent runs from the oldest shown day (11/02) to the newest (12/01), both in
        // 2026.
        assertEquals("20261102", range.param("c_from_date"));
        assertEquals("20261201", range.param("c_to_date"));
    }

    @Test
    public void messagesMergeTheNoticesWithThePushHistoryAndAreMarkedRead() throws Exception {
        openMyPage("100000001", "crew-pass1", "token fcm-device-1", "wait 2");
        steps("tap my_page_messages_button");

        assertEquals(List.of("New arrivals", "Winter sale starts", "Check-in bonus", "Your rank is SILVER"),
                texts("message_title_text"));
        steps("tap Winter sale starts");
        assertEquals("The winter sale starts on 2026/12/10 in every store.", text("message3"));
        // Opening one message records its id under the member's id in mypage.json's read map.
        assertEquals("[\"n-001\"]", server.data("mypage.json").getJSONObject("read").getJSONArray("100000001").toString());
        steps("back", "tap mark_all_read");
        // Only the count of read ids is checked after marking all read.
        assertEquals(2, server.data("mypage.json").getJSONObject("read").getJSONArray("100000001").length());
    }

    @Test
    public void rankShowsWhatTheNextNeedsAndTheServerDate() throws Exception {
        openMyPage();
        steps("tap member_card_rank_button");

        assertEquals("¥ 14,000", text("result_money"));
        // the server's Date header, which the CRM client keeps
        String date = PreferenceManager.getDefaultSharedPreferences(device.app).getString("server_date", "");
        Calendar day = Calendar.getInstance();
        // The Date header has the RFC 1123 form, parsed with an English locale so day and month
        // names match.
        day.setTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(date));
        // "yyyy/MM/d" pads the month but not the day, e.g. 2026/12/1.
        assertTrue(text("last_updated_date").contains(new SimpleDateFormat("yyyy/MM/d", Locale.ENGLISH).format(day.getTime())));
        assertTrue(text("text_airline_term_number").endsWith("/15"));
    }

    @Test
    public void aStylistChosenFromTheStaffListIsKeptAndShown() throws Exception {
        openMyPage();
        steps("tap reload", "tap Kanto", "tap Ken Mori", "tap submit_button");

        // The chosen stylist is stored on the member by the staff's login id.
        assertEquals("200000002", member(0).getString("c_stylistAdmMemberLoginId"));
        assertEquals("Ken Mori", text("staff_name"));
    }

    @Test
    public void myStoreChosenByAreaIsKeptAndShown() throws Exception {
        openMyPage();
        steps("tap switch_shop", "tap ic_store_location_layout", "tap Tokyo", "tap Ginza Store", "tap submit");

        // My store is stored on the member by shop code.
        assertEquals("0102", member(0).getString("c_v_favoriteShopCode"));
        assertEquals("RenteNor Ginza Store", text("text_shopName"));
    }

    @Test
    public void profileEditLooksUpTheAddressAndTheServerKeepsTheUpdate() throws Exception {
        openMyPage();
        // The two phone fields are typed 104 and 0061; after the update the member holds them as
        // the zip code "104-0061".
        steps("tap member_card_info_button", "tap errand_prof_top_setting_edit_profile_btn",
                "type membership_edit_phone_first 104", "type membership_edit_phone_second 0061",
                "tap membership_button_zipcode");
        // The address lookup writes "Chuo-ku" into the view named membership_edit_zipcode.
        assertEquals("Chuo-ku", text("membership_edit_zipcode"));
        steps("type membership_edit_email hanako.sato@shop.example", "enter membership_edit_email",
                "tap button_go_next", "tap btn_profile_confirmation_change_profile");
        // An extra second after the steps' pause lets the update reach the server.
        device.pass(1000);

        JSONObject hanako = member(0);
        assertEquals("hanako.sato@shop.example", hanako.getString("c_email"));
        // The changed email leaves the member's email status at "0".
        assertEquals("0", hanako.getString("c_emailStatus"));
        assertEquals("104-0061", hanako.getString("c_zip0Code"));
        assertEquals("Ginza", hanako.getString("c_addressDetail0"));
        // After confirming, the profile fragment is again on top of the My Page container.
        assertEquals(ProfileFragment.class, ((RenteNorActivity) device.top()).mypageContainer.getTopFragment().getClass());
        assertEquals("hanako.sato@shop.example", text("errand_prof_top_setting_email_txv"));
    }

    @Test
    public void aPickedPhotoIsUploadedAndTheOldOneDeleted() throws Exception {
        openMyPage();
        steps("tap member_card_info_button", "tap errand_prof_top_setting_edit_profile_btn",
                "tap membership_photo_preview", "allow", "pick stubs/data/portrait.png",
                "tap button_go_next", "tap btn_profile_confirmation_change_profile");
        // Two seconds let the upload and the old photo's deletion finish.
        device.pass(2000);

        String key = member(0).getString("c_self_photo_uri");
        // The new key has 36 hex digits and dashes, the length of a UUID string, and ends in .jpeg
        // although the picked file is a png.
        assertTrue(key.matches("uploads/portraits/[0-9a-f-]{36}\\.jpeg"));
        JSONObject portraits = server.data("mypage.json").getJSONObject("portraits");
        assertTrue(portraits.has(key));
        assertTrue(!portraits.has("uploads/portraits/hanako.png"));
    }

    @Test
    public void aDeletedPhotoLeavesTheBucketAndTheMember() throws Exception {
        openMyPage();
        steps("tap member_card_info_button", "tap errand_prof_top_setting_edit_profile_btn",
                "tap membership_photo_delete", "tap button_go_next", "tap btn_profile_confirmation_change_profile");
        device.pass(1000);

        // The member keeps the field as an empty string rather than dropping it.
        assertEquals("", member(0).getString("c_self_photo_uri"));
        assertTrue(calls().contains("delete_self_photo"));
        assertTrue(!server.data("mypage.json").getJSONObject("portraits").has("uploads/portraits/hanako.png"));
    }

    @Test
    public void anUnverifiedMemberHasTheConfirmationMailSentAgain() throws Exception {
        // This member logs in with an email address; crm.json keys this member as 100000002.
        openMyPage("taro@shop.example", "crew-pass2");
        steps("tap member_card_info_button", "tap errand_prof_top_setting_confirmation_email_btn");

        assertEquals(1, server.data("crm.json").getJSONObject("confirmation_mails").getInt("100000002"));
        // An empty list means no shown view with this id remains.
        assertEquals(List.of(), texts("include_basic_info_email_title"));
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        openMyPage();
        steps("tap mypage_password_link", "type current_password crew-pass1", "type new_password crew-pass9",
                "type confirmation_password crew-pass9", "tap submit");
        // Four seconds let the password change complete before the check.
        device.pass(4000);
        assertEquals(MyPageFragment.class, ((RenteNorActivity) device.top()).mypageContainer.getTopFragment().getClass());
        // button1 is the id of an AlertDialog's positive button.
        steps("tap mypage_logout_link", "tap button1");

        steps("type ego_edt_login_id 100000001", "type ego_edt_password crew-pass1", "tap login_login_button");
        // The old password is now refused and shows the error message.
        assertTrue(device.find("login_error_message").isShown());
        // The new password logs in, and register_member then leads to the main activity.
        steps("type ego_edt_password crew-pass9", "tap login_login_button", "tap register_member");
        assertEquals(RenteNorActivity.class, device.top().getClass());
    }

    @Test
    public void cardPageSignsInWithTheMembersIdAndPassword() throws Exception {
        openMyPage();
        steps("tap mypage_credit_card_link");

        WebView web = device.top().findViewById(R.id.web_view);
        // The web view is given a javascript: URL that fills in the sign-in form with the member's
        // id and password and submits it.
        assertEquals("javascript:document.getElementById('sign-in-id').value='100000001';"
                + "document.getElementById('sign-in-password').value='crew-pass1';document.forms[0].submit();",
                shadowOf(web).getLastLoadedUrl());
        // the form went to the shop with them, which signed the browser in
        assertTrue(calls().containsAll(List.of("/jp/customer/cardeditlist.aspx", "/store/sign_in", "/ja/members")));
    }
}
