/*
 * Holds one goods item that Gson maps from the JSON keys named in SerializedName. The img key
 * lands in imageUrl and goods_status in status, and every value, prices and cut ratio included, is
 * a String.
 */
package app.store.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Goods implements Serializable {

    @SerializedName("goods")
    public String goods;

    @SerializedName("img")
    public String imageUrl;

    @SerializedName("genre_name")
    public String genreName;

    @SerializedName("brand_name")
    public String brandName;

    @SerializedName("price")
    public String price;

    @SerializedName("sale_price")
    public String salePrice;

    @SerializedName("cut_ratio")
    public String cutRatio;

    // 商品ステータス
    @SerializedName("goods_status")
    public String status;
}
