package app.data;

import android.text.TextUtils;

import com.android.volley.RequestQueue;

import app.coordinate.model.CoordinateDetail;
import app.coordinate.model.CoordinateEntry;
import app.coordinate.model.CouponList;
import app.coordinate.model.EventResponse;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreGoods;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GoodsDetail;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.GoodsListResponse;
import app.coordinate.model.KeywordSuggestResponse;
import app.coordinate.model.PromotionResponse;
import app.coordinate.model.SearchResponse;
import app.coordinate.model.StaffCoordinates;
import app.coordinate.model.StaffStoreList;
import app.coordinate.model.StoreStockResponse;
import app.page.PageLayout;
import app.stock.GoodsStockInfo;
import app.store.request.CartRequester;
import app.store.request.CategoryRequest2;
import app.store.request.CoordinateDetailsRequest2;
import app.store.request.CouponListRequest2;
import app.store.request.FittingCartApi;
import app.store.request.GoodsRequestManager;
import app.store.request.HashtagApi;
import app.store.request.IssueRequester;
import app.store.request.Placeholder;
import app.store.request.RankingListRequester;
import app.store.request.ShopStockApi;
import app.store.request.StaffRequests;
import app.store.request.SuggestRequester;
import app.net.callback.BaseCallback;
import app.net.callback.CancelListener;
import app.net.callback.ErrorListener;
import app.net.callback.ItemListener;
import app.net.callback.LoadListener;
import app.net.callback.PageListener;
import app.net.callback.ResponseListener;
import app.net.callback.ResultListener;
import app.net.callback.RetryListener;
import app.net.callback.SaveListener;
import app.net.callback.StateListener;
import app.net.callback.StorageCallback;
import app.net.callback.TagMarker;
import app.util.ApiException2;

import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Cache Data Class
 *  - Contents Data
 *
 * One requester per endpoint family, the callbacks waiting on each request key, and the parsed
 * replies cached by key. The requesters report back into this repository (it is their listener),
 * store the reply here and then call the callback registered for the key.
 */
public class ContentRepository implements SaveListener, StorageCallback, StateListener, CancelListener, BaseCallback, RetryListener, ItemListener, LoadListener, ResponseListener, TagMarker, ErrorListener, PageListener, ResultListener {

    /**
     * Result callback for one request key. onComplete receives the parsed response object; onError
     * carries no detail, because the error handlers store an empty placeholder before calling it.
     */
    public interface ResultCallback2 {
        void onComplete(Object resultItem);

        void onError();
    }

    /**
     * Shared repository built lazily by getInstance(). There is no locking around the null check.
     */
    public static ContentRepository instance = null;

    public GoodsRequestManager goodsRequester;
    public IssueRequester issueRequester;
    public CategoryRequest2 categoryRequester;
    public SuggestRequester suggestRequester;
    public Placeholder placeholderRequester;
    public CouponListRequest2 couponRequester;
    public CartRequester cartRequester;
    public FittingCartApi fittingCartApi;
    public ShopStockApi shopStockApi;
    public HashtagApi hashtagRequester;
    public StaffRequests staffRequests;
    public RankingListRequester rankingRequester;
    public CoordinateDetailsRequest2 coordinateRequester;

    /** Called once when the genre/hashtag master has been loaded (or failed). */
    public ResultCallback2 searchRefreshCallback;
    /**
     * Listener maps are keyed by the same string passed to the matching request. An entry stays
     * until it is replaced or removed.
     */
    public HashMap<String, ResultCallback2> goodsDetailCallbacks = new HashMap<>();
    public HashMap<String, ResultCallback2> goodsListCallbacks = new HashMap<>();
    /** Goods SKU lists (favourites), keyed like itemSummaries. */
    public HashMap<String, ResultCallback2> favoriteCallbacks = new HashMap<>();
    public HashMap<String, ResultCallback2> issueListCallbacks = new HashMap<>();
    public HashMap<String, ResultCallback2> issueDetailCallbacks = new HashMap<>();
    /** Genre catalogs, keyed by category code. */
    public HashMap<String, ResultCallback2> categoryCallbacks = new HashMap<>();
    public HashMap<String, ResultCallback2> rankingCallbacks = new HashMap<>();
    /** Coordinate details, keyed by coordinate id. */
    public HashMap<String, ResultCallback2> detailCallbacks = new HashMap<>();
    public HashMap<String, ResultCallback2> staffListCallbacks = new HashMap<>();
    public HashMap<String, ResultCallback2> staffDetailCallbacks = new HashMap<>();
    /** Store stock of one goods, keyed by goods id. */
    public HashMap<String, ResultCallback2> shopStockCallbacks = new HashMap<>();

