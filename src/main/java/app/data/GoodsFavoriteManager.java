/*
 * Holds the favourite-goods cache and runs favourites query and delete requests through a shared
 * requester, one of each kind at a time. notifyUpdate and deleteFavorite start a request and raise
 * its in-progress flag. The outcome arrives through notifyValue on success or notifyResult on
 * failure, keyed by action name; that method clears the flag and reports to the single
 * DataListener. The cache is a pair of static collections, a map keyed by item, size and colour
 * code plus a list in insertion order, and this class never creates them. Callback lists for
 * screens are kept here for the notifier classes and onQueryEmpty.
 */
package app.data;

import android.content.BroadcastReceiver;
import android.text.TextUtils;

import app.coordinate.model.FilterRequest;
import app.coordinate.model.SkuDetail;
import app.coordinate.model.StoreStockResponse;
import app.net.callback.ChangeListener;
import app.store.request.FavoriteGoodsRequest;
import app.util.ApiException2;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * お気に入り商品を管理するシングルトン
 */
public class GoodsFavoriteManager implements ChangeListener {

    public static GoodsFavoriteManager instance;

	/**
	 * Keys come from CommonUtils.join3 in item, size, colour order; cacheGoods and getCachedGoods
	 * must both keep that order for their keys to meet.
	 */
	public static HashMap<String, SkuDetail> goodsCache;
	/**
	 * cacheGoods appends here even when its map key already existed, so this list can hold repeats
	 * that the map does not.
	 */
	public static ArrayList<SkuDetail> goodsList;

	/**
	 * Must be set before notifyUpdate or deleteFavorite is called; neither method checks it.
	 */
	public FavoriteGoodsRequest requester;
	public DataListener listener;
	public BroadcastReceiver receiver;
	public ContentRepository.ResultCallback2 allCallback;
	public ContentRepository.ResultCallback2 myShopCallback;
	public ContentRepository.ResultCallback2 vicinityCallback;
	/** Each flag is cleared when its request ends, by success or failure. */
	public boolean insertInProgress;
	public boolean queryInProgress;
	public boolean deleteInProgress;



	public static GoodsFavoriteManager getInstance() {
		if (null == instance) {
			instance = new GoodsFavoriteManager();
		}
		return instance;
	}

	// お気に入り取得用コールバック
	/**
	 * Told when a favourites request ends: isComplete is false for a failed request. The
	 * successful query and delete results carry the update type the request was sent with.
	 */
	public interface DataListener {
		void onQuery(boolean isComplete, String updateType);

		void onInsert(boolean isComplete);

		void onDelete(boolean isComplete, String updateType);
	}

    /**
     * Empties both caches in place but keeps them assigned, so later cacheGoods calls still fill
     * them.
     */
    public void clearCache() {
        if (goodsCache != null) {
            goodsCache.clear();
        }
        if (goodsList != null) {
            goodsList.clear();
        }
    }

    /**
     * 商品情報でキャッシュを検索する
     * @param itemCode   商品ID
     * @return   商品情報（見つからない場合はnull）
     */
    public SkuDetail findCachedGoods(String itemCode) {
        if (goodsCache == null) {
            return null;
        }
        SkuDetail found = null;
        ArrayList<Map.Entry<String, SkuDetail>> entries = new ArrayList<Map.Entry<String, SkuDetail>>(goodsCache.entrySet());
        // Matches on item code alone, so when several sizes or colours of one item are cached, the
        // entry the HashMap iteration reaches first is returned. TextUtils.equals lets a null
        // itemCode match a detail whose code is also null.
        for (int i = 0; i < entries.size(); i++) {
            SkuDetail detail = entries.get(i).getValue();
            if (TextUtils.equals(itemCode, detail.itemCode)) {
                found = detail;
                break;
            }
        }
        return found;
    }
    /**
     * 商品情報をキャッシュして商品リストにも追加する
     */
    public void cacheGoods(SkuDetail detail) {
        String key = CommonUtils.join3(detail.itemCode, detail.sizeCode, detail.colorCode);
        if (goodsCache != null) {
            goodsCache.put(key, detail);
        }
        if (goodsList != null) {
            goodsList.add(detail);
        }
    }

