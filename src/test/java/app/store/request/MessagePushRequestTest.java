/*
 * Checks MessagePushRequest, which loads CRM notices (list, body, read marks) and the push
 * history, and MessageListManager, which merges both into one list. Requests run through
 * requestWithAuthCheck or an Rx chain; each callback the request makes is written as a string into
 * reports. The tests then compare that list and the CRM forms recorded by the server. The
 * MessageListManager singleton and its static messages are cleared before each test, so no list
 * carries over between tests.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static app.store.request.CrmFixture.form;
import static app.store.request.CrmFixture.reply;
import static org.junit.Assert.*;

import android.app.Application;

import app.data.MessageListManager;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.net.callback.ShareCallback;
import app.theme.ThemeItem;
import app.util.ApiException2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Messages: CRM notices (list, body, read) and the B-dash push history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagePushRequestTest extends LocalHttpsTestBase {

    private static final String USER = "/webapi/user/";
    private static final String HISTORY = "/v2/push/history/Px/484/result.json";
    /**
     * One notice record as the CRM list returns it: id N-1, type 2, publish date, title and an
     * unread flag of 0.
     */
    private static final String NOTICE = field("c_notice_id", "N-1") + field("c_notice_type", "2")
            + field("c_notice_publish_date", "2024/05/01") + field("c_notice_title", "Sale")
            + field("c_v_notice_read", "0");
    /**
     * One push history entry, found by its id, with title, message, description and delivery time.
     */
    private static final String PUSH = "{\"a\":{\"id\":\"B-1\",\"title\":\"Hello\",\"message\":\"Hi\","
            + "\"description\":\"More\",\"delivery_time\":\"2024-05-03T10:00:00\"}}";

    private final List<String> reports = new ArrayList<>();
    /**
     * Turns each callback into one string: body|sender|subject for a shown message, action=value
     * for a value, and action!code for an error. Array values are written as "args" so the
     * expected strings don't depend on array contents.
     */
    private final ShareCallback listener = new ShareCallback() {
        @Override
        public void dispatchKeyValues(String body, String sender, String subject) {
            reports.add(body + "|" + sender + "|" + subject);
        }

        @Override
        public void notifyValue(String action, Object value) {
            reports.add(action + "=" + (value instanceof Object[] ? "args" : value));
        }

        @Override
        public void notifyResult(String action, ApiException2 error) {
            reports.add(action + "!" + error.code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Stores the token, the member number sent as c_loginId and the registration id sent as
        // notification_id to the push history.
        CrmFixture.prefs("access_token", "TOKEN1", "members_number", "M100", "registration_id", "REG1");
        MessageListManager.instance = null;
        MessageListManager.messages = null;
    }

    /** As RenteNorActivity.onMessageListInflated: the manager listens to its loader and updates. */
    private Boolean loadList() throws Exception {
        // The manager listens to its own loader, so the loader's results update the manager. The
        // added listener records the boolean the update ends with. Clearing first makes the list
        // start empty before update runs.
        MessageListManager manager = MessageListManager.getInstance();
        manager.messageLoader = new MessagePushRequest(context);
        manager.messageLoader.resultListener = manager;
        Boolean[] loaded = new Boolean[1];
        manager.listeners.add(ok -> loaded[0] = ok);
        manager.clearMessages();
        manager.update();
        LocalHttps.idleUntil(() -> loaded[0] != null);
        // The load must also have cleared the manager's loading flag by the time it reports.
        assertFalse(manager.loading);
        return loaded[0];
    }

    private void run(int event, Object... args) throws Exception {
        MessagePushRequest request = new MessagePushRequest(context);
        request.resultListener = listener;
        int before = reports.size();
        request.requestWithAuthCheck(false, event, args);
        // Waits until at least one new report appears, so each call to run covers exactly one
        // request's callbacks.
        LocalHttps.idleUntil(() -> reports.size() > before);
    }

    /**
     * Collects the decoded forms of the CRM calls in the order received, so index 0 is the first
     * CRM call of the test.
     */
    private List<Map<String, String>> crmForms() throws Exception {
        List<Map<String, String>> forms = new ArrayList<>();
        for (Call r : server.received) {
            if (r.path.equals(USER)) {
                forms.add(form(r));
            }
        }
        return forms;
    }

    @Test
    public void listJoinsCrmNoticesAndPushHistory() throws Exception {
        server.xml(USER, reply(NOTICE));
        server.json(HISTORY, PUSH);

        // Both the CRM list and the push history reply succeed, and the merged list holds one
        // entry from each.
        assertTrue(loadList());

        List<ThemeItem> sorted = MessageListManager.getInstance().getSortedMessages();
        assertEquals(2, sorted.size());
        // The push entry sorts first and carries its id as the code with type BDASH. The notice
        // entry follows, with its title held in linkUrl.
        assertEquals("B-1", sorted.get(0).code);
        assertEquals(ThemeItem.ThemeType.BDASH, sorted.get(0).type);
        assertEquals("Sale", sorted.get(1).linkUrl);
        assertEquals("M100", form(server.last(USER)).get("c_loginId"));
        Call push = server.last(HISTORY);
        assertEquals("delivery-pub.bdash-cloud.com", push.host);
        // The push history is queried with the registration id from the prefs, and
        // with_trial=true.
        assertEquals("with_trial=true&notification_id=REG1", push.query);
        assertEquals("Bearer YOUR_BDASH_API_TOKEN", push.headers.getFirst("Authorization"));
    }

    @Test
    public void crmListFailureEndsTheLoadWithAnEmptyList() throws Exception {
        server.reply(USER, 500, "text/plain", "");

        // A CRM failure still ends the load with true, an empty message list, and no push history
        // request at all.
        assertTrue(loadList());

        assertTrue(MessageListManager.messages.isEmpty());
        assertNull(server.last(HISTORY));
    }

    /** As MessageDetailsFragment for a list item: (code, title, read flag). */
    @Test
    public void unreadBodyIsShownAndMarkedRead() throws Exception {
        ThemeItem cached = new ThemeItem();
        cached.code = "N-1";
        // The cached item's description holds the read flag: "0" before the body is shown, and "1"
        // afterwards, as asserted below.
        cached.description = "0";
        MessageListManager.messages = new ArrayList<>();
        MessageListManager.messages.add(cached);
        server.xml(USER, reply(field("c_notice_body", "Line 1\nLine 2")));

        // Event 1 with the item's code, "2" and read flag "0"; two CRM calls follow, the body
        // lookup and then read_notice.
        run(1, "N-1", "2", "0");

        assertEquals("[ACTION_MESSAGE_BODY=Line 1\nLine 2]", reports.toString());
        assertEquals("1", cached.description);
        List<Map<String, String>> forms = crmForms();
        assertEquals("N-1", forms.get(0).get("c_notice_id"));
        // The body request names its column in the xml parameter.
        assertTrue(forms.get(0).get("xml").contains("<column>c_notice_body</column>"));
        assertEquals("read_notice", forms.get(1).get("api_id"));
        assertEquals("N-1", forms.get(1).get("c_notice_id"));
    }

    /** As MessageFragment: an opened item (code, title), then "all read". */
    @Test
    public void readCallsSendTheNoticeIdOrAll() throws Exception {
        server.xml(USER, reply(""));

        // Event 3 marks one opened notice read; event 4 takes no arguments and marks every notice
        // read.
        run(3, "N-1", "2");
        run(4);

        assertEquals("[ACTION_MESSAGE_READ=args, ACTION_MESSAGE_ALL_READ=args]", reports.toString());
        List<Map<String, String>> forms = crmForms();
        assertEquals("N-1", forms.get(0).get("c_notice_id"));
        // For "all read" the notice id is the literal "all" and no title field is sent.
        assertEquals("all", forms.get(1).get("c_notice_id"));
        assertFalse(forms.get(1).containsKey("c_notice_title"));
    }

    /** As MessageDetailsFragment started by a CRM push: list, then the body of the pushed id. */
    @Test
    public void pushedNoticeIsLookedUpShownAndMarkedRead() throws Exception {
        server.xml(USER, reply(NOTICE));
        server.xml(USER, reply(field("c_notice_body", "Big sale")));

        // Event 2 with just the pushed id makes three CRM calls: the list, the body of N-1 and the
        // read mark. The body goes out through dispatchKeyValues with the publish date and title
        // from the list.
        run(2, "N-1");

        assertEquals("[Big sale|2024/05/01|Sale]", reports.toString());
        List<Map<String, String>> forms = crmForms();
        assertEquals("N-1", forms.get(1).get("c_notice_id"));
        assertEquals("read_notice", forms.get(2).get("api_id"));
    }

    /** As MessageDetailsFragment started by a B-dash push. */
    private void searchPushHistory(String id) throws Exception {
        MessagePushRequest request = new MessagePushRequest(context);
        request.resultListener = listener;
        // Looks the id up in the push history on an io thread, then delivers the hit or the error
        // on the main thread.
        Observable.fromCallable(() -> request.searchBDashMessage(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(request::onBDashMessage, request::onBDashError);
        LocalHttps.idleUntil(() -> !reports.isEmpty());
    }

    @Test
    public void pushHistoryMessageIsFoundById() throws Exception {
        server.json(HISTORY, PUSH);

        searchPushHistory("B-1");

        // The shown body is the message and description joined by a newline, and the delivery time
        // is reduced to 2024/05/03.
        assertEquals("[Hi\nMore|2024/05/03|Hello]", reports.toString());
    }

    @Test
    public void pushHistoryWithoutTheIdIsReportedAsANetworkError() throws Exception {
        server.json(HISTORY, PUSH);

        // The reply has only B-1, so looking up B-9 ends in NETWORK_ERROR and no message is shown.
        searchPushHistory("B-9");

        assertEquals("[ACTION_MESSAGE_SEARCH_PUSH_MESSAGE!NETWORK_ERROR]", reports.toString());
    }
}
