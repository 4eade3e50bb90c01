/*
 * Checks FlagSet, which reads one named key of a JSON object as an array of flag strings and
 * reports through hasFlag whether the option is on. Runs under Robolectric for org.json.
 */
package app.coordinate.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search refine: one goods flag of the search answer's filter section (e.g. restock_fg). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlagSetTest {

    @Test
    public void flagArrayIsReadAndAnyOneTurnsTheOptionOn() throws Exception {
        FlagSet restock = new FlagSet("restock_fg");
        // Each FlagSet reads only its own key; release_fg in the same object is ignored here.
        restock.parseFlags(new JSONObject("{\"restock_fg\":[\"0\",\"1\"],\"release_fg\":[\"0\"]}"));
        FlagSet release = new FlagSet("release_fg");
        release.parseFlags(new JSONObject("{\"restock_fg\":[\"0\",\"1\"],\"release_fg\":[\"0\",\"01\"]}"));

        assertArrayEquals(new String[]{"0", "1"}, restock.flags);
        assertTrue(restock.hasFlag());
        // The flags "0" and "01" are expected to leave hasFlag false, so "01" does not count as
        // "1".
        assertFalse(release.hasFlag());
    }

    @Test
    public void missingOrNonArrayKeyLeavesTheFlagsAsTheyWere() throws Exception {
        FlagSet limit = new FlagSet("limit_fg");
        limit.parseFlags(new JSONObject("{\"limit_fg\":[\"1\"]}"));
        // A second parse with a plain string in place of an array is expected to keep the flags
        // from the first parse.
        limit.parseFlags(new JSONObject("{\"limit_fg\":\"1\"}"));
        FlagSet backorder = new FlagSet("backorder_fg");
        // An object without the key gives no flags, so hasFlag is false.
        backorder.parseFlags(new JSONObject("{}"));

        assertTrue(limit.hasFlag());
        assertFalse(backorder.hasFlag());
    }
}
