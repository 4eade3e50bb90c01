/*
 * Runs four My Page member calls against the CRM user/ path and checks what reaches the shared
 * CrmFixture listener and the form each call posts. setUp stores two different ids, so a test can
 * tell which one a call reads: the member card sends members_number, while points use login_id.
 * run starts a task through requestWithAuthCheck and waits for one report; other tests start tasks
 * through refresh, updateStamp or requestHistory. The history tests wire HistoryManager to a
 * SalesHistoryFeed whose callback is the manager; the manager's listener writes "ok/kind" into the
 * shared reports.
 */
package app.store.request;

import static app.model.CrmXml.field;
import static app.store.request.CrmFixture.form;
import static app.store.request.CrmFixture.reply;
import static org.junit.Assert.*;

import android.app.Application;

import app.data.HistoryManager;
import app.data.TotalCounter;
import app.member.MemberInfo;
import app.model.point.PointItem;
import app.net.LocalHttpsTestBase;
import app.util.ApiException2;

import i.a.a.a.g.sort.SortKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The member calls of My Page: member card (MembersCardTask), points (CurrentPointRequest), stamps
 * (StampTask) and check-in history (SalesHistoryFeed with HistoryManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberDataTasksTest extends LocalHttpsTestBase {

    private static final String USER = "/webapi/user/";

    /** Stands for the screens: RenteNorActivity, LoginActivity, PointFragment, the stamp views, the history list. */
    private final CrmFixture.Listener listener = new CrmFixture.Listener();

    @Before
    public void setUp() throws Exception {
        // M100 and 1000234 differ, so each form's c_loginId shows which preference the call reads.
        CrmFixture.prefs("access_token", "TOKEN1", "members_number", "M100", "login_id", "1000234");
    }

    private Map<String, String> sent() throws Exception {
        return form(server.last(USER));
    }

    /**
     * The event argument selects the call; await(1) runs the looper until the first report
     * arrives.
     */
    private void run(CrmAuthRequest task, int event) throws Exception {
        task.requestWithAuthCheck(false, event);
        listener.await(1);
    }

    @Test
    public void memberCardGivesTheParsedMember() throws Exception {
        // The member card takes its number from c_netPoint: 1200 becomes cardNumber.
        server.xml(USER, reply(field("c_name0", "Yamada Hanako") + field("c_netPoint", "1200")));
        MembersCardTask task = new MembersCardTask(context);
        task.listener = listener;

        run(task, 0);

        assertEquals("ACTION_MEMBERS_UPDATE", listener.action);
        assertEquals("1200", ((MemberInfo) listener.value).cardNumber);
        Map<String, String> form = sent();
        assertEquals("search_member", form.get("api_id"));
        assertEquals("M100", form.get("c_loginId"));
        assertTrue(form.get("xml"), form.get("xml").contains("<column>c_netPoint</column>"));
    }

    @Test
    public void memberCardRefusedForTheCredentialsReportsInvalidIdPassword() throws Exception {
        // A 501 with an empty body is reported with the INVALID_ID_PASSWORD code.
        server.reply(USER, 501, "text/plain", "");
        MembersCardTask task = new MembersCardTask(context);
        task.listener = listener;

        run(task, 0);

        assertEquals(ApiException2.ErrorCode.INVALID_ID_PASSWORD, listener.code());
    }

    @Test
    public void eachPointRecordBecomesAPointItem() throws Exception {
        // Two point records: type 1 with 1200 points and an expiry date, and type 2 with 300
        // points and a fair message that becomes campaignName.
        server.xml(USER, reply(field("c_current_point_point_type", "1")
                        + field("c_current_point_remaining_point", "1200") + field("c_current_point_expiration_date", "2025-03-31"),
                field("c_current_point_point_type", "2") + field("c_current_point_remaining_point", "300")
                        + field("c_current_point_point_fair_message", "Spring fair")));
        CurrentPointRequest request = new CurrentPointRequest(context);
        request.listener = listener;
        // refresh starts the search; await waits for the first value or result.
        request.refresh();
        listener.await();

        assertEquals("ACTION_CURRENT_POINT", listener.action);
        @SuppressWarnings("unchecked")
        List<PointItem> points = (List<PointItem>) listener.value;
        assertEquals(2, points.size());
        assertEquals("1200", points.get(0).point);
        assertEquals("2025-03-31", points.get(0).expireDate);
        assertEquals("2", points.get(1).pointType);
        assertEquals("Spring fair", points.get(1).campaignName);
        assertEquals("search_current_point", sent().get("api_id"));
        assertEquals("1000234", sent().get("c_loginId"));
    }

    @Test
    public void pointServerErrorGivesNoPointList() throws Exception {
        // A 500 is not turned into an error code: the action arrives with neither a value nor an
        // error.
        server.reply(USER, 500, "text/plain", "");
        CurrentPointRequest request = new CurrentPointRequest(context);
        request.listener = listener;

        run(request, 0);

        assertEquals("ACTION_CURRENT_POINT", listener.action);
        assertNull(listener.value);
        assertNull(listener.error);
    }

    @Test
    public void unusedStampsGoToTheCounter() throws Exception {
        // Unused stamps of both kinds are summed in the shared counter: 3 + 2 gives 5.
        server.xml(USER, reply(field("c_check_in_stamp_kind", "1") + field("c_check_in_unused_stamp", "3"),
                field("c_check_in_stamp_kind", "2") + field("c_check_in_unused_stamp", "2")));
        StampTask task = new StampTask(context);
        task.listener = listener;
        task.updateStamp();
        listener.await();

        assertEquals("ACTION_UPDATE_STAMP", listener.action);
        assertEquals(5, TotalCounter.getInstance().sumItemCounts());
        assertEquals("search_stamp", sent().get("api_id"));
    }

    @Test
    public void stampExpiryIsKeptForTheStampViews() throws Exception {
        server.xml(USER, reply(field("c_stampExpireDtime", "2024/12/31 23:59:59")));
        StampTask task = new StampTask(context);
        task.listener = listener;

        // Event 1 makes the stamp task fetch the expiry and report ACTION_UPDATE_STAMP_EXPIRE
        // instead of the stamp counts.
        run(task, 1);

        assertEquals("[ACTION_UPDATE_STAMP_EXPIRE 2024/12/31 23:59:59]", listener.reports.toString());
        // The expiry is also kept in a static field of the application class.
        assertEquals("2024/12/31 23:59:59", RenteNorApplication.sStampExpire);
        assertTrue(sent().get("xml").contains("<column>c_stampExpireDtime</column>"));
    }

    /** As HistoryListLayout.loadData: the shared HistoryManager listens to its SalesHistoryFeed. */
    private HistoryManager historyLoader() {
        // The shared history caches are reset, so each history test starts empty.
        SalesHistoryFeed.initCaches();
        HistoryManager loader = HistoryManager.getInstance();
        loader.listener = (ok, kind) -> listener.reports.add(ok + "/" + kind);
        loader.request = new SalesHistoryFeed(context);
        // The feed reports to the manager, which fills the static caches and then calls the
        // listener set above.
        loader.request.callback = loader;
        return loader;
    }

    @Test
    public void historyDatesAreKeptNewestFirst() throws Exception {
        // Of three dates, the empty one is left out, and the other two are sorted newest first.
        server.xml(USER, reply(field("c_history_date", "2024/04/01"), field("c_history_date", "2024/05/01"),
                field("c_history_date", "")));

        run(historyLoader().request, 0);

        // Kind 0 marks the date list; the date-range load below reports kind 1.
        assertEquals("[true/0]", listener.reports.toString());
        List<String> keys = new ArrayList<>();
        for (SortKey key : HistoryManager.sortKeys) {
            keys.add(key.key);
        }
        assertEquals("[2024/05/01, 2024/04/01]", keys.toString());
        assertEquals("search_history_date", sent().get("api_id"));
    }

    /** As HistoryListLayout paging: requestHistory(older key, newer key). */
    @Test
    public void checkInsOfADateRangeAreAddedToTheCache() throws Exception {
        // The check-in fields carry a "1." prefix. The record's shop 101 becomes the cached
        // group's store code.
        server.xml(USER, reply(field("1.c_v_check_in_shop", "101")
                + field("1.c_check_in_regist_dtime", "2024/05/01 10:15:00") + field("1.c_check_in_add_point", "50")));
        HistoryManager loader = historyLoader();
        loader.sortMode = 2;

        // The older key is sent as c_from_date and the newer as c_to_date.
        loader.requestHistory("2024/04/01", "2024/05/01");
        listener.await(1);

        assertEquals("[true/1]", listener.reports.toString());
        assertEquals(1, HistoryManager.historyGroupsCache.size());
        assertEquals("101", HistoryManager.historyGroupsCache.get(0).storeCode);
        Map<String, String> form = sent();
        assertEquals("search_check_in_history", form.get("api_id"));
        assertEquals("2024/04/01", form.get("c_from_date"));
        assertEquals("2024/05/01", form.get("c_to_date"));
    }
}
