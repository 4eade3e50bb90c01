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
 */
public class ContentRepository implements SaveListener, StorageCallback, StateListener, CancelListener, BaseCallback, RetryListener, ItemListener, LoadListener, ResponseListener, TagMarker, ErrorListener, PageListener, ResultListener {

    /**
     * Result callback for one request key. onComplete receives the parsed response object; onError
     * carries no detail, because the error handlers below store an empty placeholder before
     * calling it.
     */
    public interface ResultCallback2 {
        void onComplete(Object resultItem);

        void onError();
    }

    /**
     * Shared repository built lazily by getInstance(). There is no locking around the null check.
     */
    public static ContentRepository instance = null;

    public CategoryRequest2 shopRepo;
    public SuggestRequester storeRepo;
    public Placeholder stylistRepo;
    public CouponListRequest2 videoRepo;
    public CartRequester categoryRepo;
    public FittingCartApi cartRepo;
    public ShopStockApi newsRepo;
    public HashtagApi tagRepo;
    public StaffRequests sceneRepo;
    public IssueRequester detailRepo;
    public GoodsRequestManager goodsRepo;
    public RankingListRequester rankingRepo;
    public CoordinateDetailsRequest2 searchRepo;

    public ResultCallback2 styleListener;
    /**
     * Listener maps are keyed by the same string passed to the matching request. An entry stays
     * until it is replaced or removed.
     */
    public HashMap<String, ResultCallback2> shopListeners = new HashMap<>();

    public HashMap<String, ResultCallback2> goodsListeners = new HashMap<>();
    public HashMap<String, ResultCallback2> issueListListeners = new HashMap<>();
    public HashMap<String, ResultCallback2> issueDetailListeners = new HashMap<>();
    public HashMap<String, ResultCallback2> pendingListeners = new HashMap<>();
    public HashMap<String, ResultCallback2> pendingRequests = new HashMap<>();
    public HashMap<String, ResultCallback2> cachedItems = new HashMap<>();
    public HashMap<String, ResultCallback2> cachedLists = new HashMap<>();

    public HashMap<String, ResultCallback2> storeListeners = new HashMap<>();
    public HashMap<String, ResultCallback2> cacheEntries = new HashMap<>();
    public HashMap<String, ResultCallback2> cacheKeys = new HashMap<>();

    /**
     * Response caches keyed by request key. They are filled by the completion and error handlers,
     * and a getter returns null until its key has been stored.
     */
    public HashMap<String, GoodsDetail> productDetails = new HashMap<>();
    public HashMap<String, SearchResponse> serviceInfos = new HashMap<>();
    public HashMap<String, ArrayList<GoodsListResponse>> categoryLists = new HashMap<>();
    public HashMap<String, ArrayList<CoordinateEntry>> storeLists = new HashMap<>();
    public HashMap<String, ArrayList<GenreGoods>> tagLists = new HashMap<>();

    public HashMap<String, PromotionResponse> issueLists = new HashMap<>();
    public HashMap<String, EventResponse> shopDetails = new HashMap<>();
    public HashMap<String, event.response.EventListResponse> videoDetails = new HashMap<>();

    public HashMap<String, StaffStoreList> newsDetails = new HashMap<>();
    public HashMap<String, StaffCoordinates> stylistDetails = new HashMap<>();
    public HashMap<String, GenreCatalog> coordinateDetails = new HashMap<>();
    public HashMap<String, Object> cache = new HashMap<String, Object>();
    public HashMap<String, StoreStockResponse> itemSummaries = new HashMap<>();
    public HashMap<String, GoodsStockInfo> storeInfos = new HashMap<>();
    public HashMap<String, PageLayout> sceneData = new HashMap<>();
    public HashMap<String, CoordinateDetail> pageDetails = new HashMap<>();
    public KeywordSuggestResponse goodsApi;
    public GenreHashtag issueApi;
    public CouponList listApi;

    public ContentRepository() {
        goodsRepo = new GoodsRequestManager();
        detailRepo = new IssueRequester();
        shopRepo = new CategoryRequest2();
        storeRepo = new SuggestRequester();
        stylistRepo = new Placeholder();
        videoRepo = new CouponListRequest2();
        categoryRepo = new CartRequester();
        cartRepo = new FittingCartApi();
        newsRepo = new ShopStockApi();
        tagRepo = new HashtagApi();
        sceneRepo = new StaffRequests();
        rankingRepo = new RankingListRequester();
        searchRepo = new CoordinateDetailsRequest2();
    }

    public static ContentRepository getInstance() {
        if (instance == null) {
            instance = new ContentRepository();
        }

        return instance;
    }

    /**
     * Replaces any callback already held for the key. A null callback is stored as given.
     */
    public void setShopListener(String key, ResultCallback2 callback) {
        shopListeners.put(key, callback);

    }

    /**
     * The end state is the same as a plain put: the old callback for the key is dropped and the
     * new one is kept.
     */
    public void setGoodsListener(String key, ResultCallback2 callback) {
        if (goodsListeners.containsKey(key)) {
            ResultCallback2 saved = goodsListeners.remove(key);
        }
        goodsListeners.put(key, callback);

    }

    /**
     * A null info is stored too, so getServiceInfo cannot tell a stored null from a missing key.
     */
    public void setServiceInfo(String key, SearchResponse info) {
        if (null != info) {
            info.toString();
        }
        serviceInfos.put(key, info);

    }

