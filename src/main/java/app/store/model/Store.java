package app.store.model;

import java.io.Serializable;
import java.util.List;

import e.f.d.b0.c_2;

/**
 * Men and women variants of each section are separate fields; recommended coordinates hold
 * Coordinate entries, while every other section holds Goods.
 */
public class Store implements Serializable {

    @c_2("store_name")
    public String name;

    @c_2("store_newin_men")
    public List<Goods> newInMen;

    @c_2("store_newin_women")
    public List<Goods> newInWomen;

    @c_2("store_instock_favorites")
    public List<Goods> inStockFavorites;

    @c_2("store_recommended_coordinate_men")
    public List<Coordinate> recommendedCoordinateMen;

    @c_2("store_recommended_coordinate_women")
    public List<Coordinate> recommendedCoordinateWomen;

    @c_2("store_recommended_goods_men")
    public List<Goods> recommendedGoodsMen;

    @c_2("store_recommended_goods_women")
    public List<Goods> recommendedGoodsWomen;

    @c_2("store_ranking_men")
    public List<Goods> rankingMen;

    @c_2("store_ranking_women")
    public List<Goods> rankingWomen;
}
