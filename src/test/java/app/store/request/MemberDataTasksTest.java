package app.store.request;

import static app.model.CrmXml.field;
import static app.store.request.ShopRequestTaskTest.form;
import static app.store.request.ShopRequestTaskTest.reply;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import app.data.HistoryManager;
import app.data.TotalCounter;
import app.member.MemberInfo;
import app.model.point.PointItem;
import app.net.LocalHttps;
import app.net.callback.CompleteListener;
import app.net.callback.EventListener;
import app.net.callback.LoginListener;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The member calls of My Page: member card (MembersCardTask), points (CurrentPointRequest), stamps
 * (StampTask) and check-in history (SalesHistoryFeed with HistoryManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberDataTasksTest {

    private static final String USER = "/webapi/user/";

    private LocalHttps server;
    private Context context;
    private final List<Object> reports = new ArrayList<>();
    /** Stands for the screens: RenteNorActivity, LoginActivity, PointFragment, the stamp views. */
    private final Listener listener = new Listener();

    private class Listener implements CompleteListener, EventListener, LoginListener {
        @Override
        public void notifyValue(String action, Object value) {
            reports.add(action);
            reports.add(value);
        }

        @Override
        public void notifyResult(String action, ApiException2 error) {
            reports.add(action);
            reports.add(error.code);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", "TOKEN1")
                .putString("members_number", "M100").putString("login_id", "1000234").commit();
    }

    private Map<String, String> sent() throws Exception {
        return form(server.last(USER));
    }

    private void run(CrmAuthRequest task, int event) throws Exception {
        task.requestWithAuthCheck(false, event);
        LocalHttps.idleUntil(() -> !reports.isEmpty());
    }

    @Test
    public void memberCardGivesTheParsedMember() throws Exception {
        server.xml(USER, reply(field("c_name0", "Yamada Hanako") + field("c_netPoint", "1200")));
        MembersCardTask task = new MembersCardTask(context);
        task.listener = listener;

        run(task, 0);

        assertEquals("ACTION_MEMBERS_UPDATE", reports.get(0));
        assertEquals("1200", ((MemberInfo) reports.get(1)).cardNumber);
        Map<String, String> form = sent();
        assertEquals("search_member", form.get("api_id"));
        assertEquals("M100", form.get("c_loginId"));
        assertTrue(form.get("xml"), form.get("xml").contains("<column>c_netPoint</column>"));
    }

    @Test
    public void memberCardRefusedForTheCredentialsReportsInvalidIdPassword() throws Exception {
        server.reply(USER, 501, "text/plain", "");
        MembersCardTask task = new MembersCardTask(context);
        task.listener = listener;

        run(task, 0);

        assertEquals(ApiException2.ErrorCode.INVALID_ID_PASSWORD, reports.get(1));
    }

    @Test
    public void eachPointRecordBecomesAPointItem() throws Exception {
        server.xml(USER, reply(field("c_current_point_point_type", "1")
                        + field("c_current_point_remaining_point", "1200") + field("c_current_point_expiration_date", "2025-03-31"),
                field("c_current_point_point_type", "2") + field("c_current_point_remaining_point", "300")
                        + field("c_current_point_point_fair_message", "Spring fair")));
        CurrentPointRequest request = new CurrentPointRequest(context);
        request.listener = listener;
        request.refresh();
        LocalHttps.idleUntil(() -> !reports.isEmpty());

        assertEquals("ACTION_CURRENT_POINT", reports.get(0));
        @SuppressWarnings("unchecked")
        List<PointItem> points = (List<PointItem>) reports.get(1);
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
        server.reply(USER, 500, "text/plain", "");
        CurrentPointRequest request = new CurrentPointRequest(context);
        request.listener = listener;

        run(request, 0);

        assertEquals("ACTION_CURRENT_POINT", reports.get(0));
        assertNull(reports.get(1));
    }

    @Test
    public void unusedStampsGoToTheCounter() throws Exception {
        server.xml(USER, reply(field("c_check_in_stamp_kind", "1") + field("c_check_in_unused_stamp", "3"),
                field("c_check_in_stamp_kind", "2") + field("c_check_in_unused_stamp", "2")));
        StampTask task = new StampTask(context);
        task.listener = listener;
        task.updateStamp();
        LocalHttps.idleUntil(() -> !reports.isEmpty());

        assertEquals("ACTION_UPDATE_STAMP", reports.get(0));
        assertEquals(5, TotalCounter.getInstance().sumItemCounts());
        assertEquals("search_stamp", sent().get("api_id"));
    }

    @Test
    public void stampExpiryIsKeptForTheStampViews() throws Exception {
        server.xml(USER, reply(field("c_stampExpireDtime", "2024/12/31 23:59:59")));
        StampTask task = new StampTask(context);
        task.listener = listener;

        run(task, 1);

        assertEquals("[ACTION_UPDATE_STAMP_EXPIRE, 2024/12/31 23:59:59]", reports.toString());
        assertEquals("2024/12/31 23:59:59", RenteNorApplication.sStampExpire);
        assertTrue(sent().get("xml").contains("<column>c_stampExpireDtime</column>"));
    }

    /** As HistoryListLayout.loadData: the shared HistoryManager listens to its SalesHistoryFeed. */
    private HistoryManager historyLoader() {
        SalesHistoryFeed.initCaches();
        HistoryManager loader = HistoryManager.getInstance();
        loader.listener = (ok, kind) -> reports.add(ok + "/" + kind);
        loader.request = new SalesHistoryFeed(context);
        loader.request.callback = loader;
        return loader;
    }

    @Test
    public void historyDatesAreKeptNewestFirst() throws Exception {
        server.xml(USER, reply(field("c_history_date", "2024/04/01"), field("c_history_date", "2024/05/01"),
                field("c_history_date", "")));

        run(historyLoader().request, 0);

        assertEquals("[true/0]", reports.toString());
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
        server.xml(USER, reply(field("1.c_v_check_in_shop", "101")
                + field("1.c_check_in_regist_dtime", "2024/05/01 10:15:00") + field("1.c_check_in_add_point", "50")));
        HistoryManager loader = historyLoader();
        loader.sortMode = 2;

        loader.requestHistory("2024/04/01", "2024/05/01");
        LocalHttps.idleUntil(() -> !reports.isEmpty());

        assertEquals("[true/1]", reports.toString());
        assertEquals(1, HistoryManager.historyGroupsCache.size());
        assertEquals("101", HistoryManager.historyGroupsCache.get(0).storeCode);
        Map<String, String> form = sent();
        assertEquals("search_check_in_history", form.get("api_id"));
        assertEquals("2024/04/01", form.get("c_from_date"));
        assertEquals("2024/05/01", form.get("c_to_date"));
    }
}
