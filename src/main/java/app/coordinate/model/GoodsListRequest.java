/*
 * Collects the parameters of a goods list query, which start at page 1 of size 10 with a RECOMMEND
 * sort and NONE sale and stock status. Three nested enums pair each constant with a string code;
 * two of them map codes back to constants, and any unknown code falls back to NONE.
 */
package app.coordinate.model;

import java.util.ArrayList;

import app.util.CommonUtils;

public class GoodsListRequest {

    public String sortKey;
    public ArrayList<String> brands = new ArrayList<String>();
    public String genreCode;
    /**
     * Paging starts at page 1 with an offset of 0. Changing one of these does not update the
     * others.
     */
    public int pageNo = 1;
    public int pageSize = 10;
    public int offset = 0;
    public boolean isSale;
    public int maxPrice = 350000;
    public String keyword;
    public SortOrder sortOrder = SortOrder.RECOMMEND;
    public CommonUtils.MemberRank loadingMode;
    public boolean isNew;
    public boolean isRecommend;
    public boolean isPriceCut;
    public boolean isFitting;
    public boolean isOnlyAvailable;
    public boolean listMode;


    public CategoryList filter = new CategoryList();
    public ColorMap request = new ColorMap("RequestGoodsList");

    public SaleType saleType = SaleType.NONE;
    public boolean isStock;
    public StockStatus stockStatus = StockStatus.NONE;

    public ArrayList<String> selectedBrands = new ArrayList<String>();
    public ArrayList<String> selectedGenres = new ArrayList<String>();
    public ArrayList<GenreHashtag.GenreEntry> categories = new ArrayList<GenreHashtag.GenreEntry>();
    public CategoryType category;

    /**
     * Each constant carries a fixed string in value, and NONE carries the empty string.
     */
    public enum SortOrder {
        RECOMMEND("seq-r!"), NEW("r!-seq"), PRICE_CHEAP("sp-seq"), PRICE_EXPENSIVE("sp!-seq"), NEW_ARRIVAL("new_arrival"), NONE("");
        public String value;

        SortOrder(String value) {
            this.value = value;
        }
    }

    public enum CategoryType {
        NONE("0000"), MENS("1010"), WOMENS("1020"), LIFESYTLE("1030");

        public String code;

        CategoryType(String code) {
            this.code = code;
        }

        /**
         * The initial LIFESYTLE is always overwritten by one of the branches. "1020" gives WOMENS,
         * while "9999" or null gives NONE, because equals on a constant's code is false for null.
         */
        public static CategoryType fromCode(String code) {
            CategoryType result = LIFESYTLE;
            if (MENS.code.equals(code)) {
                result = MENS;
            } else if (WOMENS.code.equals(code)) {
                result = WOMENS;
            } else if (LIFESYTLE.code.equals(code)) {
                result = LIFESYTLE;
            } else {
                result = NONE;
            }

            return result;
        }
    }

    public enum SaleType {
        NONE("-1"),
        NORMAL("0"),
        SALE("1"),
        NANO_SALE("2");

        public String code;

        SaleType(String code) {
            this.code = code;
        }

        /**
         * Scans all four constants and returns the first whose code equals the argument. "2" gives
         * NANO_SALE, while null or an unknown code gives NONE.
         */
        public static SaleType fromCode (String code) {
            SaleType result = NONE;
            for (SaleType type : SaleType.values()) {
                if (type.code.equals(code)) {
                    result = type;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Unlike the other two enums, this one has no fromCode, so callers choose constants directly.
     */
    public enum StockStatus {
        NONE(""),
        NO_EXIST("1"),
        EXIST("2");

        public String code;

        StockStatus(String code) {
            this.code = code;
        }
    }
}
