package app.store.model;

import java.io.Serializable;

import e.f.d.b0.c_2;

/**
 * Prices, cut ratio and status are kept as raw strings, with no parsing into numbers.
 */
public class Goods implements Serializable {

    @c_2("goods")
    public String goods;

    @c_2("img")
    public String imageUrl;

    @c_2("genre_name")
    public String genreName;

    @c_2("brand_name")
    public String brandName;

    @c_2("price")
    public String price;

    @c_2("sale_price")
    public String salePrice;

    @c_2("cut_ratio")
    public String cutRatio;

    // 商品ステータス
    @c_2("goods_status")
    public String status;
}
