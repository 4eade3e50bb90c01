/*
 * Checks that CouponList keeps the status and count strings, turns the "list" array into Coupon
 * objects in array order, and finds a coupon by its coupon_event value with findCoupon. Runs under
 * Robolectric for org.json.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Coupons of the member: the coupon list answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponListTest {

    @Test
    public void listGivesCouponsInOrder() throws Exception {
        // Only the first coupon has every key; the second has just its event and name.
        CouponList list = new CouponList(new JSONObject("{\"status\":\"true\",\"count\":\"2\",\"list\":["
                + "{\"coupon_event\":\"C1\",\"coupon_name\":\"10% off\",\"coupon_code\":\"SPRING10\","
                + "\"coupon_price\":\"10\",\"coupon_class\":\"2\",\"coupon_shop_code\":\"0101\","
                + "\"coupon_end_date\":\"2024/06/30\",\"coupon_remarks\":\"Stores only\"},"
                + "{\"coupon_event\":\"C2\",\"coupon_name\":\"Free shipping\"}]}"));

        assertEquals("2", list.count);
        assertEquals(2, list.coupons.size());
        CouponList.Coupon first = list.coupons.get(0);
        assertEquals("10% off", first.name);
        assertEquals("SPRING10", first.code);
        // The coupon_class value is expected in the field className.
        assertEquals("2", first.className);
        assertEquals("2024/06/30", first.endDate);
        assertEquals("Stores only", first.remarks);
        // The lookup matches on coupon_event, not coupon_code. An unknown event such as "C9" gives
        // null.
        assertEquals("Free shipping", list.findCoupon("C2").name);
        assertNull(list.findCoupon("C9"));
    }

    @Test
    public void missingListGivesNoCoupons() throws Exception {
        // A JSON null list is expected to give an empty list, and status is still read as the
        // string "false".
        CouponList list = new CouponList(new JSONObject("{\"status\":\"false\",\"count\":\"0\",\"list\":null}"));

        assertEquals("false", list.status);
        assertTrue(list.coupons.isEmpty());
    }
}
