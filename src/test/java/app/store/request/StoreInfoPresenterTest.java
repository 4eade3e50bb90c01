/*
 * Tests StoreInfoPresenter.loadStoreLimit against the local server, with a stub view that records
 * every chart or error it receives in shown. setUp resets StoreDataManager and feeds it one
 * location mapping store 101 to uuid u-101, which every request is expected to carry. load calls
 * the presenter and waits for one new item, returning it only if it is chart data. The replies are
 * served in order per path: the occupancy limit, then the day's hours, then the hourly totals. The
 * tests check the call order, caching between loads, and what is shown when calls fail.
 */
package app.store.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.data.StoreDataManager;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.net.callback.ViewCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.widget.BarChart;

import localserver.LocalServer.Call;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store tab's traffic chart as loadStoreLimit chains it: limit, today's hours, hourly totals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreInfoPresenterTest extends LocalHttpsTestBase {

    private static final String DATAMINE = "/v2/datamine";
    private static final String HOURS = "/v1/storehours";
    /**
     * Today's date as yyyy-MM-dd, used to key the hours reply; it is fixed once when the class
     * loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(new Date());

    private final List<Object> shown = new ArrayList<>();
    private StoreInfoPresenter presenter;

    @Before
    public void setUp() throws Exception {
        StoreDataManager.instance = null;
        // The location sits inside a nested array under nodes; only store_id and uuid are given.
        StoreDataManager.getInstance().onLocationsLoaded(new JSONObject("{\"nodes\":[[{\"store_id\":\"101\",\"uuid\":\"u-101\"}]]}"));
        presenter = new StoreInfoPresenter();
        presenter.view = new ViewCallback() {
            public Context getContext() { return context; }
            public void onBarSelected(BarChart.BarData data, long time) { shown.add(data); }
            public void onFailure(Throwable error) { shown.add(error); }
        };
    }

    private BarChart.BarData load(boolean forceRefresh) throws InterruptedException {
        int before = shown.size();
        presenter.loadStoreLimit("101", forceRefresh);
        LocalHttps.idleUntil(() -> shown.size() > before);
        // A Throwable yields null, so a failed load can be checked with assertNull.
        return shown.get(before) instanceof BarChart.BarData ? (BarChart.BarData) shown.get(before) : null;
    }

    private static String totals() {
        // Built from the current calendar so the reply's day is today; Calendar.MONTH counts from
        // 0, hence the +1. The day totals 30 and has one hourly slot, 12:00 to 13:00, with 25.
        Calendar c = Calendar.getInstance();
        return "{\"ok\":true,\"metrics\":[{\"data\":[{\"value\":30,\"group\":{\"from\":{\"year\":" + c.get(Calendar.YEAR)
                + ",\"month\":" + (c.get(Calendar.MONTH) + 1) + ",\"day\":" + c.get(Calendar.DAY_OF_MONTH) + "},"
                + "\"start\":\"00:00\",\"finish\":\"23:59\"},\"next_level\":["
                + "{\"value\":25,\"group\":{\"start\":\"12:00\",\"finish\":\"13:00\"}}]}]}]}";
    }

    private void replyAll() {
        // Two limit values, 0 and 80; the chart is expected to show 80 as its total.
        server.json(DATAMINE, "{\"ok\":true,\"metrics\":[{\"data\":[{\"value\":0},{\"value\":80}]}]}");
        server.json(DATAMINE, totals());
        // Opening 11:00 and closing 20:00 at +09:00 are expected to come out as the chart's time
        // range {"11:00", "20:00"}.
        server.json(HOURS, "{\"result\":{\"u-101\":{\"" + TODAY + "T00:00:00Z\":{\"open\":\"" + TODAY
                + "T11:00:00+09:00\",\"close\":\"" + TODAY + "T20:00:00+09:00\"}}}}");
    }

    private String sent(int index) throws Exception {
        Call r = server.received.get(index);
        JSONObject body = new JSONObject(r.body);
        // No space separates locations from stores, so "[\"u-101\"]null" means the uuid was sent
        // as locations and no stores array, while the hours call gives "null[\"u-101\"]".
        return r.method + " " + r.host + r.path + " " + body.optJSONArray("metrics") + " "
                + body.optJSONArray("locations") + body.optJSONArray("stores");
    }

    @Test
    public void chartGetsLimitHoursAndTodaysTotals() throws Exception {
        replyAll();

        BarChart.BarData data = load(false);

        // Exactly three calls in this order: limit, then hours, then totals, the totals going to a
        // different host from the first two.
        assertEquals(3, server.received.size());
        assertEquals("POST tenant.api.example/v2/datamine [\"occupancy_limit\"] [\"u-101\"]null", sent(0));
        assertEquals("POST tenant.api.example/v1/storehours null null[\"u-101\"]", sent(1));
        assertEquals("POST store-analytics.example/v2/datamine [\"total_occupancy\"] [\"u-101\"]null", sent(2));
        assertEquals(80, data.total);
        assertArrayEquals(new String[]{"11:00", "20:00"}, data.timeRange);
        // Stays -2 if no entry starts at 12:00, so the assertion below fails instead of passing on
        // a default.
        int noon = -2;
        for (BarChart.BarData.BarEntry entry : data.getEntriesForDay(0)) {
            noon = entry.startTime.equals("12:00") ? entry.value : noon;
        }
        assertEquals(25, noon);
    }

    @Test
    public void secondLoadUsesTheCacheAndForceRefreshOnlyTheTotals() throws Exception {
        replyAll();
        load(false);

        // A second load without forceRefresh makes no call; the forced one makes exactly one, to
        // the totals host, and keeps the cached limit of 80.
        load(false);
        assertEquals(3, server.received.size());
        BarChart.BarData refreshed = load(true);

        assertEquals(4, server.received.size());
        assertEquals("store-analytics.example", server.received.get(3).host);
        assertEquals(80, refreshed.total);
    }

    @Test
    public void failedLimitAndHoursStillShowTotalsAndFailedTotalsReachTheView() throws Exception {
        // The datamine queue serves the failing limit, then the totals, then a failing reply for
        // the forced refresh below; hours fail as well.
        server.reply(DATAMINE, 500, "text/plain", "error");
        server.json(DATAMINE, totals());
        server.reply(DATAMINE, 500, "text/plain", "error");
        server.reply(HOURS, 500, "text/plain", "error");

        BarChart.BarData data = load(false);
        // With the limit failed the total is -1, and with hours failed there is no time range, yet
        // chart data is still shown.
        assertEquals(-1, data.total);
        assertNull(data.timeRange);

        assertNull(load(true));
        // Index 1 is the second item shown: the refresh's error reached the view through
        // onFailure.
        assertTrue(shown.get(1) instanceof Throwable);
    }
}
