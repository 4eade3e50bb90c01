/*
 * Checks that KeywordSuggestResponse maps each "list" entry's q, cid and cname to keyword,
 * categoryId and categoryName, and keeps status and hits as strings. Fields missing from an entry
 * become empty strings, and a missing list gives an empty list instead of an exception.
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

/** Keyword suggestions shown while typing a search word. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeywordSuggestResponseTest {

    @Test
    public void suggestionsGiveKeywordsWithCategory() throws Exception {
        KeywordSuggestResponse response = new KeywordSuggestResponse(new JSONObject("{\"status\":\"ok\","
                + "\"hits\":\"2\",\"list\":[{\"q\":\"denim jacket\",\"cid\":\"1010\",\"cname\":\"Men\","
                + "\"track_id\":\"t1\"},{\"q\":\"denim skirt\"}]}"));

        assertEquals("2", response.hits);
        assertEquals(2, response.list.size());
        assertEquals("denim jacket", response.list.get(0).keyword);
        assertEquals("1010", response.list.get(0).categoryId);
        assertEquals("Men", response.list.get(0).categoryName);
        assertEquals("denim skirt", response.list.get(1).keyword);
        // The second entry has only q, so its category name defaults to an empty string, not null.
        assertEquals("", response.list.get(1).categoryName);
    }

    @Test
    public void missingListKeepsStatusAndGivesNoSuggestions() throws Exception {
        // A failed answer with no list still gives its status, so callers can tell the failure
        // apart from an empty result.
        KeywordSuggestResponse response = new KeywordSuggestResponse(new JSONObject("{\"status\":\"ng\",\"hits\":\"0\"}"));

        assertEquals("ng", response.status);
        assertTrue(response.list.isEmpty());
    }
}
