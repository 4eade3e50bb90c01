package app.util;

@SuppressWarnings("ALL")
public class AppConstants {
    /** DBアクセス用のロック */
    public static Object lock = new Object();

    /**
     * Strictly ascending, starting at 0.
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
    public static String categoryCode = "c";
    public static String refineCode = "r";
    /**
     * These codes are not final. refineCodes copies their values when the class initialises, so
     * reassigning categoryCode or refineCode later does not change refineCodes.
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
         * Several constants share one resource id, and so they show the same label.
         */
        KEYWORD(2131755901),
        CATEGORY(2131755901),
        REFINE_NONE(2131755901),
        REFINE_NORMAL(2131755612),
        REFINE_SALE(2131755619),
        REFINE_NANO_SALE(2131755611),
        GOODS_STAE_RELEASE(2131755614),
        GOODS_STAE_N_RESERVE(2131755610),
        GOODS_STAE_RESERVE(2131755615),
        GOODS_STAE_RESTOCK(2131755617),
        GOODS_STAE_LIMIT_QTY(2131755609),
        GOODS_STAE_BACK_ORDER(2131755601),
        COLOR(2131755901),
        PRICE(2131755901),
        HASHTAG(2131755901),
        EXTRA(2131755901),
        OUTLET(2131755608),
        NO_STOCK(2131755607),
        SIZES(2131755901),
        DUMMY(2131755901);

        public int labelResId;

        SearchFilterType(int resId) {
            this.labelResId = resId;
        }
    }
}
