/*
 * Holds one store's content as Gson maps it: a name, per-gender lists of new arrivals, recommended
 * goods, recommended coordinates and rankings, and one in-stock favorites list. Every list holds
 * Goods except the two recommended coordinate lists, which hold Coordinate. A key absent from the
 * JSON leaves its field null.
 */
package app.store.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Store implements Serializable {

    @SerializedName("store_name")
    public String name;

    @SerializedName("store_newin_men")
    public List<Goods> newInMen;

    @SerializedName("store_newin_women")
    public List<Goods> newInWomen;

    /**
     * The only list not split into men and women.
     */
    @SerializedName("store_instock_favorites")
    public List<Goods> inStockFavorites;

    @SerializedName("store_recommended_coordinate_men")
    public List<Coordinate> recommendedCoordinateMen;

    @SerializedName("store_recommended_coordinate_women")
    public List<Coordinate> recommendedCoordinateWomen;

    @SerializedName("store_recommended_goods_men")
    public List<Goods> recommendedGoodsMen;

    @SerializedName("store_recommended_goods_women")
    public List<Goods> recommendedGoodsWomen;

    @SerializedName("store_ranking_men")
    public List<Goods> rankingMen;

    @SerializedName("store_ranking_women")
    public List<Goods> rankingWomen;
}
