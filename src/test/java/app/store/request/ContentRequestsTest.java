/*
 * Exercises the content requesters that report into the ContentRepository singleton, each against
 * replies queued on the local HTTPS server. Every helper registers an Outcome in the callback slot
 * for its key, starts the request on the shared Volley queue, and blocks in Outcome.await until a
 * value or an error arrives. Success tests check the parsed model, that the repository holds that
 * same object under the key, and the host and query sent. Failure tests run each queued bad reply
 * in turn and check that an error is reported and which empty value is stored.
 */
package app.store.request;

import static app.net.LocalHttps.FAILURES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.coordinate.model.CoordinateDetail;
import app.coordinate.model.EventResponse;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.KeywordSuggestResponse;
import app.coordinate.model.PromotionResponse;
import app.data.ContentRepository;
import app.data.IssueListLoader;
import app.data.RankingManager;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;
import app.net.Outcome;
import app.page.PageLayout;
import event.response.EventListResponse;

import com.android.volley.RequestQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.co.rentenor.crewmembersapp.data.goods.RequestCoordinateDetails;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails.IssueType;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;
import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;

import localserver.LocalServer.Call;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The requesters that report into ContentRepository, run as their screens run them: coordinate
 * details (CoordinateDetailsFragment), rankings (RankingManager: home and ranking screens), issue
 * lists (IssueListLoader) and issue / video / scene details (requestIssueDetails), genre catalogs
 * (loadCategoryList) and the hashtag master (RenteNorActivity), keyword suggestions (requestStyling).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentRequestsTest extends LocalHttpsTestBase {

    private static final String API = "/services/api/";
    private static final String GENRE = "/json/genre/jp/1010.json";
    private static final String HASHTAG = "/json/hashtag/jp/hashtag.json";

    /**
     * One Volley queue serves every request of a test.
     */
    private final RequestQueue queue = newQueue();
    private ContentRepository repo;

    @Before
    public void setUp() throws Exception {
        // The three singletons are dropped so that no cached data or registered callbacks carry
        // over from an earlier test.
        ContentRepository.instance = null;
        RankingManager.instance = null;
        IssueListLoader.instance = null;
        repo = ContentRepository.getInstance();
    }

    /**
     * The outcome is registered under the id before the fetch starts, and the requester reports to
     * the repository. The fetch runs on the io scheduler, and its result or error is handed, with
     * the id, to the requester's handlers on the main thread.
     */
    private Outcome coordinate(String id, String rank) throws Exception {
        Outcome outcome = new Outcome();
        repo.detailCallbacks.put(id, outcome);
        CoordinateDetailsRequest2 request = repo.coordinateRequester;
        request.listener = repo;
        RequestCoordinateDetails req = new RequestCoordinateDetails(id, rank);
        Observable.create(emitter -> request.fetchCoordinateDetails(req, queue, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> request.onNextCoordinateDetails(id, result),
                        error -> request.onErrorCoordinateDetails(id, error),
                        CoordinateDetailsRequest2::onCompletedCoordinateDetails,
                        CoordinateDetailsRequest2::onSubscribeCoordinateDetails);
        return outcome.await();
    }

    /**
     * The rank is fixed at 00, with page and page size empty; these appear as rank=00&p=&ps= in
     * the query.
     */
    private Outcome ranking(String key, String type, String category) throws Exception {
        Outcome outcome = new Outcome();
        RankingManager.getInstance().callbacks.put(key, outcome);
        RankingManager.getInstance().requestRanking(queue, key, new RequestRankingList(type, category, "00", "", ""));
        return outcome.await();
    }

    private Outcome issues(String key, RequestIssueList request) throws Exception {
        Outcome outcome = new Outcome();
        IssueListLoader.getInstance().listeners.put(key, outcome);
        IssueListLoader.getInstance().loadIssues(queue, key, request);
        return outcome.await();
    }

    /**
     * The listener is keyed by the title, the same value that goes out as event= in the query.
     */
    private Outcome issue(String title, IssueType type) throws Exception {
        Outcome outcome = new Outcome();
        repo.setIssueDetailListener(title, outcome);
        repo.requestIssueDetails(queue, new RequestIssueDetails(title, type));
        return outcome.await();
    }

    private Outcome category(String code) throws Exception {
        Outcome outcome = new Outcome();
        repo.categoryCallbacks.put(code, outcome);
        repo.loadCategoryList(queue, code);
        return outcome.await();
    }

    /**
     * Unlike the keyed maps, searchRefreshCallback is a single field. The requester is driven
     * through an Observable like the coordinate requester.
     */
    private Outcome hashtags() throws Exception {
        Outcome outcome = new Outcome();
        repo.searchRefreshCallback = outcome;
        HashtagApi requester = repo.hashtagRequester;
        requester.listener = repo;
        Observable.create(emitter -> requester.request(queue, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(requester::deliverResult, requester::deliverError, HashtagApi::onComplete, HashtagApi::onSubscribe);
        return outcome.await();
    }

    private Outcome suggest(String word) throws Exception {
        Outcome outcome = new Outcome();
        // The outcome is passed straight to requestStyling rather than through a map.
        repo.requestStyling(queue, word, outcome);
        return outcome.await();
    }

    @Test
    public void coordinateDetailIsSentForTheIdAndKeepsOnlyMasterHashtags() throws Exception {
        // The hashtag master knows only #denim in G1, so #old in G9 from the reply is dropped from
        // the detail.
        repo.issueApi = new GenreHashtag(new JSONObject("{\"root\":[{\"genre\":\"G1\",\"name\":\"#denim\"}]}"));
        // The reply is a one-element JSON array followed by CRLF, which the parser accepts.
        server.json(API + "app_coordinatedetail.aspx", "[{\"coordinate\":\"461243\",\"height\":\"170\",\"hushtag_list\":["
                + "{\"hushtag_name\":\"#denim\",\"genre\":\"G1\"},{\"hushtag_name\":\"#old\",\"genre\":\"G9\"}]}]\r\n");

        CoordinateDetail detail = (CoordinateDetail) coordinate("461243", "30").value;

        assertEquals("170", detail.height);
        assertEquals(1, detail.hashTags.size());
        assertEquals("#denim", detail.hashTags.get(0).hashtagName);
        assertSame(detail, repo.coordinateDetails.get("461243"));
        Call r = server.last(API + "app_coordinatedetail.aspx");
        assertEquals("GET", r.method);
        assertEquals("store.shop.example", r.host);
        // The id and rank go out as the coordinate and rank query parameters of a GET on the store
        // host.
        assertEquals("coordinate=461243&rank=30", r.query);
    }

    @Test
    public void coordinateFailuresCacheAnEmptyDetailAndReachOnError() throws Exception {
        // One failing reply per loop pass, in order. The cache is cleared first, so the entry read
        // afterwards is the empty detail stored for the failure, with a null coordinate.
        server.failures(API + "app_coordinatedetail.aspx", FAILURES);
        for (String reply : FAILURES) {
            repo.coordinateDetails.clear();
            assertTrue(reply, coordinate("C1", "00").error);
            assertNull(repo.coordinateDetails.get("C1").coordinate);
        }
    }

    @Test
    public void eachRankingIsSentWithItsTypeAndStoredUnderItsKey() throws Exception {
        // One reply body carries all three lists; the ranking type picks which list is stored: 0
        // the total list (getCategoryList), 1 the coordinate list (getStoreList), 2 the genre list
        // (getTagList).
        server.json(API + "app_rankinglist.aspx", "[{\"status\":true,"
                + "\"total_ranking_list\":[{\"goods_list\":[{\"goods\":\"6707212009\"}]}],"
                + "\"cordinate_ranking_list\":[{\"coordinate\":\"461243\",\"goods_list\":[]}],"
                + "\"genre_ranking_list\":[{\"genre_name\":\"Pants\",\"goods_list\":[]}]}]\r\n");

        assertNotNull(ranking("total_ranking_men", "0", "1010").value);
        Call r = server.last(API + "app_rankinglist.aspx");
        // Rankings go to the shop.example host, not to store.shop.example as coordinate details
        // do.
        assertEquals("shop.example", r.host);
        assertEquals("ranking_type=0&category_type=1010&rank=00&p=&ps=", r.query);
        assertEquals("6707212009", repo.getCategoryList("total_ranking_men").get(0).goodsList.get(0).goods);
        assertNotNull(ranking("coordinate_ranking_women", "1", "1020").value);
        assertEquals("461243", repo.getStoreList("coordinate_ranking_women").get(0).coordinate);
        assertNotNull(ranking("genre_ranking_men", "2", "1010").value);
        assertEquals("Pants", repo.getTagList("genre_ranking_men").get(0).genreName);
    }

    @Test
    public void rankingFailuresEmptyTheStoredRankingAndReachOnError() throws Exception {
        server.failures(API + "app_rankinglist.aspx", FAILURES);
        for (String reply : FAILURES) {
            // The key is set to null first, so the empty list read afterwards comes from the
            // failure path and not from an earlier pass.
            repo.totalRankingMap.put("total_ranking_women", null);
            assertTrue(reply, ranking("total_ranking_women", "0", "1020").error);
            assertTrue(repo.getCategoryList("total_ranking_women").isEmpty());
        }
    }

    @Test
    public void homeIssueListSendsClassGroupAndTopAndIsStoredUnderItsKey() throws Exception {
        server.json(API + "app_issuelist.aspx", "[{\"status\":\"true\",\"list\":[{\"event\":\"E1\",\"name\":\"Denim week\"}]}]\r\n");
        RequestIssueList request = new RequestIssueList(RequestIssueList.ListType.ISSUE, RequestIssueList.TargetGroup.MENS);
        // ISSUE gives class=1, MENS gives type=1, and setting checked adds top=1.
        request.checked = true;

        PromotionResponse result = (PromotionResponse) issues("home_men_issue", request).value;

        assertEquals("Denim week", result.promotions.get(0).name);
        assertSame(result, repo.getIssueList("home_men_issue"));
        assertEquals("class=1&type=1&top=1", server.shopQuery("app_issuelist.aspx").getEncodedQuery());
    }

    @Test
    public void issueListFailuresStoreAnEmptyListAndReachOnError() throws Exception {
        // A reply without "list" fails to parse.
        String[] replies = {"500", "{}", "{\"status\":\"false\",\"count\":\"0\"}"};
        // Each pass clears the lists so the empty promotions list checked afterwards is the one
        // stored for that failure. A SCENE list with no target group sends only class=5.
        server.failures(API + "app_issuelist.aspx", replies);
        for (String reply : replies) {
            repo.issueLists.clear();
            assertTrue(reply, issues("scene_banner_key", new RequestIssueList(RequestIssueList.ListType.SCENE, null)).error);
            assertTrue(repo.getIssueList("scene_banner_key").promotions.isEmpty());
        }
        assertEquals("class=5", server.last(API + "app_issuelist.aspx").query);
    }

    @Test
    public void issueVideoAndSceneDetailsAreParsedByTypeAndStoredUnderTheTitle() throws Exception {
        // The same reply body is parsed according to the type: ISSUE into an EventResponse from
        // name, VIDEO into an EventListResponse from movie_tag, and SCENE into a PageLayout from
        // title1.
        server.json(API + "app_issuedetail.aspx", "{\"count\":\"1\",\"list\":[{\"name\":\"Denim week\",\"movie_tag\":\"<iframe/>\","
                + "\"title1\":\"Weekend\",\"block\":[],\"scene_list\":[],\"event_list\":[],\"goods_list\":[]}]}");

        EventResponse page = (EventResponse) issue("E200", IssueType.ISSUE).value;
        assertEquals("Denim week", page.eventInfo.name);
        assertSame(page, repo.getShopDetail("E200"));
        assertEquals("event=E200", server.shopQuery("app_issuedetail.aspx").getEncodedQuery());
        EventListResponse video = (EventListResponse) issue("V100", IssueType.VIDEO).value;
        assertEquals("<iframe/>", video.summary.movieTag);
        assertSame(video, repo.videoDetails.get("V100"));
        PageLayout scene = (PageLayout) issue("S10", IssueType.SCENE).value;
        assertEquals("Weekend", scene.header.title1);
        assertSame(scene, repo.sceneData.get("S10"));
    }

    @Test
    public void issueDetailFailuresStoreAnEmptyPageOfTheTypeAndReachOnError() throws Exception {
        // An HTTP 500, a count without a list, and an empty object all fail.
        String[] replies = {"500", "{\"count\":\"1\"}", "{}"};
        server.failures(API + "app_issuedetail.aspx", replies);
        for (String reply : replies) {
            repo.sceneData.clear();
            assertTrue(reply, issue("S10", IssueType.SCENE).error);
            // A failed scene stores a PageLayout with no header. Below, a failed issue keeps an
            // eventInfo whose name is null, and a failed video keeps a summary whose name is null.
            assertNull(repo.sceneData.get("S10").header);
        }
        assertTrue(issue("E1", IssueType.ISSUE).error);
        assertNull(repo.getShopDetail("E1").eventInfo.name);
        assertTrue(issue("V1", IssueType.VIDEO).error);
        assertNull(repo.videoDetails.get("V1").summary.name);
    }

    @Test
    public void genreCatalogAndHashtagMasterBecomeTheSearchMasters() throws Exception {
        // The catalog's genres are read from the array under dummy, and each genre carries its
        // sub_genre list.
        server.json(GENRE, "{\"dummy\":[{\"genre\":\"101\",\"name\":\"Tops\",\"sub_genre\":[{\"genre\":\"101010\",\"name\":\"T-shirts\"}]}]}");
        server.json(HASHTAG, "{\"root\":[{\"genre\":\"G1\",\"name\":\"#denim\"}]}");

        GenreCatalog catalog = (GenreCatalog) category("1010").value;
        assertEquals("T-shirts", catalog.genres.get(0).subGenres.get(0).name);
        assertSame(catalog, repo.getCoordinateDetail("1010"));
        // Both masters come from store.retailer.example, a different host from the shop APIs.
        assertEquals("store.retailer.example", server.last(GENRE).host);
        GenreHashtag master = (GenreHashtag) hashtags().value;
        assertEquals("#denim", master.genres.get(0).name);
        // The loaded master becomes repo.issueApi, the same field the coordinate test filters
        // hashtags against.
        assertSame(master, repo.issueApi);
        assertEquals("store.retailer.example", server.last(HASHTAG).host);
    }

    @Test
    public void searchMasterFailuresReachOnError() throws Exception {
        server.failures(GENRE, FAILURES);
        server.failures(HASHTAG, FAILURES);
        for (String reply : FAILURES) {
            repo.categories.clear();
            assertTrue(reply, category("1010").error);
            // A failed catalog still stores an empty one under the code, while a failed hashtag
            // master leaves issueApi null.
            assertTrue(repo.getCoordinateDetail("1010").genres.isEmpty());
            assertTrue(reply, hashtags().error);
            assertNull(repo.issueApi);
        }
    }

    @Test
    public void suggestSendsTheWordWithFixedParametersAndKeepsTheReply() throws Exception {
        server.json("/suggest", "{\"status\":\"ok\",\"hits\":\"1\",\"list\":[{\"q\":\"denim jacket\",\"cid\":\"1010\"}]}");

        // The word mixes Japanese and ASCII to check that it is encoded and decoded intact.
        KeywordSuggestResponse result = (KeywordSuggestResponse) suggest("デニム jacket").value;

        assertEquals("denim jacket", result.list.get(0).keyword);
        assertSame(result, repo.suggestResponse);
        Call r = server.last("/suggest");
        assertEquals("nu.gs3.goo.ne.jp", r.host);
        // Uri.parse with a throwaway base decodes the query, so q compares equal to the original
        // word. The substring after the first & holds the fixed parameters, which relies on q
        // being sent first.
        assertEquals("デニム jacket", Uri.parse("https://x/?" + r.query).getQueryParameter("q"));
        assertEquals("type=0&enc=utf8&count=100&uid=0&from=store.example", r.query.substring(r.query.indexOf('&') + 1));
    }

    @Test
    public void suggestFailuresClearTheReplyAndReachOnError() throws Exception {
        server.failures("/suggest", FAILURES);
        for (String reply : FAILURES) {
            // Cleared first, so the empty-list reply read afterwards is the one stored by the
            // failure.
            repo.suggestResponse = null;
            assertTrue(reply, suggest("den").error);
            assertTrue(repo.suggestResponse.list.isEmpty());
        }
    }
}
