/*
 * Checks the staff list requests against a local server. setUp gives a bare application object
 * only a request queue, resets the repository and manager singletons and installs a store holder
 * whose member remark is "ST2". fetchStaffList caches the list on the manager and in the
 * repository under its key, picks the current staff by that remark and posts one event.
 * requestStaffList only passes the page to the listener set for its key. The last test sends
 * failing replies down both paths.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.coordinate.model.StaffStoreList;
import app.core.TypedEvents;
import app.member.MemberInfo;
import app.net.LocalHttpsTestBase;
import app.net.Outcome;

import io.reactivex.observers.TestObserver;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The staff list: fetchStaffList (personal stylist, banner) caches it and picks the member's
 * stylist; requestStaffList with a listener (staff list screen, home) only hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaffListManagerTest extends LocalHttpsTestBase {

    /**
     * Every staff request in these tests goes to this path.
     */
    private static final String PATH = "/services/api/app_stafflist.aspx";
    /**
     * Two staff with codes ST1 and ST2 and one store; the ST2 entry is the one that setUp's remark
     * selects.
     */
    private static final String STAFF = "[{\"status\":\"1\",\"count\":\"2\",\"staff_list\":["
            + "{\"staff\":\"1\",\"staff_code\":\"ST1\",\"staff_name\":\"Aoi\",\"area\":\"1\"},"
            + "{\"staff\":\"2\",\"staff_code\":\"ST2\",\"staff_name\":\"Ren\",\"area\":\"2\"}],"
            + "\"store_search_list\":[{\"store\":\"S1\",\"store_name\":\"Ginza\",\"area\":\"1\",\"area_name\":\"Tokyo\"}]}]";

    private RenteNorApplication application;
    private StaffListManager manager;

    @Before
    public void setUp() throws Exception {
        // only its queue is used; the app's onCreate (ABF SDK start) is not needed here
        application = new RenteNorApplication();
        // The tests read this queue back through getRequestQueue and hand the application itself
        // to fetchStaffList.
        application.requestQueue = newQueue();
        // Both singletons are cleared so that a list cached by an earlier test cannot answer
        // fetchStaffList without a request.
        ContentRepository.instance = null;
        StaffListManager.instance = null;
        manager = StaffListManager.getInstance();
        // fetchStaffList matches staff codes against this member's remark, and tearDown clears the
        // holder.
        StoreHolder.instance = new StoreHolder();
        StoreHolder.instance.store = new MemberInfo();
        StoreHolder.instance.store.remark = "ST2";
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not see this member.
        StoreHolder.instance = null;
    }

    @Test
    public void fetchedListIsCachedAndPicksTheMembersStylist() throws Exception {
        server.json(PATH, STAFF);
        // Subscribed before the fetch, so the one event it posts is counted.
        TestObserver<Object> events = TypedEvents.subject.test();
        Outcome outcome = new Outcome();

        manager.fetchStaffList(application, "personal_staff_banner_key", outcome);
        // Waits for the reply to reach the outcome.
        outcome.await();

        StaffStoreList list = (StaffStoreList) outcome.value;
        // One object serves as the manager's list, as the repository's entry under the key and as
        // the value given to the outcome.
        assertSame(list, manager.staffList);
        assertSame(list, ContentRepository.getInstance().staffLists.get("personal_staff_banner_key"));
        // Staff code ST2 matches the remark, so the second entry becomes the current one.
        assertEquals("Ren", manager.currentStaffItem.staffName);
        assertEquals(1, events.valueCount());
        Uri url = server.shopQuery("app_stafflist.aspx");
        // The fetch sends gender 3 and no p or ps, unlike the paged request in the next test.
        assertEquals("3", url.getQueryParameter("gender"));
        assertNull(url.getQueryParameter("p"));
        assertNull(url.getQueryParameter("ps"));

        // A second fetch under another key returns the cached list at once, with no await, and the
        // server has still seen only one call.
        Outcome again = new Outcome();
        manager.fetchStaffList(application, "other", again);
        assertSame(list, again.value);
        assertEquals(1, server.received.size());
    }

    @Test
    public void listenerGetsThePageWithoutTouchingTheCache() throws Exception {
        server.json(PATH, STAFF);
        Outcome outcome = new Outcome();
        RequestStaffList request = new RequestStaffList();
        // MEN goes out as gender 1, page 2 goes out as p, and ps goes out as 10 although the test
        // never sets it.
        request.gender = RequestStaffList.StaffGender.MEN;
        request.keyword = "denim";
        request.sort = "new";
        request.page = "2";

        // The listener is set for the key before the request, and requestStaffList finds it by
        // that key.
        manager.setListener("coordinate_staff", outcome);
        manager.requestStaffList(application.getRequestQueue(), "coordinate_staff", request);
        outcome.await();

        assertEquals(2, ((StaffStoreList) outcome.value).staffs.size());
        // The listener path leaves the manager's cached list null.
        assertNull(manager.staffList);
        Uri url = server.shopQuery("app_stafflist.aspx");
        assertEquals("1", url.getQueryParameter("gender"));
        assertEquals("denim", url.getQueryParameter("keyword"));
        assertEquals("new", url.getQueryParameter("sort"));
        assertEquals("2", url.getQueryParameter("p"));
        assertEquals("10", url.getQueryParameter("ps"));
    }

    @Test
    public void failuresReachOnErrorAndCacheNothing() throws Exception {
        // Three bad replies are queued: a 500, an object where the success reply has an array, and
        // truncated JSON.
        server.reply(PATH, 500, "text/html", "<html/>");
        server.json(PATH, "{}");
        server.json(PATH, "{\"staff_list\":[");
        for (int i = 0; i < 3; i++) {
            Outcome fetched = new Outcome();
            // Each failure reaches the error path and leaves staffList null, and the repository
            // still holds an entry under the key, with an empty staff list.
            manager.fetchStaffList(application, "banner", fetched);
            fetched.await();
            assertTrue(fetched.error);
            assertNull(manager.staffList);
            assertTrue(ContentRepository.getInstance().staffLists.get("banner").staffs.isEmpty());
        }
        // The listener path reports failure as well.
        Outcome listed = new Outcome();
        manager.setListener("list", listed);
        manager.requestStaffList(application.getRequestQueue(), "list", new RequestStaffList());
        listed.await();
        assertTrue(listed.error);
    }
}
