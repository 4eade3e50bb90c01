/*
 * Reaches the Search tab without logging in and runs searches there. Each test launches the app,
 * waits, then taps the start button, WOMEN and register_member before the tab. Its results are
 * read from the goods-list requests received by the local server and from the count text.
 * `lastQuery` returns the newest query sent to app_goodslist.aspx. `results` returns the
 * SearchResultFragment on top, which holds the loaded items.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.data.ColorSettings;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Search tab as the start command reaches it without an account, WOMEN chosen: categories,
 * keywords with suggestions, hashtags, sorts and links into search against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends JobTestBase {

    @Before
    public void freshFilter() {
        // eagerly made, so a new process starts with a fresh one
        ColorSettings.instance = new ColorSettings();
    }

    private void search() throws Exception {
        // The launch gets 3.5 s of device time before the first tap.
        device.launch();
        device.pass(3500);
        steps("tap V_Start_Button", "tap women_button", "tap register_member", "tap navi_tab_search");
    }

    private String text(int id) {
        // The view is looked up by resource id in the top activity; a view that is not a TextView
        // makes the cast throw.
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    private String lastQuery() {
        String query = null;
        for (LocalServer.Call call : server.received) {
            // Each later goods-list call replaces the query, so the newest wins; with none the
            // result is null, and the callers' contains would then throw.
            query = call.path.endsWith("app_goodslist.aspx") ? call.query : query;
        }
        return query;
    }

    private SearchResultFragment results() {
        // The cast throws if the current fragment is not the search results.
        return (SearchResultFragment) ((RenteNorActivity) device.top()).currentNanoFragment();
    }

    @Test
    public void aCategoryListsItsGoodsSortedAsChosen() throws Exception {
        search();
        steps("tap Tops", "tap すべてを見る", "wait 1");
        // The query is passed as the failure message, so a failed check shows what was sent.
        assertTrue(lastQuery(), lastQuery().contains("category_type=1020") && lastQuery().contains("genre=10"));
        assertEquals("2 items", text(R.id.count_text));
        steps("tap sort_button", "tap Price: high to low", "wait 1");
        // Sorting by price from high to low sends sort=sp!-seq.
        assertTrue(lastQuery().contains("sort=sp!-seq"));
        assertEquals("6702000002", results().items.get(0).goodsItem.goods);
        // Going back and choosing the subcategory narrows the two Tops to one T-shirt.
        steps("back", "tap T-shirts", "wait 1");
        assertEquals("1 items", text(R.id.count_text));
        assertEquals("6702000001", results().items.get(0).goodsItem.goods);
    }

    @Test
    public void aSuggestedWordOrAHashtagFindsGoodsAndAnUnknownWordNone() throws Exception {
        search();
        // Typing "kni" brings up suggestions; tapping one searches the whole phrase, sent encoded
        // as ribbed%20knit%20top.
        steps("type et_search_word kni", "wait 1", "tap ribbed knit top", "wait 1");
        assertTrue(lastQuery().contains("keyword=ribbed%20knit%20top"));
        assertEquals("1 items", text(R.id.count_text));
        steps("back", "tap office", "wait 1");
        // A hashtag sends its group id rather than its word.
        assertTrue(lastQuery().contains("hashtag-group=h02"));
        assertEquals("4 items", text(R.id.count_text));
        steps("back", "type et_search_word zzz", "enter et_search_word", "wait 1");
        assertEquals("0 items", text(R.id.count_text));
        // Typing in the results' own keyword field with no matches shows the empty-result view.
        steps("type search_keyword_input qqq", "wait 1");
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.result_empty).getVisibility());
    }

    @Test
    public void theResultsAskForTheNextPageAtTheirEnd() throws Exception {
        search();
        // every women's goods holds an i: 11, ten a page
        steps("type et_search_word i", "enter et_search_word", "wait 1");
        assertEquals("11 items", text(R.id.count_text));
        // Only the first page of ten is loaded at first.
        assertEquals(10, results().items.size());
        // Two swipes bring the list to its end, which asks for page 2 and adds the eleventh item.
        steps("swipe goods_list -600", "wait 1", "swipe goods_list -600", "wait 1");
        assertTrue(lastQuery(), lastQuery().contains("p=2"));
        assertEquals(11, results().items.size());
    }

    @Test
    public void refineNarrowsByCategoryFacetHashtagColourAndPrice() throws Exception {
        search();
        steps("tap Tops", "tap すべてを見る", "wait 1", "tap filter_button", "wait 1",
                "tap button_search_refine_specify", "tap T-shirts", "tap ok_btn", "wait 1",
                // the facets of the genre chosen: the T-shirts' extras alone
                "tap button_search_refine_facet", "wait 1");
        // The facet list holds two entries.
        assertEquals(2, ((ListView) device.find("list")).getCount());
        steps("tap Crew neck", "tap ok_btn", "wait 1", "tap button_search_refine_hashtag", "tap knit", "tap ok_btn", "wait 1",
                "tap Pink", "swipe slider_search_refine_price 0 -100");
        assertEquals("￥2,000〜上限なし", text(R.id.text_search_refine_price));
        steps("tap button_search_refine_close", "wait 1");
        String query = lastQuery();
        // Closing the refine panel sends one query that combines every condition chosen: T-shirts
        // as genre 1001, the facet as extra, the hashtag group, colour 70 and the minimum price.
        assertTrue(query, query.contains("genre=1001") && query.contains("extra=Crew%20neck") && query.contains("hashtag-group=T04")
                && query.contains("color=70") && query.contains("price_min=2000"));
        assertEquals("1 items", text(R.id.count_text));
    }

    @Test
    public void aCategoryPathInAPageListsThatCategory() throws Exception {
        search();
        // the gift guide (an issue without goods, opened in the app's web view) links to /jp/c/c1020_r10
        steps("tap navi_tab_home", "tap banner_more", "wait 1", "tap GIFT", "wait 1", "tap Shop the tops", "wait 1");
        assertTrue(lastQuery(), lastQuery().contains("category_type=1020") && lastQuery().contains("genre=10"));
        assertEquals("2 items", text(R.id.count_text));
        // a genre of the second main genre
        steps("tap navi_tab_home", "wait 1", "tap Shop the bottoms", "wait 1");
        // The second main genre's link sends genre=20.
        assertTrue(lastQuery(), lastQuery().contains("genre=20"));
    }

    @Test
    public void aLinkCarriesItsConditionsAndAServerDownListsNothing() throws Exception {
        search();
        // An app link with app_type=search opens a search whose keyword and maximum price pass
        // into the goods-list query.
        steps("link https://shop.example/app/?app_type=search&keyword=trousers&price_max=20000", "wait 4");
        assertTrue(lastQuery(), lastQuery().contains("keyword=trousers") && lastQuery().contains("price_max=20000"));
        assertEquals("1 items", text(R.id.count_text));
        // With the server down, sorting again leaves the count at 0 items.
        steps("server down", "tap sort_button", "tap Newest", "wait 1");
        assertEquals("0 items", text(R.id.count_text));
    }
}