    /**
     * キャッシュから条件に合致する商品を取得する
     */
    public SkuDetail getCachedGoods(String itemCode, String colorCode, String sizeCode) {
        // The parameters arrive as item, colour, size, but the key is built as item, size, colour
        // to match cacheGoods. goodsCache must be non-null here, since this lookup does not check
        // it.
        String key = CommonUtils.join3(itemCode, sizeCode, colorCode);
        return goodsCache.get(key);
    }


    /**
     * お気に入り商品リストを取得する
     */
    public void notifyUpdate(String condition) {
        if (!queryInProgress) {
            n.a.a.a("FavoriteGoods-DBG START_QUERY_FAVORITE_GOODS");
            requester.requestWithAuthCheck(false, 0, condition);
            // The flag is set only after the request call returns, and blocks further queries
            // until the result arrives.
            queryInProgress = true;
        }
    }

    /**
     * お気に入り商品を削除する
     */
    public void deleteFavorite(String itemCode, String sizeCode, String colorCode, String srcShop, boolean onlySale) {
        // A delete requested while one is pending is dropped, not queued, so the listener hears
        // about the first one only.
        if (!deleteInProgress) {
            n.a.a.a("FavoriteGoods-DBG START_DELETE_FAVORITE_GOODS sku=" + itemCode);

            FilterRequest filter = new FilterRequest();
            // The filter's generic fields carry the SKU: id takes the item code, value the size
            // code and label the colour code.
            filter.id = (itemCode);
            filter.value = (sizeCode);
            filter.label = (colorCode);
            filter.srcShop = (srcShop);
            // Counts goodsList, repeats included, and needs goodsList to be non-null.
            filter.favoriteCount = (goodsList.size());
            filter.onlySale = (onlySale);
            requester.requestWithAuthCheck(false, 2, filter);
            deleteInProgress = true;
        }
    }

    /**
     * Only the three favourites action keys are handled; any other key is ignored. Each branch
     * clears its flag before the listener runs, so a listener can start the next request of the
     * same kind straight away.
     */
    @Override
    public void notifyValue(String actionKey, Object value) {
        // listener must be set, and query and delete values must be Strings, or these casts
        // throw.
        if (actionKey.equals("ACTION_FAVORITE_QUERY")) {
            queryInProgress = false;
            n.a.a.a("FavoriteGoods-DBG END_QUERY_FAVORITE_GOODS success");
            listener.onQuery(true, (String) value);
        } else if (actionKey.equals("ACTION_FAVORITE_INSERT")) {
            insertInProgress = false;
            n.a.a.a("FavoriteGoods-DBG END_INSERT_FAVORITE_GOODS success");
            listener.onInsert(true);
        } else if (actionKey.equals("ACTION_FAVORITE_DELETE")) {
            deleteInProgress = false;
            n.a.a.a("FavoriteGoods-DBG END_DELETE_FAVORITE_GOODS success");
            listener.onDelete(true, (String) value);
        }
    }

    /**
     * The exception is not read, and a failed query or delete passes null as the update type. As
     * in notifyValue, each flag is cleared before the listener runs.
     */
    @Override
    public void notifyResult(String actionKey, ApiException2 result) {

        // エラー
        if (actionKey.equals("ACTION_FAVORITE_INSERT")) {
            insertInProgress = false;
            n.a.a.b("FavoriteGoods-DBG END_INSERT_FAVORITE_GOODS fail");
            listener.onInsert(false);
        } else if (actionKey.equals("ACTION_FAVORITE_QUERY")) {
            queryInProgress = false;
            listener.onQuery(false, null);
        } else if (actionKey.equals("ACTION_FAVORITE_DELETE")) {
            deleteInProgress = false;
            listener.onDelete(false, null);
        }
    }