    /**
     * Response caches keyed by request key. They are filled by the completion and error handlers,
     * and a getter returns null until its key has been stored.
     */
    public HashMap<String, GoodsDetail> goodsDetails = new HashMap<>();
    public HashMap<String, SearchResponse> serviceInfos = new HashMap<>();
    public HashMap<String, ArrayList<GoodsListResponse>> totalRankingMap = new HashMap<>();
    public HashMap<String, ArrayList<CoordinateEntry>> coordinateRankingMap = new HashMap<>();
    public HashMap<String, ArrayList<GenreGoods>> genreRankingMap = new HashMap<>();

    public HashMap<String, PromotionResponse> issueLists = new HashMap<>();
    public HashMap<String, EventResponse> shopDetails = new HashMap<>();
    public HashMap<String, event.response.EventListResponse> videoDetails = new HashMap<>();

    public HashMap<String, StaffStoreList> staffLists = new HashMap<>();
    public HashMap<String, StaffCoordinates> stylistDetails = new HashMap<>();
    /** Genre catalogs by category code (/json/genre/jp/&lt;code&gt;.json). */
    public HashMap<String, GenreCatalog> categories = new HashMap<>();
    public HashMap<String, StoreStockResponse> itemSummaries = new HashMap<>();
    public HashMap<String, GoodsStockInfo> storeInfos = new HashMap<>();
    public HashMap<String, PageLayout> sceneData = new HashMap<>();
    public HashMap<String, CoordinateDetail> coordinateDetails = new HashMap<>();
    public KeywordSuggestResponse suggestResponse;
    /** Genre and hashtag master. */
    public GenreHashtag issueApi;
    public CouponList listApi;

    public ContentRepository() {
        goodsRequester = new GoodsRequestManager();
        issueRequester = new IssueRequester();
        categoryRequester = new CategoryRequest2();
        suggestRequester = new SuggestRequester();
        placeholderRequester = new Placeholder();
        couponRequester = new CouponListRequest2();
        cartRequester = new CartRequester();
        fittingCartApi = new FittingCartApi();
        shopStockApi = new ShopStockApi();
        hashtagRequester = new HashtagApi();
        staffRequests = new StaffRequests();
        rankingRequester = new RankingListRequester();
        coordinateRequester = new CoordinateDetailsRequest2();
    }

    public static ContentRepository getInstance() {
        if (instance == null) {
            instance = new ContentRepository();
        }

        return instance;
    }

    /**
     * Goods detail callback for the goods id. Replaces any callback already held for the key. A
     * null callback is stored as given.
     */
    public void setShopListener(String key, ResultCallback2 callback) {
        goodsDetailCallbacks.put(key, callback);

    }

    /**
     * The end state is the same as a plain put: the old callback for the key is dropped and the
     * new one is kept.
     */
    public void setGoodsListener(String key, ResultCallback2 callback) {
        if (goodsListCallbacks.containsKey(key)) {
            ResultCallback2 saved = goodsListCallbacks.remove(key);
        }
        goodsListCallbacks.put(key, callback);

    }

    /**
     * Stores a goods list reply. A null info is stored too, so getServiceInfo cannot tell a stored
     * null from a missing key.
     */
    public void putGoodsList(String key, SearchResponse info) {
        if (null != info) {
            info.toString();
        }
        serviceInfos.put(key, info);

    }

    /**
     * Registers the callback for a goods SKU list key. A null listener is ignored rather than
     * clearing the entry, so an earlier listener for the key stays registered.
     */
    public void registerCallback(String key, ResultCallback2 listener) {
        if (null == listener) {
            return;
        }
        favoriteCallbacks.put(key, listener);
    }

