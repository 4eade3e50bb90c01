/*
 * Starts the app without an account, chooses WOMEN, and walks the home feed and the screens it
 * opens. Each test asserts which fragment is current, which texts the view tree holds and which
 * requests the local server received. shown() reads the current fragment from the top
 * RenteNorActivity. texts() rebuilds the list of visible TextView texts from the decor view on
 * every call. lastQuery() scans the server's call log. Because texts() is rebuilt each time, its
 * result depends on which sections the preceding swipes have brought into the layout.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.home.adapter.FeatureListHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home (HomeFragment and the screens it opens) as the start command reaches it without an
 * account, WOMEN chosen: the feed of each genre, its banners, rankings, issues, scenes and videos
 * against the local server's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends JobTestBase {

    /**
     * Launches the app and lets 3500 ms pass so the start screen is ready, then taps start, WOMEN
     * and register_member; every test begins from this state.
     */
    private void home() throws Exception {
        device.launch();
        device.pass(3500);
        steps("tap V_Start_Button", "tap women_button", "tap register_member", "wait 1");
    }

    private Fragment shown() {
        // Casts the top activity, so this throws ClassCastException whenever another activity is
        // on top.
        return ((RenteNorActivity) device.top()).currentNanoFragment();
    }

    /** The texts shown on the screen (off-screen pages of pagers too). */
    private List<String> texts() {
        List<String> out = new ArrayList<>();
        texts(device.top().getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with all its children. A
     * TextView adds its text and is not descended further. Any other ViewGroup is walked child by
     * child in order. Views that are merely scrolled out of sight are still VISIBLE, so their
     * texts are collected too.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the query of the most recent call whose path ends with path, or null when no such
     * call was received.
     */
    private String lastQuery(String path) {
        String query = null;
        for (LocalServer.Call call : server.received) {
            // Each match overwrites query, so after the loop it holds the latest match.
            query = call.path.endsWith(path) ? call.query : query;
        }
        return query;
    }

    @Test
    public void eachGenresFeedHasItsSectionsAndLoadsAgainOnAPull() throws Exception {
        home();
        HomeFragment home = (HomeFragment) shown();
        FeatureListHelper feed = home.firstTabSection.adapter;
        // indexOfType yields Integer.MAX_VALUE for a missing section, so both the ranking and the
        // pickup section must be present in the first tab's feed.
        for (FeatureListHelper.ViewType type : new FeatureListHelper.ViewType[] {FeatureListHelper.ViewType.VIEW_TYPE_RANKING,
                FeatureListHelper.ViewType.VIEW_TYPE_PICKUP}) {
            assertNotEquals(type.toString(), Integer.MAX_VALUE, feed.indexOfType(type));
        }
        // the banners are the genre's issues chosen for the home page: not the gift guide
        steps("swipe banner_box 0 -300");
        assertTrue(texts().contains("WINTER") && texts().contains("NEWS"));
        assertFalse(texts().contains("GIFT"));
        // Three swipes of -400 move the first list far enough that the later sections are laid out
        // before their texts are read.
        steps("swipe home_first_list -400", "swipe home_first_list -400", "swipe home_first_list -400");
        assertTrue(texts().toString(), texts().contains("Weekend"));
        steps("swipe home_first_list -400", "swipe home_first_list -400");
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("MIDI SKIRT") && texts.contains("Aoi Tanaka"));
        // WORK only appears once the second tab is shown below, and WINTER then disappears.
        assertFalse(texts.contains("WORK"));

        steps("tap home_second_tab", "wait 1");
        assertFalse(home.showingFirstTab);
        assertTrue(texts().contains("WORK"));
        assertFalse(texts().contains("WINTER"));

        // Remembers the size of the log so that only the calls made by the pull-to-refresh are
        // examined.
        int calls = server.received.size();
        steps("swipe home_second_refresh 300", "wait 1");
        // subList(calls, size) holds just the calls made since the pull, and one of them must be
        // for app_issuelist.aspx.
        assertTrue(server.received.subList(calls, server.received.size()).stream().anyMatch(c -> c.path.endsWith("app_issuelist.aspx")));
        // The refresh indicator must have stopped once the reload finished.
        assertFalse(home.secondTabSection.refreshLayout.isRefreshing());
    }

    @Test
    public void theMainVisualOpensTheSaleSearchAndABannerWithoutGoodsTheBrowser() throws Exception {
        home();
        // The main visual opens a search limited by s_fg=1 in the app_goodslist.aspx query, and
        // the result shows 1 items.
        steps("tap image", "wait 1");
        assertTrue(shown() instanceof SearchResultFragment);
        assertTrue(lastQuery("app_goodslist.aspx").contains("s_fg=1"));
        assertTrue(texts().contains("1 items"));

        steps("tap navi_tab_home", "swipe banner_box 0 -300", "tap NEWS");
        // Tapping NEWS leaves the app: device.outside.get(0) is the first intent sent outside, and
        // its data is the topic list URL.
        assertEquals("https://store.example/jp/topic/topiclist.aspx", device.outside.get(0).getDataString());
    }

    @Test
    public void theRankingListsOpenTheirProductOrCoordinate() throws Exception {
        home();
        // One swipe brings the ranking section into view; its link opens the total ranking.
        steps("swipe home_first_list -400", "tap link_ranking_button", "wait 1");
        assertTrue(shown() instanceof TotalRankingListFragment);
        // the women's goods by sales: the tee (230 sold), then the skirt (175)
        assertEquals("T-shirts", ((TextView) device.find("first_name")).getText().toString());
        assertEquals("Skirts", ((TextView) device.find("second_name")).getText().toString());
        steps("tap first_item_layout", "wait 1");
        assertTrue(shown() instanceof ProductDetailsFragment);
        assertTrue(lastQuery("app_goodsdetail.aspx").contains("goods=6702000001"));
    }

    @Test
    public void thePagerTurnsToTheCoordinateAndGenreRankings() throws Exception {
        home();
        // Each -250 swipe of list_box turns the ranking pager one page: one turn shows the
        // coordinate ranking, and two turns below reach the genre ranking.
        steps("swipe home_first_list -400", "wait 1", "swipe list_box 0 -250", "tap link_ranking_button", "wait 1");
        assertTrue(shown() instanceof CoordinateRankingListFragment);
        steps("tap first_item_layout", "wait 1");
        assertTrue(shown() instanceof CoordinateDetailsFragment);

        // Two backs leave the coordinate details and its ranking; the pager is then turned twice
        // before the ranking link is tapped.
        steps("back", "back", "wait 1", "swipe list_box 0 -250", "swipe list_box 0 -250", "tap link_ranking_button", "wait 1");
        assertTrue(shown() instanceof GenreRankingListFragment);
        assertEquals("Tops", ((TextView) device.find("section_subtitle")).getText().toString());
        steps("tap cell2", "wait 1");
        assertTrue(lastQuery("app_goodsdetail.aspx").contains("goods=6702000002"));
    }

    @Test
    public void issuesOpenWithTheirGoodsOrTheirPage() throws Exception {
        home();
        steps("tap banner_more", "wait 1");
        assertTrue(shown() instanceof IssueListFragment);
        List<String> texts = texts();
        // The issue list holds all three issues, GIFT included, although the home banners leave
        // GIFT out; WORK is not among them.
        assertTrue(texts.contains("WINTER") && texts.contains("NEWS") && texts.contains("GIFT"));
        assertFalse(texts.contains("WORK"));

        steps("tap WINTER", "wait 1");
        assertTrue(shown() instanceof IssueFragment);
        texts = texts();
        assertTrue(texts.toString(), texts.contains("Winter knit edit") && texts.contains("Atelier Rin") && texts.contains("North Line"));

        steps("back", "tap NEWS", "wait 1");
        // Inside the issue list, NEWS opens IssueWebViewFragment instead of the outside browser,
        // and close_button returns to the list.
        assertTrue(shown() instanceof IssueWebViewFragment);
        steps("tap close_button");
        assertTrue(shown() instanceof IssueListFragment);
    }

    @Test
    public void anIssueThatCannotLoadOffersToTryAgain() throws Exception {
        home();
        // With "server down" the requests fail, so the issue opens without its content; "server
        // up" followed by issue_retry_button loads it.
        steps("tap banner_more", "wait 1", "server down", "tap WINTER", "wait 1");
        assertTrue(shown() instanceof IssueFragment);
        assertFalse(texts().contains("Winter knit edit"));
        steps("server up", "tap issue_retry_button", "wait 1");
        assertTrue(texts().contains("Winter knit edit"));
    }

    @Test
    public void scenesOpenWithTheirBlocksAndGoods() throws Exception {
        home();
        steps("swipe home_first_list -400", "swipe home_first_list -400", "swipe home_first_list -400",
                "tap scene_more", "wait 1");
        assertTrue(shown() instanceof SceneListFragment);
        steps("tap Office", "wait 1");
        assertTrue(shown() instanceof SceneDetailsFragment);
        SceneDetailsFragment scene = (SceneDetailsFragment) shown();
        // The Office scene has 2 blocks, and the first of them has 2 goods.
        assertEquals(2, scene.sceneData.blocks.size());
        assertEquals(2, scene.sceneData.blocks.get(0).goodsList.size());
        assertTrue(texts().contains("A shirt and chinos that pass any dress code."));

        // the weekend scene's second block shows its goods in a pager
        steps("back", "tap Weekend", "wait 1", "swipe rv_layout -400", "swipe rv_layout -400", "swipe rv_layout -400");
        scene = (SceneDetailsFragment) shown();
        // displayType is held as a string, so it is compared with "2".
        assertEquals("2", scene.sceneData.blocks.get(1).displayType);
        assertTrue(texts().toString(), texts().contains("Add a coat for the evening."));
    }

    @Test
    public void videosOpenInThePlayerWithTheirGoods() throws Exception {
        home();
        steps("swipe home_first_list -400", "swipe home_first_list -400", "swipe home_first_list -400",
                "swipe home_first_list -400", "tap video_more", "wait 1");
        assertTrue(shown() instanceof VideoListFragment);
        steps("tap DENIM", "wait 1");
        VideoDetailsFragment video = (VideoDetailsFragment) shown();
        // youtubeId comes from the chosen video; the player shows a text starting "video denimcare
        // playing", and imageAdapter holds one image.
        assertEquals("denimcare", video.youtubeId);
        assertTrue(texts().toString(), texts().stream().anyMatch(text -> text.startsWith("video denimcare playing")));
        assertEquals(1, video.imageAdapter.getCount());
    }
}