    /**
     * A null listener is ignored rather than clearing the entry, so an earlier listener for the
     * url stays registered.
     */
    public void setStoreListener(String url, ResultCallback2 listener) {
        if (null == listener) {
            return;
        }
        storeListeners.put(url, listener);
    }

    /**
     * A null callback is ignored, so this cannot be used to unregister; use
     * removeIssueDetailListener instead.
     */
    public void setIssueDetailListener(String key, ResultCallback2 callback) {
        if (null == callback) {
            return;
        }
        issueDetailListeners.put(key, callback);
    }

    public GoodsDetail getProductDetail(String key) {
        return productDetails.get(key);
    }

    public SearchResponse getServiceInfo(String key) {
        return serviceInfos.get(key);
    }

    public GenreCatalog getCoordinateDetail(String id) {
        return coordinateDetails.get(id);
    }

    public StoreStockResponse getItemSummary(String id) {
        return itemSummaries.get(id);
    }

    public EventResponse getShopDetail(String key) {

        return shopDetails.get(key);
    }

    public ArrayList<GoodsListResponse> getCategoryList(String key) {
        return categoryLists.get(key);
    }

    public ArrayList<CoordinateEntry> getStoreList(String key) {
        return storeLists.get(key);
    }

    public ArrayList<GenreGoods> getTagList(String key) {
        return tagLists.get(key);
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
        return issueDetailListeners.remove(key);
    }

    /**
     * An empty or null key returns without a request or any callback. Result and error are handed
     * back to the requester with the same key, so it can match the response to its listener.
     */
    public void requestStore(RequestQueue requestQueue, String lookKey) {
        if (TextUtils.isEmpty(lookKey)) {
            return;
        }
        CategoryRequest2 requester = shopRepo;
        // Reassigned on every call because the requester reports back through this repository.
        requester.listener = this;
        Observable.create(emitter -> requester.fetch(lookKey, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> requester.onLoaded(lookKey, result), error -> requester.onFailed(lookKey, error),
                        CategoryRequest2::onFinished, CategoryRequest2::onStarted);
    }

    /**
     * A null request is only logged. Nothing is notified, so a listener waiting on listKey gets no
     * onComplete or onError.
     */
    public void requestGoodsList(RequestQueue requestQueue, final String listKey,
                                 GoodsListRequest product) {
        n.a.a.a("GoodsList-DBG requestGoodsList key=" + listKey + " list=" + product);
        GoodsRequestManager requester = goodsRepo;
        requester.listener = this;

        if (product == null) {
            n.a.a.b("requestGoodsList parameter error");
        } else {
            Observable.create(emitter -> requester.fetchGoodsList(product, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> requester.onGoodsListLoaded(listKey, result),
                            error -> requester.onGoodsListFailed(listKey, error),
                            GoodsRequestManager::onGoodsListFinished, GoodsRequestManager::onGoodsListStarted);
        }
    }

    /**
     * All three arguments must be non-empty, or the call is only logged. Results are keyed by
     * itemCode alone, so requests for one code with different degree or storeId report under the
     * same key.
     */
    public void requestGoodsDetails(RequestQueue requestQueue, final String itemCode, final String degree,
                                    String storeId) {
        n.a.a.a("GoodDetails-DBG requestGoodsDetails goodsId=" + itemCode + " rank=" + degree);
        GoodsRequestManager requester = goodsRepo;
        requester.listener = this;

        if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(degree) && !TextUtils.isEmpty(storeId)) {
            Observable.create(emitter -> requester.fetchGoodsDetail(itemCode, degree, storeId, requestQueue, emitter))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> requester.onGoodsDetailLoaded(itemCode, result),
                            error -> requester.onGoodsDetailFailed(itemCode, error),
                            GoodsRequestManager::onGoodsDetailFinished, GoodsRequestManager::onGoodsDetailStarted);
        } else {
            n.a.a.b("requestGoodsDetail parameter error");
        }
    }

    /**
     * Unlike the keyed requests, the listener travels with the request itself instead of through a
     * listener map.
     */
    public void requestStyling(RequestQueue requestQueue, String s, ResultCallback2 listener) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        SuggestRequester requester = storeRepo;
        requester.listener = this;

        if (s != null) {
            Observable.create(emitter -> requester.fetch(s, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> requester.onLoaded(listener, result), error -> requester.onFailed(listener, error),
                            SuggestRequester::onFinished, SuggestRequester::onStarted);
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
        IssueRequester requester = detailRepo;
        requester.listener = this;

        Observable.create(emitter -> requester.fetch(conf, requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> requester.onLoaded(conf, result), error -> requester.onFailed(conf, error),
                        IssueRequester::onFinished, IssueRequester::onStarted);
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
        ResultCallback2 listener = issueDetailListeners.get(req.title);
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

        ResultCallback2 listener = issueDetailListeners.get(req.title);
        if (null != listener) {
            listener.onComplete(o2);
        }
    }

    /**
     * value must be a PromotionResponse, or the cast throws before any listener is notified.
     */
    @Override
    public void handleValue(String key, Object value) {
        n.a.a.a("onCompletionIssueList key=" + key);
        issueLists.put(key, (PromotionResponse) value);
        ResultCallback2 listener = issueListListeners.get(key);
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
        ResultCallback2 listener = issueListListeners.get(url);
        if (null != listener) {
            listener.onError();
        }
    }
}
