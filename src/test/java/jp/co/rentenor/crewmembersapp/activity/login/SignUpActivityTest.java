/*
 * Fills the sign-up form through scripted steps and checks the local server's members,
 * confirmation-mail counts and portraits, together with the api_ids of the /webapi/ calls other
 * than oauth. openForm() launches the app and fills the account section. Tests then open the
 * optional section, add a card through card(), continue and sign up. member() finds a member in
 * crm.json by c_loginId and returns null when none matches, which lets a test assert that no
 * member was created. Every test that completes a sign-up expects NEW_ID for the new member.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up from the intro, against the local server's members, as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest extends JobTestBase {

    /** The login id the server gives the first new member (after 100000001 and 100000002). */
    private static final String NEW_ID = "100000003";
    /**
     * Read once when the class loads; the birth-year picker is located by this value, and the card
     * expiry year is YEAR + 2.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** From the intro to the sign-up form, the account section filled. */
    private void openForm(String email, String password) throws Exception {
        device.launch();
        device.pass(3500);
        // Opens the sign-up form from the intro, using the button id as it is spelled in the
        // layout.
        device.step("tap V_ToSingup_Button");
        device.step("type email " + email);
        device.step("type sign_up_password_edit " + password);
        device.step("type sign_up_password_confirm_edit " + password);
    }

    private boolean shown(String id) {
        try {
            return device.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private List<String> apiIds() {
        // Leaves out oauth, which is not named by an api_id, so sequences compare only named
        // calls.
        return server.received.stream().filter(c -> c.path.startsWith("/webapi/") && !c.path.endsWith("oauth/"))
                .map(c -> c.param("api_id")).collect(Collectors.toList());
    }

    private JSONObject member(String id) throws Exception {
        JSONArray members = server.data("crm.json").getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("c_loginId").equals(id)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void signUpWithPhotoAndAddressKeepsTheMemberWhoLogsInAgainWithTheSamePassword() throws Exception {
        openForm("yuki@shop.example", "yuki-pass3");
        // The birth-year field is found by its current text, YEAR, and set to 1995, then confirmed
        // with button1; the address search runs for the postal code 150 0041.
        steps("tap sign_up_newsletter_yes_radio", "tap sign_up_optional_expand_button",
                "tap photo", "allow", "pick stubs/data/photos/portrait-rotated.jpg",
                "type sign_up_surname_kanji_edit Yamada", "type first_name Yuki",
                "type sign_up_surname_kana_edit やまだ", "type sign_up_given_name_kana_edit ゆき",
                "tap sign_up_gender_female_radio",
                "tap sign_up_birth_year_text", "type " + YEAR + " 1995", "enter 1995", "tap button1",
                "type sign_up_postal_code_first_edit 150", "type sign_up_postal_code_second_edit 0041",
                "tap sign_up_address_search_button");
        device.pass(1000);
        // the photo's EXIF orientation (6) turned the picture by 90 degrees (Robolectric's bitmaps keep the matrix)
        Bitmap photo = ((SignUpFragment) ((SignUpActivity) device.top()).findFragment("SignUpFragment")).signUpForm.thumbnail;
        assertTrue(shadowOf(photo).getDescription().contains("rotate=90.0"));
        // The address search for that postal code fills the city field.
        assertEquals("Shibuya-ku", ((TextView) device.find("sign_up_city_edit")).getText().toString());
        steps("type sign_up_street_edit Jinnan 1-2-3", "type sign_up_phone_edit 0311112222", "tap sign_up_continue_button");
        device.pass(1000);
        // The confirmation page shows the two postal-code parts joined with a hyphen.
        assertEquals("〒150-0041", ((TextView) device.find("discount_text")).getText().toString());

        device.step("tap sign_up_button");
        device.pass(2000);
        assertEquals(EntryCompletionActivity.class, device.top().getClass());
        JSONObject member = member(NEW_ID);
        // c_name0 joins surname and given name with an ideographic space, U+3000.
        assertEquals("Yamada\u3000Yuki", member.getString("c_name0"));
        // The searched address gives "13". Female is stored as "1" in c_sex, and the newsletter
        // yes as "1" in c_emailSubscribeFlag.
        assertEquals("13", member.getString("c_prefecture0"));
        assertEquals("1", member.getString("c_sex"));
        // Only the year is checked, because the steps set the year alone.
        assertTrue(member.getString("c_birthday").startsWith("1995/"));
        assertEquals("1", member.getString("c_emailSubscribeFlag"));
        // The photo's uri in the member record must be a key of mypage.json's portraits.
        assertTrue(server.data("mypage.json").getJSONObject("portraits").has(member.getString("c_self_photo_uri")));
        // Exactly one confirmation mail has been counted for the new id.
        assertEquals(1, server.data("crm.json").getJSONObject("confirmation_mails").getInt(NEW_ID));

        steps("tap register_button", "wait 1", "tap women_button", "tap register_member", "wait 1");
        assertEquals(RenteNorActivity.class, device.top().getClass());
        device.step("tap navi_tab_my_page");
        assertEquals(NEW_ID, ((TextView) device.find("TextView31")).getText().toString());
        // Logs out, then logs in again with the new id and the same password, which must reach the
        // main screen.
        steps("tap mypage_logout_link", "tap button1", "type ego_edt_login_id " + NEW_ID,
                "type ego_edt_password yuki-pass3", "tap login_login_button", "wait 1", "tap women_button", "tap register_member");
        assertEquals(RenteNorActivity.class, device.top().getClass());
        assertEquals(NEW_ID, PreferenceManager.getDefaultSharedPreferences(device.app).getString("members_number", null));
    }

    /** The form's card section: type, number, holder, expiry (month 08, two years on). */
    private void card(String type, String number, String holder) throws Exception {
        // Picks the type and month 08, and YEAR + 2 as the expiry year, then continues to the
        // confirmation page.
        steps("tap sign_up_optional_expand_button", "tap sign_up_card_type_spinner", "tap " + type,
                "type sign_up_card_number_edit " + number, "type sign_up_card_holder_edit " + holder,
                "tap sign_up_card_expiry_month_spinner", "tap 08", "tap sign_up_card_expiry_year_spinner", "tap " + (YEAR + 2),
                "tap sign_up_continue_button", "wait 1");
    }

    @Test
    public void cardEnteredAtSignUpIsRegistered() throws Exception {
        openForm("ken@shop.example", "ken-pass44");
        card("JCB", "3530111333300000", "KEN KATO");
        // The confirmation masks the middle: of 16 digits, the first 4 and the last 4 stay, and 8
        // become stars.
        assertEquals("3530********0000", ((TextView) device.find("number_text")).getText().toString());
        steps("tap sign_up_button", "wait 2");

        // The card is registered only after the login that follows register.
        assertEquals(List.of("search_email", "register", "login", "register_credit_card"), apiIds());
        assertEquals("1", member(NEW_ID).getString("c_creditCardStatus"));
        // The server keeps only the last 4 digits, behind 12 stars.
        assertEquals("************0000", member(NEW_ID).getString("c_creditCardNumber"));
        // With a card registered, the completion screen hides entry_credit_layout.
        assertFalse(shown("entry_credit_layout"));
    }

    @Test
    public void cardRefusedByTheServerIsLeftForLater() throws Exception {
        // 17 digits pass the form's check (13 or more), not the server's
        openForm("mio@shop.example", "mio-pass55");
        card("VISA", "41111111111111111", "MIO ITO");
        steps("tap sign_up_button", "wait 2");

        // Sign-up still completes: c_creditCardStatus stays "0", and entry_credit_layout stays on
        // screen so a card can be added later.
        assertEquals(EntryCompletionActivity.class, device.top().getClass());
        assertEquals("0", member(NEW_ID).getString("c_creditCardStatus"));
        assertTrue(shown("entry_credit_layout"));
    }

    @Test
    public void formChecksShowTheirMessagesBeforeAnyCall() throws Exception {
        // With empty email and password, a continue shows just the email-format and password
        // errors.
        openForm("", "");
        device.step("tap sign_up_continue_button");
        assertTrue(shown("sign_up_email_format_error"));
        assertTrue(shown("sign_up_password_error"));

        // Six bad inputs: a malformed email, a short password with a different confirmation, Latin
        // letters in the kana field, a letter in the postal code and hyphens in the phone number.
        steps("type email yuki@shop", "type sign_up_password_edit short", "type sign_up_password_confirm_edit shorter",
                "tap sign_up_optional_expand_button", "type sign_up_surname_kana_edit Yamada",
                "type sign_up_postal_code_first_edit 15a", "type sign_up_phone_edit 03-1111-2222",
                "tap sign_up_continue_button");
        for (String error : List.of("sign_up_email_format_error", "sign_up_password_error", "sign_up_password_mismatch_error",
                "sign_up_kana_error", "sign_up_postal_code_error", "sign_up_phone_error")) {
            assertTrue(error, shown(error));
        }
        // No /webapi/ call was made, and the form stays open.
        assertEquals(List.of(), apiIds());
        assertEquals(SignUpActivity.class, device.top().getClass());
    }

    @Test
    public void registeredEmailIsRefusedByTheEmailCheck() throws Exception {
        openForm("Hanako@shop.example", "hana-pass9");
        steps("tap sign_up_continue_button", "wait 1");

        // search_email is the only call, and the exists error keeps the form from reaching
        // sign_up_button.
        assertEquals(List.of("search_email"), apiIds());
        assertTrue(shown("sign_up_email_exists_error"));
        assertFalse(shown("sign_up_button"));
    }

    @Test
    public void unknownPostalCodeShowsTheAddressSearchError() throws Exception {
        openForm("yuki@shop.example", "yuki-pass3");
        steps("tap sign_up_optional_expand_button", "type sign_up_postal_code_first_edit 999",
                "type sign_up_postal_code_second_edit 9999", "tap sign_up_address_search_button", "wait 1");

        // Only the last api_id is checked, and it must be search_address.
        assertEquals(List.of("search_address"), apiIds().subList(apiIds().size() - 1, apiIds().size()));
        assertTrue(shown("sign_up_address_search_error"));
        // A failed search leaves the city field empty.
        assertEquals("", ((TextView) device.find("sign_up_city_edit")).getText().toString());
    }

    @Test
    public void emailTakenBeforeTheSignUpShowsTheSignUpError() throws Exception {
        openForm("yuki@shop.example", "yuki-pass3");
        steps("tap sign_up_continue_button", "wait 1");
        // meanwhile the address is registered elsewhere
        member("100000002").put("c_email", "yuki@shop.example");
        steps("tap sign_up_button", "wait 1");

        // register is refused, so no login follows it.
        assertEquals(List.of("search_email", "register"), apiIds());
        assertTrue(shown("ll_base"));
        assertEquals(SignUpActivity.class, device.top().getClass());
        // No member NEW_ID was created.
        assertNull(member(NEW_ID));
    }

    @Test
    public void confirmationMailIsSentAgainFromTheProfile() throws Exception {
        openForm("yuki@shop.example", "yuki-pass3");
        // Signs up, chooses MEN, and opens the profile from My page.
        steps("tap sign_up_continue_button", "wait 1", "tap sign_up_button", "wait 2", "tap register_button", "wait 1",
                "tap men_button", "tap register_member", "wait 1", "tap navi_tab_my_page", "tap mypage_member_info_link");
        assertEquals(device.app.getString(R.string.str_mail_not_confirm),
                ((TextView) device.find("errand_prof_top_setting_confirmation_email_btn")).getText().toString());

        steps("tap errand_prof_top_setting_confirmation_email_btn", "wait 1");
        // The resend raises the count from 1 after sign-up to 2.
        assertEquals(2, server.data("crm.json").getJSONObject("confirmation_mails").getInt(NEW_ID));
        // After the resend, include_basic_info_email_title is no longer shown.
        assertFalse(shown("include_basic_info_email_title"));
    }
}
