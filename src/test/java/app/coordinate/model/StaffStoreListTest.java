/*
 * Checks that StaffStoreList reads staff_list into Staff objects and groups both stores and staff
 * by area, keyed by AreaKey. The area maps iterate in numeric area order, not answer order: area 3
 * comes before area 10, even though the answer lists 10 first and "10" would sort before "3" as
 * text. Store names are reshaped for display. The area value is parsed as a number, so a
 * non-numeric area throws.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Staff list: staff and their stores grouped by area. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaffStoreListTest {

    @Test
    public void listGroupsStoresAndStaffByAreaInAreaOrder() throws Exception {
        StaffStoreList list = new StaffStoreList(new JSONObject("{\"status\":\"true\",\"count\":\"2\","
                + "\"staff_list\":[{\"staff\":\"12\",\"staff_code\":\"ST12\",\"staff_name\":\"Aoi\","
                + "\"staff_height\":\"158\",\"staff_store\":\"0101\",\"staff_store_name\":\"Ginza\",\"area\":\"3\","
                + "\"staff_coordinate\":[{\"coordinate\":\"461215\",\"coordinate_image\":\"/c/1.jpg\"}]},"
                + "{\"staff\":\"13\",\"staff_code\":\"ST13\",\"staff_name\":\"Ren\",\"area\":\"10\"}],"
                + "\"store_search_list\":[{\"store\":\"0201\",\"store_name\":\"acme・brand Umeda\",\"area\":\"10\","
                + "\"area_name\":\"Kansai\"},{\"store\":\"0101\",\"store_name\":\"acme・brand Ginza\",\"area\":\"3\","
                + "\"area_name\":\"Kanto\"}]}"));

        assertEquals(2, list.staffs.size());
        Staff aoi = list.staffs.get(0);
        assertEquals("ST12", aoi.staffCode);
        assertEquals("158", aoi.height);
        assertEquals("Ginza", aoi.storeName);
        assertEquals("/c/1.jpg", aoi.coordinates.get(0).imageUrl);
        // The keys are copied out in the map's iteration order, so index 0 is the area with the
        // lowest number.
        List<StaffStoreList.AreaKey> areas = new ArrayList<>(list.areaStores.keySet());
        assertEquals("Kanto", areas.get(0).areaName);
        assertEquals("Kansai", areas.get(1).areaName);
        // The store name loses the part up to and including "・" and gains a suffix, giving the
        // value below.
        assertEquals("Ginza店", list.areaStores.get(areas.get(0)).get(0).storeName);
        assertEquals("Aoi", list.staffByArea.get(areas.get(0)).get(0).staffName);
        // Staff are grouped by their own area field, so a staff member with no store still lands
        // under area 10.
        assertEquals("Ren", list.staffByArea.get(areas.get(1)).get(0).staffName);
    }

    @Test(expected = NumberFormatException.class)
    public void storeWithNonNumericAreaThrows() throws Exception {
        // The area "north" cannot be parsed as a number, so construction fails with
        // NumberFormatException instead of skipping that store.
        new StaffStoreList(new JSONObject("{\"store_search_list\":[{\"store\":\"1\",\"area\":\"north\"},"
                + "{\"store\":\"2\",\"area\":\"3\"}]}"));
    }
}
