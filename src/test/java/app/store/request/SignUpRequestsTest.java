/*
 * Tests AddressSearchApi and RegisterCreditTask against the local HTTPS server, with both
 * reporting into one shared listener. The listener turns each result into text, so every test
 * compares the full ordered list of reports. sent URL-decodes the last body posted to a path, so
 * substring checks can match the XML fields and the non-ASCII address text inside it. Replies
 * queued on a path are consumed one call at a time, which lets one test drive a success and a
 * failure in turn.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.data2.ItemInfo;
import app.model.IntHolder;
import app.net.LocalHttpsTestBase;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import product.info.ProductInfo;

/**
 * The sign-up form's CRM calls: AddressSearchApi (master/ search_address, also used by the profile
 * form) and RegisterCreditTask (user/ register_credit_card, from SignUpActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpRequestsTest extends LocalHttpsTestBase {

    private static final String MASTER = "/webapi/master/";
    private static final String USER = "/webapi/user/";

    private final AddressSearchApi addresses = new AddressSearchApi(context);
    private final RegisterCreditTask cards = new RegisterCreditTask(context);
    /** Address: prefecture/city/street; card: the result code. */
    private final CrmFixture.Listener listener = new CrmFixture.Listener(value -> value instanceof ItemInfo
            ? ((ItemInfo) value).url + "/" + ((ItemInfo) value).label + "/" + ((ItemInfo) value).text
            : ((IntHolder) value).value);

    @Before
    public void setUp() throws Exception {
        // The member number is stored under members_number here, and the card test expects it in
        // the form as c_loginId.
        CrmFixture.prefs("access_token", "TOKEN1", "members_number", "1000234");
        // Both tasks share the listener, so their reports land in one list in the order they
        // arrive.
        addresses.listener = listener;
        cards.listener = listener;
    }

    private String sent(String path) throws Exception {
        // The body is URL-encoded form data; decoding turns %3C and similar escapes back into the
        // literal tags the assertions search for.
        return URLDecoder.decode(server.last(path).body, "UTF-8");
    }

    private void registerCard(int count) throws InterruptedException {
        // ProductInfo serves as the card form: size, color, material, stock and shipping must come
        // out as the card type, number, name, expiry month and expiry year fields.
        ProductInfo form = new ProductInfo();
        form.size = "2";
        form.color = "4111111111111111";
        form.material = "TARO YAMADA";
        form.stock = "07";
        form.shipping = "2030";
        cards.requestWithAuthCheck(false, 0, form);
        // The count is the total number of reports expected so far, so the second call in a test
        // waits for 2.
        listener.await(count);
    }

    @Test
    public void postalCodeGivesPrefectureCityAndStreet() throws Exception {
        // One record with prefecture code 13; the report carries that code as is, giving
        // "13/渋谷区/神宮前1-2".
        server.xml(MASTER, "<result><result_code>200</result_code><records><record>" + field("c_prefecture0", "13")
                + field("c_address0", "渋谷区") + field("c_addressDetail0", "神宮前1-2") + "</record></records></result>");

        addresses.search("1500001");
        listener.await(1);

        String body = sent(MASTER);
        assertEquals("crm-api.shop.example", server.last(MASTER).host);
        assertTrue(body, body.contains("api_id=search_address") && body.contains("c_zip0Code=1500001")
                && body.contains("access_token=TOKEN1") && body.contains("<column>c_addressDetail0</column>"));
        assertEquals("[ACTION_SEARCH_ADDRESS 13/渋谷区/神宮前1-2]", listener.reports.toString());
    }

    @Test
    public void unknownPostalCodeAndFailedSearchAreErrors() throws Exception {
        // Served in queued order: the first search gets an empty record list, reported as
        // INVALID_RESULT_TYPE, and the second gets the 500, reported as NETWORK_ERROR.
        server.xml(MASTER, "<result><result_code>200</result_code><records></records></result>");
        server.reply(MASTER, 500, "text/plain", "error");

        addresses.search("0000000");
        listener.await(1);
        addresses.search("1500001");
        listener.await(2);

        assertEquals("[ACTION_SEARCH_ADDRESS INVALID_RESULT_TYPE, ACTION_SEARCH_ADDRESS NETWORK_ERROR]",
                listener.reports.toString());
    }

    @Test
    public void cardIsSentForTheNewMember() throws Exception {
        server.xml(USER, "<result><result_code>200</result_code></result>");

        registerCard(1);

        String body = sent(USER);
        assertTrue(body, body.contains("api_id=register_credit_card") && body.contains("access_token=TOKEN1")
                && body.contains("c_loginId=1000234") && body.contains(field("c_creditCardType", "2")
                + field("c_creditCardNumber", "4111111111111111") + field("c_creditCardName", "TARO YAMADA")
                + field("c_creditCardExpireMonth", "07") + field("c_creditCardExpireYear", "2030")));
        assertEquals("[ACTION_REGISTER_CREDIT 200]", listener.reports.toString());
    }

    @Test
    public void refusedCardAndEmptyReplyAreErrors() throws Exception {
        // For the card task a 500 is reported as SERVER_ERROR and an empty 200 body as
        // NETWORK_ERROR, in that order.
        server.reply(USER, 500, "text/plain", "error");
        server.xml(USER, "");

        registerCard(1);
        registerCard(2);

        assertEquals("[ACTION_REGISTER_CREDIT SERVER_ERROR, ACTION_REGISTER_CREDIT NETWORK_ERROR]",
                listener.reports.toString());
    }
}