    public ArrayList<QueryCallback> queryCallbacks = new ArrayList<QueryCallback>();
    /** Delete results. */
    public ArrayList<ResultCallback2> resultCallbacks = new ArrayList<ResultCallback2>();
    /** Insert results. */
    public ArrayList<StatusCallback> insertCallbacks = new ArrayList<StatusCallback>();

	// 一覧画面の強制更新用コールバック
    public interface RefreshCallback {
        public void onRefresh(boolean isDone);
    }

    /**
     * FavoriteFirstNotifier, FavoriteSecondNotifier and FavoriteThirdNotifier read these lists at
     * call time, and onQueryEmpty tells all three; null entries are skipped in every case.
     */
    public ArrayList<RefreshCallback> firstRefreshCallbacks = new ArrayList<RefreshCallback>();
    public ArrayList<RefreshCallback> secondRefreshCallbacks = new ArrayList<RefreshCallback>();
    public ArrayList<RefreshCallback> thirdRefreshCallbacks = new ArrayList<RefreshCallback>();

    /**
     * A different type from the ContentRepository.ResultCallback2 held by the fields above. Inside
     * this class the plain name ResultCallback2, as in resultCallbacks, means this nested one.
     */
    public interface ResultCallback2 {
        public void onResult(boolean success , String contentType);
    }

    /**
     * Told after a favourites query that found favourites, with the update type the query was
     * started with (UPDATE_TYPE_QUERY, _INSERT or _DELETE).
     */
    public interface QueryCallback {
        public void onFavoriteChanged(boolean isComplete , String updateType);
    }

    public interface StatusCallback {
        public void onInserted(boolean isComplete);
    }

    /**
     * Called when a query failed or found no favourites. Summaries are reset before any callback
     * runs, so screens refreshing in the callbacks read the zero counts.
     */
    public void onQueryEmpty() {
        ContentRepository contentRepository = ContentRepository.getInstance();

        // お気に入り一覧の件数情報を設定する
        StoreStockResponse resp = new StoreStockResponse();
        // One response object serves all three summary keys, so a change made to it through one
        // key also shows through the other two.
        resp.count = "0";
        resp.status = "true";
        contentRepository.itemSummaries.put("goods_sku_list_favorite_all", resp);
        contentRepository.itemSummaries.put("goods_sku_list_favorite_my_shop", resp);
        contentRepository.itemSummaries.put("goods_sku_list_favorite_vicinity_shop", resp);

        // 全コールバックに通知
        for(int i = 0; i < firstRefreshCallbacks.size(); i++) {
            RefreshCallback firstCallback = firstRefreshCallbacks.get(i);
            if (null != firstCallback) {
                firstCallback.onRefresh(true);
            }
        }
        for(int i = 0; i < secondRefreshCallbacks.size(); i++) {
            RefreshCallback secondCallback = secondRefreshCallbacks.get(i);
            if (null != secondCallback) {
                secondCallback.onRefresh(true);
            }
        }
        for(int i = 0; i < thirdRefreshCallbacks.size(); i++) {
            RefreshCallback thirdCallback = thirdRefreshCallbacks.get(i);
            if (null != thirdCallback) {
                thirdCallback.onRefresh(true);
            }
        }
    }

    /**
     * Drops every registered query, result, insert and refresh callback.
     */
    public void clearCallbacks() {
        // The cache, the DataListener and the in-progress flags are left as they are.
        queryCallbacks.clear();
        resultCallbacks.clear();
        insertCallbacks.clear();
        firstRefreshCallbacks.clear();
        secondRefreshCallbacks.clear();
        thirdRefreshCallbacks.clear();
    }

	/**
	 * デストラクタ
	 * @throws Throwable
	 */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
