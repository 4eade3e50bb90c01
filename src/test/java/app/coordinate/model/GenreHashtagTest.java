/*
 * Checks that GenreHashtag turns each object in the "root" array into one entry with its genre
 * code and name, in array order. When an element is not an object, the entries read before it are
 * kept and nothing at or after it is added.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hashtag master for the hashtag search and the coordinate hashtag filter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenreHashtagTest {

    @Test
    public void masterGivesOneEntryPerRootElement() throws Exception {
        GenreHashtag tags = new GenreHashtag(new JSONObject("{\"root\":["
                + "{\"genre\":\"G1\",\"name\":\"#denim\"},{\"genre\":\"G2\",\"name\":\"#linen\"}]}"));

        assertEquals(2, tags.genres.size());
        assertEquals("G1", tags.genres.get(0).genre);
        assertEquals("#linen", tags.genres.get(1).name);
    }

    @Test
    public void badElementKeepsTheEntriesBeforeIt() throws Exception {
        // The second element is the string "oops", so only the first entry survives; the
        // well-formed-looking third element gives no entry either.
        GenreHashtag tags = new GenreHashtag(new JSONObject("{\"root\":["
                + "{\"genre\":\"G1\",\"name\":\"#denim\"},\"oops\",{\"genre\":\"G3\"}]}"));

        assertEquals(1, tags.genres.size());
        assertEquals("#denim", tags.genres.get(0).name);
    }
}