    /**
     * A null callback is ignored, so this cannot be used to unregister; use
     * removeIssueDetailListener instead.
     */
    public void setIssueDetailListener(String key, ResultCallback2 callback) {
        if (null == callback) {
            return;
        }
        issueDetailCallbacks.put(key, callback);
    }

    public GoodsDetail getProductDetail(String key) {
        return goodsDetails.get(key);
    }

    public SearchResponse getServiceInfo(String key) {
        return serviceInfos.get(key);
    }

    /**
     * Genre catalog for a category code, as loaded by loadCategoryList.
     */
    public GenreCatalog getCoordinateDetail(String id) {
        return categories.get(id);
    }

    public StoreStockResponse getItemSummary(String id) {
        return itemSummaries.get(id);
    }

    public EventResponse getShopDetail(String key) {

        return shopDetails.get(key);
    }

    /** Total ranking of the key. */
    public ArrayList<GoodsListResponse> getCategoryList(String key) {
        return totalRankingMap.get(key);
    }

    /** Coordinate ranking of the key. */
    public ArrayList<CoordinateEntry> getStoreList(String key) {
        return coordinateRankingMap.get(key);
    }

    /** Genre ranking of the key. */
    public ArrayList<GenreGoods> getTagList(String key) {
        return genreRankingMap.get(key);
    }

    public PromotionResponse getIssueList(String key) {
        return issueLists.get(key);
    }

    public StaffCoordinates getStylistDetail(String key) {
        return stylistDetails.get(key);
    }

    /**
     * Returns the removed callback, or null if none was registered for the key.
     */
    public ResultCallback2 removeIssueDetailListener(String key) {
        return issueDetailCallbacks.remove(key);
    }

    /**
     * Loads the genre catalog of a category code. An empty or null key returns without a request
     * or any callback. The reply is stored in categories and the callback registered in
     * categoryCallbacks under the same key is called.
     */
    public void loadCategoryList(RequestQueue requestQueue, String lookKey) {
        if (TextUtils.isEmpty(lookKey)) {
            return;
        }
        CategoryRequest2 requester = categoryRequester;
        // Reassigned on every call because the requester reports back through this repository.
        requester.listener = this;
        Observable.create(emitter -> requester.requestCategory(lookKey, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> requester.onCategoryNext(lookKey, result), error -> requester.onCategoryError(lookKey, error),
                        CategoryRequest2::onCategoryCompleted, CategoryRequest2::onCategorySubscribe);
    }

    /**
     * A null request is only logged. Nothing is notified, so a listener waiting on listKey gets no
     * onComplete or onError.
     */
    public void requestGoodsList(RequestQueue requestQueue, final String listKey,
                                 GoodsListRequest product) {
        n.a.a.a("GoodsList-DBG requestGoodsList key=" + listKey + " list=" + product);
        GoodsRequestManager requester = goodsRequester;
        requester.presenter = this;

        if (product == null) {
            n.a.a.b("requestGoodsList parameter error");
        } else {
            Observable.create(emitter -> requester.requestGoodsList(product, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> requester.onGoodsListNext(listKey, result),
                            error -> requester.onGoodsListError(listKey, error),
                            GoodsRequestManager::onGoodsListCompleted, GoodsRequestManager::onGoodsListSubscribe);
        }
    }

    /**
     * All three arguments must be non-empty, or the call is only logged. Results are keyed by
     * itemCode alone, so requests for one code with a different rank or point rate report under
     * the same key.
     */
    public void requestGoodsDetails(RequestQueue requestQueue, final String itemCode, final String degree,
                                    String pointRate) {
        n.a.a.a("GoodDetails-DBG requestGoodsDetails goodsId=" + itemCode + " rank=" + degree);
        GoodsRequestManager requester = goodsRequester;
        requester.presenter = this;

        if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(degree) && !TextUtils.isEmpty(pointRate)) {
            Observable.create(emitter -> requester.requestGoodsDetail(itemCode, degree, pointRate, requestQueue, emitter))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> requester.onGoodsDetailNext(itemCode, result),
                            error -> requester.onGoodsDetailError(itemCode, error),
                            GoodsRequestManager::onGoodsDetailCompleted, GoodsRequestManager::onGoodsDetailSubscribe);
        } else {
            n.a.a.b("requestGoodsDetail parameter error");
        }
    }

