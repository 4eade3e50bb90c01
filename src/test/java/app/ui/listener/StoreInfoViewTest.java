/*
 * End-to-end tests of StoreInfoView on My Page, logging in and stepping through the app with
 * JobTestBase's helpers against a server that serves JSON data files. visitors recomputes the
 * expected hourly counts for a store and day straight from store_analytics.json. shown reads the
 * chart's values for a day with empty slots dropped, so the two lists can be compared directly. A
 * member whose favourite shop is set sees that store's name, limit and traffic; without one no
 * analytics call is made at all.
 */
package app.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import app.data.StoreDataManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.widget.BarChart;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Page's store panel (StoreInfoView): the traffic of the member's store from the analytics. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoViewTest extends JobTestBase {

    /** A new process: no store directory loaded yet. */
    @Before
    public void newProcess() {
        // Nulling the singleton forces the view to load the store directory again, as a fresh
        // start would.
        StoreDataManager.instance = null;
    }

    /** Logged in as that member, on My Page: the store panel. */
    private StoreInfoView myPage(String member, String password) throws Exception {
        logIn(member, password);
        steps("tap register_member", "tap navi_tab_my_page", "wait 2");
        return ((RenteNorActivity) device.top()).storeInfoView;
    }

    /** The store's visitors per hour on that day, as the analytics data gives them. */
    private List<Integer> visitors(String shop, LocalDate day) throws Exception {
        List<Integer> visitors = new ArrayList<>();
        JSONArray locations = server.data("store_analytics.json").getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            if (location.getString("store_id").equals(shop) && location.has("visitors_by_hour")) {
                // getValue runs from 1 for Monday to 7 for Sunday, so only Saturday and Sunday are
                // scaled; with a factor of 1.5, 40 visitors become 60.
                double factor = day.getDayOfWeek().getValue() >= 6 ? location.getDouble("weekend_factor") : 1;
                for (int hour = 0; hour < 24; hour++) {
                    // Hours missing from the data are skipped, matching shown, which drops the
                    // chart's empty slots.
                    if (location.getJSONObject("visitors_by_hour").has(String.valueOf(hour))) {
                        visitors.add((int) Math.round(location.getJSONObject("visitors_by_hour").getInt(String.valueOf(hour)) * factor));
                    }
                }
            }
        }
        return visitors;
    }

    /** The chart's values of the day that many days back, its empty slots left out. */
    private List<Integer> shown(StoreInfoView view, int daysBack) {
        List<Integer> values = new ArrayList<>();
        for (BarChart.BarData.BarEntry entry : view.chart.data.getEntriesForDay(daysBack)) {
            // Negative values mark empty slots in the chart.
            if (entry.value >= 0) {
                values.add(entry.value);
            }
        }
        return values;
    }

    @Test
    public void theMembersStoreShowsItsLimitAndItsVisitorsByHour() throws Exception {
        StoreInfoView view = myPage("100000001", "crew-pass1");

        assertEquals("Shibuya Store", ((TextView) view.findViewById(jp.co.rentenor.crewmembersapp.R.id.shop_name)).getText().toString());
        assertEquals(120, view.chart.data.total);
        assertEquals(visitors("0101", LocalDate.now().minusDays(7)), shown(view, 7));
    }

    @Test
    public void anotherStoreShowsItsOwnTraffic() throws Exception {
        // Set before logging in so member 2 gets store 0102; the last test logs in as the same
        // member without this and gets no store.
        server.data("crm.json").getJSONArray("members").getJSONObject(1).put("c_v_favoriteShopCode", "0102");
        StoreInfoView view = myPage("100000002", "crew-pass2");

        assertEquals(80, view.chart.data.total);
        assertEquals(visitors("0102", LocalDate.now().minusDays(3)), shown(view, 3));
    }

    @Test
    public void aMemberWithoutAStoreGetsNoTraffic() throws Exception {
        StoreInfoView view = myPage("100000002", "crew-pass2");

        assertFalse(view.shopValid);
        assertNull(view.chart.data);
        // Not one call may reach the analytics path when the member has no store.
        for (LocalServer.Call call : server.received) {
            assertFalse(call.path, call.path.equals("/v2/datamine"));
        }
    }
}
