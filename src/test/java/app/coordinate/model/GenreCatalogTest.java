/*
 * Checks that GenreCatalog builds its category list from the array under the "dummy" key, and that
 * findGenre resolves a sub-genre code to its parent category. Category image URLs that start with
 * "//" come back with an https scheme, and sub-genres are attached to their category. A second
 * case gives an answer keyed "root" instead and expects an empty catalog, so the key name decides
 * whether anything is read at all.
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

/** Category search: the genre tree of /json/genre/jp/&lt;id&gt;.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenreCatalogTest {

    @Test
    public void treeGivesCategoriesWithSubGenresAndLookups() throws Exception {
        // Both image URLs start with "//", so the assertion on mensImgUrl checks that the https
        // scheme is added.
        GenreCatalog catalog = new GenreCatalog(new JSONObject("{\"dummy\":[{\"genre\":\"1010\","
                + "\"name\":\"Tops\",\"top_mens_img\":\"//img.shop.example/g/tops_m.jpg\","
                + "\"top_womens_img\":\"//img.shop.example/g/tops_w.jpg\","
                + "\"sub_genre\":[{\"genre\":\"101010\",\"name\":\"T-shirts\"},{\"genre\":\"101020\",\"name\":\"Shirts\"}]}]}"));

        GenreCatalog.GenreCategory tops = catalog.genres.get(0);
        assertEquals("Tops", tops.name);
        assertEquals("https://img.shop.example/g/tops_m.jpg", tops.mensImgUrl);
        assertEquals(2, tops.subGenres.size());
        // findGenre is given a sub-genre code, and the selection it returns carries the parent
        // category's name and code as well as the sub-genre's own name.
        GenreCatalog.SelectedGenre shirts = catalog.findGenre("101020");
        assertEquals("Tops", shirts.genreName);
        assertEquals("1010", shirts.parentGenre);
        assertEquals("Shirts", shirts.subGenreName);
        // An unknown code gives null, so callers must check for null before reading the selection.
        assertNull(catalog.findGenre("999999"));
    }

    @Test
    public void answerWithoutDummyArrayGivesAnEmptyCatalog() throws Exception {
        GenreCatalog catalog = new GenreCatalog(new JSONObject("{\"root\":[{\"genre\":\"1010\"}]}"));

        assertTrue(catalog.genres.isEmpty());
        // With no categories read, even a code that appears in the input is not found.
        assertNull(catalog.findGenre("1010"));
    }
}