    /**
     * Keyword suggestions. Unlike the keyed requests, the listener travels with the request itself
     * instead of through a listener map.
     */
    public void requestStyling(RequestQueue requestQueue, String s, ResultCallback2 listener) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        SuggestRequester requester = suggestRequester;
        requester.listener = this;

        if (s != null) {
            Observable.create(emitter -> requester.fetchSuggest(s, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> requester.onSuggestNext(listener, result), error -> requester.onSuggestError(listener, error),
                            SuggestRequester::onSuggestCompleted, SuggestRequester::onSuggestSubscribe);
        }

    }

    /**
     * conf must not be null, because conf.title is read first. An empty title skips the request.
     * The whole conf object is passed back, so the handlers can pick the cache by conf.type.
     */
    public void requestIssueDetails(RequestQueue requestQueue, RequestIssueDetails conf) {
        if (TextUtils.isEmpty(conf.title)) {
            return;
        }
        IssueRequester requester = issueRequester;
        requester.listener = this;

        Observable.create(emitter -> requester.fetchIssueDetails(conf, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> requester.onDetailsNext(conf, result), error -> requester.onDetailsError(conf, error),
                        IssueRequester::onDetailsCompleted, IssueRequester::onDetailsSubscribe);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        String message = "finalize this=" + this;
    }

    @Override
    public void notifyResult(String content, ApiException2 exception2) {

    }

    @Override
    public void notifyValue(String start, Object value) {
    }

    /**
     * Error path for issue details. o must be a RequestIssueDetails, or the cast throws. An empty
     * object of the type's class is cached under the title, so later lookups find an entry instead
     * of null.
     */
    @Override
    public void handleItem(Object o) {
        RequestIssueDetails req = (RequestIssueDetails) o;
        n.a.a.b("requestIssueDetails#onError key=" + req.title);
        // VIDEO goes to videoDetails and SCENE to sceneData. Every other type falls through to
        // shopDetails.
        if (req.type == RequestIssueDetails.IssueType.VIDEO) {
            videoDetails.put(req.title,
                    new event.response.EventListResponse());
        }
        else {
            if (req.type == RequestIssueDetails.IssueType.SCENE) {
                sceneData.put(req.title,
                        new PageLayout());
            } else {
                shopDetails.put(
                        req.title,
                        new EventResponse());
            }
        }
        // The listener is looked up but not removed, so it also receives any later result for the
        // same title.
        ResultCallback2 listener = issueDetailCallbacks.get(req.title);
        if (null != listener) {
            listener.onError();
        }
    }

    /**
     * Success path for issue details. o2 must match the class for req.type, for example PageLayout
     * for SCENE, or the cast throws ClassCastException.
     */
    @Override
    public void handlePair(Object o, Object o2) {
        RequestIssueDetails req = (RequestIssueDetails) o;
        n.a.a.a("onCompletionIssueDetail key=" + req.title);
        if (req.type == RequestIssueDetails.IssueType.VIDEO) {
            videoDetails.put(req.title, (event.response.EventListResponse) o2);
        }
        else {
            if (req.type == RequestIssueDetails.IssueType.SCENE) {
                sceneData.put(req.title,
                        (PageLayout) o2);

            } else {
                shopDetails.put(req.title, (EventResponse) o2);

            }
        }

        ResultCallback2 listener = issueDetailCallbacks.get(req.title);
        if (null != listener) {
            listener.onComplete(o2);
        }
    }

    /**
     * Issue list result. value must be a PromotionResponse, or the cast throws before any listener
     * is notified.
     */
    @Override
    public void handleValue(String key, Object value) {
        n.a.a.a("onCompletionIssueList key=" + key);
        issueLists.put(key, (PromotionResponse) value);
        ResultCallback2 listener = issueListCallbacks.get(key);
        if (null != listener) {
            listener.onComplete(value);
        }
    }

    /**
     * On error an empty PromotionResponse is cached under the key, so getIssueList returns an
     * empty object rather than null.
     */
    @Override
    public void handleMessage(String url) {
        n.a.a.b("onErrorIssueList key=" + url);
        issueLists.put(url, new PromotionResponse());
        ResultCallback2 listener = issueListCallbacks.get(url);
        if (null != listener) {
            listener.onError();
        }
    }
}
