/*
 * Checks how store traffic replies are parsed into the store directory, and how the hours and
 * occupancy requests behave against a local server. managerWithStores loads a location reply with
 * two stores, mapping store ids to uuids. parseStoreHours and parseOccupancy then write hours and
 * occupancy onto the store node for an id. The request tests wrap requestStoreHours and
 * requestOccupancy in an Observable, so the emitter they receive gets the parsed value or an
 * error, and they run the looper until the stream ends.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;


import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import localserver.LocalServer.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Store traffic replies (location, store hours, data mine) that the store tab's chart shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDataManagerTest extends LocalHttpsTestBase {

    /**
     * Nodes are an array of arrays of store id and uuid pairs, here for ids 101 and 102.
     */
    private static final String LOCATIONS =
            "{\"nodes\":[[{\"store_id\":\"101\",\"uuid\":\"u-101\"},{\"store_id\":\"102\",\"uuid\":\"u-102\"}]]}";

    /**
     * Uses today's date in the day key and in the open and close times, so the reply always
     * describes the current day.
     */
    private static String hoursReply() {
        // Formatted as yyyy-MM-dd; the day key appends T00:00:00Z, and the times carry a +09:00
        // offset.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(new Date());
        return "{\"result\":{\"u-101\":{\"" + today + "T00:00:00Z\":"
                + "{\"open\":\"" + today + "T10:00:00+09:00\",\"close\":\"" + today + "T21:00:00+09:00\"}}}}";
    }

    private static StoreDataManager managerWithStores() throws Exception {
        StoreDataManager manager = new StoreDataManager();
        // Loading the locations creates the store nodes that the other calls look up by id.
        manager.onLocationsLoaded(new JSONObject(LOCATIONS));
        return manager;
    }

    @Test
    public void locationsHoursAndOccupancyReachTheStore() throws Exception {
        StoreDataManager manager = managerWithStores();

        assertEquals("u-101", manager.getStoreUuid("101"));
        assertEquals("u-102", manager.getStoreUuid("102"));

        // Open at 10:00 and close at 21:00 in the reply become the hours array {"10:00", "21:00"}.
        manager.parseStoreHours("101", new JSONObject(hoursReply()));
        // Of the four data values, the store ends up with 42, so neither the first value nor the
        // last one is taken.
        manager.parseOccupancy("101", new JSONObject(
                "{\"ok\":true,\"metrics\":[{\"data\":[{\"value\":-1},{\"value\":0},{\"value\":42},{\"value\":7}]}]}"));

        StoreDataManager.StoreDirectory.StoreNode store = manager.storeNodes.storesById.get("101");
        assertArrayEquals(new String[]{"10:00", "21:00"}, store.hours);
        assertEquals(42, store.occupancy);
    }

    @Test
    public void malformedRepliesLeaveTheStoreUnchanged() throws Exception {
        // A nodes value that is not an array gives an empty directory instead of an exception.
        StoreDataManager.StoreDirectory empty = new StoreDataManager.StoreDirectory(new JSONObject("{\"nodes\":\"none\"}"));
        assertTrue(empty.storesById.isEmpty());

        StoreDataManager manager = managerWithStores();
        // A result with no day entry leaves hours null.
        manager.parseStoreHours("101", new JSONObject("{\"result\":{}}"));
        // A reply with ok false is ignored even when it has data, and so is an empty metrics list,
        // so occupancy stays at -1.
        manager.parseOccupancy("101", new JSONObject("{\"ok\":false,\"metrics\":[{\"data\":[{\"value\":9}]}]}"));
        manager.parseOccupancy("101", new JSONObject("{\"ok\":true,\"metrics\":[]}"));

        StoreDataManager.StoreDirectory.StoreNode store = manager.storeNodes.storesById.get("101");
        assertNull(store.hours);
        assertEquals(-1, store.occupancy);
        // An unknown id gives the string "-1" instead of null.
        assertEquals("-1", manager.getStoreUuid("999"));
    }

    @Test
    public void storeHoursRequestPostsTheStoreAndEmitsItsHours() throws Exception {
        server.json("/v1/storehours", hoursReply());
        StoreDataManager manager = managerWithStores();
        // The manager is handed the emitter directly, so the test sees exactly what it emits: one
        // hours array and then completion.
        TestObserver<Object> observer = Observable.create(emitter -> manager.requestStoreHours("101",
                "https://tenant.api.example/v1/storehours", context, emitter)).test();
        awaitTerminal(observer);

        observer.assertComplete();
        assertArrayEquals(new String[]{"10:00", "21:00"}, (String[]) observer.values().get(0));
        Call sent = server.last("/v1/storehours");
        assertEquals("POST", sent.method);
        // The request carries a Basic Authorization header and posts the uuid, not the store id,
        // inside a stores array.
        assertTrue(sent.headers.getFirst("Authorization").startsWith("Basic "));
        assertEquals("u-101", new JSONObject(sent.body).getJSONArray("stores").getString(0));
    }

    @Test
    public void failedStoreLimitRequestReachesTheErrorPath() throws Exception {
        // A 500 reply with an empty body.
        server.reply("/v2/datamine", 500, "text/plain", "");
        StoreDataManager manager = managerWithStores();
        TestObserver<Object> observer = Observable.create(emitter -> manager.requestOccupancy("101",
                "https://tenant.api.example/v2/datamine", context, emitter)).test();
        awaitTerminal(observer);

        observer.assertNoValues();
        // One error and no values, and the stored occupancy is left at -1.
        assertEquals(1, observer.errorCount());
        assertEquals(-1, manager.storeNodes.storesById.get("101").occupancy);
    }

    /** Volley answers on the main looper, so it is run until the request has ended. */
    private static void awaitTerminal(TestObserver<Object> observer) throws InterruptedException {
        // Stops as soon as either terminal event is seen, so a test that expects an error does not
        // wait for a completion.
        LocalHttps.idleUntil(() -> observer.completions() > 0 || observer.errorCount() > 0);
    }
}
