/*
 * Holds app-wide constants and the kinds of search filter. They include the lock object PlaceStore
 * synchronizes its database work on, and the filter keys and flag values UrlUtils uses to check
 * search URLs. Also defined are the pieces of category URL paths, and each filter kind is paired
 * with its label resource.
 */
package app.util;
import jp.co.rentenor.crewmembersapp.R;

@SuppressWarnings("ALL")
public class AppConstants {
    /** DBアクセス用のロック */
    public static Object lock = new Object();

    /**
     * Fixed values rising from 0 to 350000, with the gap between neighbours widening as the values
     * grow.
     */
    public static final int[] priceSteps = new int[]{0, 100, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 15000, 20000, 25000, 30000, 35000, 40000, 45000, 50000, 60000, 70000, 80000, 90000, 100000, 150000, 200000, 250000, 300000, 350000};

    /**
     * 検索画面の結果画面に送る検索条件のフィルター
     */
    public static final String[] filterKeys = {"keyword", "category_type", "category", "s_fg", "genre", "release_fg", "n_reserve_fg", "reserve_fg", "restock_fg", "limit_fg", "limit_qty", "backorder_fg", "color", "size", "extra", "price_min", "price_max", "hashtag", "stock"};

    /**
     * 検索画面の結果画面に送る条件（URLにこれが含まれていたら遷移させない）
     */
    public static final String[] flagValues = {"true"};

    public static String defaultFlag = "true";
    /**
     * These two codes make up refineCodes below. isCategoryUrl tests each underscore-separated
     * part of a URL's last path segment against them.
     */
    public static String categoryCode = "c";
    public static String refineCode = "r";
    /**
     * In a URL without a query, isCategoryUrl requires this path to appear before it checks the
     * segments.
     */
    public static String categoryPath = "/jp/c/c";

    /**
     * カテゴリーURLの判定に使用するコード
     */
    public static final String[] refineCodes = {categoryCode, refineCode};

    /**
     * 検索フィルターの種類と表示用文字列リソースID
     */
    public enum SearchFilterType {
        /**
         * Each constant carries the string resource used as its label. Kinds without a label of
         * their own share the default filter label.
         */
        KEYWORD(R.string.search_filter_label_default),
        CATEGORY(R.string.search_filter_label_default),
        REFINE_NONE(R.string.search_filter_label_default),
        REFINE_NORMAL(R.string.refine_label_normal),
        REFINE_SALE(R.string.refine_label_sale),
        REFINE_NANO_SALE(R.string.refine_label_member_sale),
        GOODS_STAE_RELEASE(R.string.refine_label_release),
        GOODS_STAE_N_RESERVE(R.string.refine_label_new_reservation),
        GOODS_STAE_RESERVE(R.string.refine_label_reservation),
        GOODS_STAE_RESTOCK(R.string.refine_label_restock),
        GOODS_STAE_LIMIT_QTY(R.string.refine_label_limited_quantity),
        GOODS_STAE_BACK_ORDER(R.string.refine_label_back_order),
        COLOR(R.string.search_filter_label_default),
        PRICE(R.string.search_filter_label_default),
        HASHTAG(R.string.search_filter_label_default),
        EXTRA(R.string.search_filter_label_default),
        OUTLET(R.string.refine_label_outlet),
        NO_STOCK(R.string.refine_label_no_stock),
        SIZES(R.string.search_filter_label_default),
        DUMMY(R.string.search_filter_label_default);

        public int labelResId;

        SearchFilterType(int resId) {
            this.labelResId = resId;
        }
    }
}
