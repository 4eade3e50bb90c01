/*
 * Checks that StaffCoordinates reads each staff_detail entry into a StaffDetail with store,
 * gender, height, profile and Instagram account, plus that staff member's coordinates and their
 * goods. status is kept even when the staff list is damaged. A non-object entry in staff_detail
 * ends reading there, keeping the entries before it. A coordinate_list that is not an array leaves
 * that staff member with no coordinates.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Staff details: the staff profile with the coordinates the staff member posted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaffCoordinatesTest {

    @Test
    public void staffDetailGivesProfileAndCoordinates() throws Exception {
        // staff_gender maps to gender and stays the raw code string.
        JSONObject json = new JSONObject("{\"status\":\"true\",\"staff_detail\":[{\"staff\":\"12\","
                + "\"staff_code\":\"ST12\",\"staff_name\":\"Aoi\",\"store_code\":\"0101\",\"store_name\":\"Ginza\","
                + "\"staff_gender\":\"2\",\"height\":\"158\",\"profile\":\"Loves denim\","
                + "\"icon_image\":\"/staff/12.jpg\",\"instagram_account\":\"aoi_style\","
                + "\"coordinate_list\":[{\"coordinate\":\"461215\",\"coordinate_image_url\":\"/c/461215.jpg\","
                + "\"goods_list\":[{\"goods\":\"6707927057\",\"genre_name\":\"Jeans\",\"price\":\"16500\","
                + "\"sale_price\":\"\",\"goods_status\":\"New\"}]}]}]}");

        StaffCoordinates response = new StaffCoordinates(json);

        assertEquals("true", response.status);
        StaffCoordinates.StaffDetail staff = response.staffDetails.get(0);
        assertEquals("ST12", staff.staffCode);
        assertEquals("Aoi", staff.staffName);
        assertEquals("Ginza", staff.storeName);
        assertEquals("2", staff.gender);
        assertEquals("158", staff.height);
        assertEquals("Loves denim", staff.profile);
        assertEquals("aoi_style", staff.instagramAccount);
        StaffCoordinates.CoordinateEntry coordinate = staff.coordinates.get(0);
        assertEquals("461215", coordinate.coordinate);
        // coordinate_image_url is kept as the relative path given, with no host added.
        assertEquals("/c/461215.jpg", coordinate.imageUrl);
        assertEquals("Jeans", coordinate.goodsList.get(0).genreName);
        assertEquals("New", coordinate.goodsList.get(0).goodsStatus);
    }

    @Test
    public void badStaffEntryStopsTheListButKeepsStatus() throws Exception {
        // The first entry has a string coordinate_list, the second is a string, and the third is a
        // valid entry; only the first is kept, with no coordinates.
        StaffCoordinates response = new StaffCoordinates(new JSONObject("{\"status\":\"true\","
                + "\"staff_detail\":[{\"staff_name\":\"Aoi\",\"coordinate_list\":\"none\"},\"oops\","
                + "{\"staff_name\":\"Ren\"}]}"));

        assertEquals("true", response.status);
        assertEquals(1, response.staffDetails.size());
        assertTrue(response.staffDetails.get(0).coordinates.isEmpty());
    }
}
