package app.store.request;

import static app.model.CrmXml.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import app.data2.ItemInfo;
import app.model.IntHolder;
import app.net.LocalHttps;
import app.net.callback.RequestListener;
import app.net.callback.TimeoutListener;
import app.util.ApiException2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import product.info.ProductInfo;

/**
 * The sign-up form's CRM calls: AddressSearchApi (master/ search_address, also used by the profile
 * form) and RegisterCreditTask (user/ register_credit_card, from SignUpActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpRequestsTest {

    private static final String MASTER = "/webapi/master/";
    private static final String USER = "/webapi/user/";

    private final List<String> results = new ArrayList<>();
    private LocalHttps server;
    private final AddressSearchApi addresses = new AddressSearchApi(RuntimeEnvironment.getApplication());
    private final RegisterCreditTask cards = new RegisterCreditTask(RuntimeEnvironment.getApplication());

    private abstract class Recorder implements RequestListener, TimeoutListener {
        public void notifyResult(String action, ApiException2 e) { results.add(action + " " + e.code); }
    }

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("access_token", "TOKEN1").putString("members_number", "1000234").commit();
        addresses.listener = new Recorder() {
            public void notifyValue(String action, Object value) {
                ItemInfo a = (ItemInfo) value;
                results.add(action + " " + a.url + "/" + a.label + "/" + a.text);
            }
        };
        cards.listener = new Recorder() {
            public void notifyValue(String action, Object value) { results.add(action + " " + ((IntHolder) value).value); }
        };
    }

    private void await(int count) throws InterruptedException {
        LocalHttps.idleUntil(() -> results.size() >= count);
    }

    private String sent(String path) throws Exception {
        return URLDecoder.decode(server.last(path).body, "UTF-8");
    }

    private void registerCard(int count) throws InterruptedException {
        ProductInfo form = new ProductInfo();
        form.size = "2";
        form.color = "4111111111111111";
        form.material = "TARO YAMADA";
        form.stock = "07";
        form.shipping = "2030";
        cards.requestWithAuthCheck(false, 0, form);
        await(count);
    }

    @Test
    public void postalCodeGivesPrefectureCityAndStreet() throws Exception {
        server.xml(MASTER, "<result><result_code>200</result_code><records><record>" + field("c_prefecture0", "13")
                + field("c_address0", "渋谷区") + field("c_addressDetail0", "神宮前1-2") + "</record></records></result>");

        addresses.search("1500001");
        await(1);

        String body = sent(MASTER);
        assertEquals("crm-api.shop.example", server.last(MASTER).host);
        assertTrue(body, body.contains("api_id=search_address") && body.contains("c_zip0Code=1500001")
                && body.contains("access_token=TOKEN1") && body.contains("<column>c_addressDetail0</column>"));
        assertEquals("[ACTION_SEARCH_ADDRESS 13/渋谷区/神宮前1-2]", results.toString());
    }

    @Test
    public void unknownPostalCodeAndFailedSearchAreErrors() throws Exception {
        server.xml(MASTER, "<result><result_code>200</result_code><records></records></result>");
        server.reply(MASTER, 500, "text/plain", "error");

        addresses.search("0000000");
        await(1);
        addresses.search("1500001");
        await(2);

        assertEquals("[ACTION_SEARCH_ADDRESS INVALID_RESULT_TYPE, ACTION_SEARCH_ADDRESS NETWORK_ERROR]", results.toString());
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
        assertEquals("[ACTION_REGISTER_CREDIT 200]", results.toString());
    }

    @Test
    public void refusedCardAndEmptyReplyAreErrors() throws Exception {
        server.reply(USER, 500, "text/plain", "error");
        server.xml(USER, "");

        registerCard(1);
        registerCard(2);

        assertEquals("[ACTION_REGISTER_CREDIT SERVER_ERROR, ACTION_REGISTER_CREDIT NETWORK_ERROR]", results.toString());
    }
}
