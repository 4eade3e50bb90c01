package jp.co.rentenor.crewmembersapp.activity.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.StaffDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coordinates and staff as the start command reaches them: the staff search from Home's staff
 * section (filters, paging), a staff member's profile and coordinates, a coordinate's details
 * (hashtag, Instagram), and a stylist chosen from a staff profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateJobTest extends JobTestBase {

    private void steps(String... lines) throws Exception {
        for (String line : lines) {
            device.step(line);
        }
    }

    private Fragment shown() {
        return ((RenteNorActivity) device.top()).currentNanoFragment();
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private String lastQuery(String path) {
        String query = null;
        for (LocalServer.Call call : server.received) {
            query = call.path.endsWith(path) ? call.query : query;
        }
        return query;
    }

    private CoordinateStaffListFragment staffList() throws Exception {
        device.launch();
        device.pass(3500);
        steps("tap V_Start_Button", "tap women_button", "tap register_member", "wait 1");
        for (int i = 0; i < 5; i++) {
            steps("swipe home_first_list -400");
        }
        steps("tap staff_more", "wait 1");
        return (CoordinateStaffListFragment) shown();
    }

    @Test
    public void staffAreFoundByFilterAndPageAndTheirCoordinateOpensWithItsHashtagAndInstagram() throws Exception {
        CoordinateStaffListFragment list = staffList();
        assertEquals(10, list.adapter.items.size());
        assertEquals("12 matches", text("caseCountLabel"));
        steps("swipe recyclerView -3000", "wait 1");
        assertEquals(12, list.adapter.items.size());

        steps("tap genderTab", "tap MEN", "tap genderDoneButton", "wait 1");
        assertTrue(lastQuery("app_stafflist.aspx").contains("gender=1"));
        assertEquals("Ken Mori", list.adapter.items.get(0).staffName);
        assertEquals(4, list.adapter.items.size());

        steps("tap crewDetailBottom", "wait 1");
        assertTrue(shown() instanceof StaffDetailsFragment);
        assertEquals("Ken Mori", text("staff_name_txt"));
        steps("tap instagram_layout");
        assertEquals("https://www.instagram.com/ken.denim", device.outside.get(0).getDataString());

        steps("tap product_image", "wait 1");
        assertTrue(shown() instanceof CoordinateDetailsFragment);
        assertTrue(lastQuery("app_coordinatedetail.aspx").contains("coordinate=c0004"));
        steps("tap denim", "wait 1");
        assertTrue(shown() instanceof SearchResultFragment);
    }

    @Test
    public void aStylistChosenOnAStaffProfileIsKept() throws Exception {
    }
}
