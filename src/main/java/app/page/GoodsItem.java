/*
 * Turns one goods JSON object into display fields: code, genre, brand, normal and sale price, cut
 * ratio and status. All are kept as the strings CommonUtils.getJsonString returns, plus an image
 * URL derived from the image source.
 */
package app.page;

import app.util.CommonUtils;

import org.json.JSONObject;

public class GoodsItem {
    // 商品コード
    public String goods;
    // 画像URL
    public String imageUrl;
    public String imageSrc;
    // ジャンル
    public String genreName;
    // ブランド
    public String brandName;
    // 通常価格
    public String price;
    // 販売価格
    public String salePrice;
    // カット率
    public String cutRatio;
    // Sold out
    public boolean soldOut = false;
    public String goodsStatus;

    public GoodsItem(JSONObject jObj) {
        goods       = CommonUtils.getJsonString(jObj, "goods");
        imageSrc    = CommonUtils.getJsonString(jObj, "img");
        // Must follow the read of imageSrc, since the URL is built from it; imageSrc keeps the
        // unconverted value.
        imageUrl    = CommonUtils.toImageUrl(imageSrc);
        String heightStr = CommonUtils.getJsonString(jObj, "img_height");
        String widthStr  = CommonUtils.getJsonString(jObj, "img_width");
        genreName = CommonUtils.getJsonString(jObj, "genre_name");
        brandName = CommonUtils.getJsonString(jObj, "brand_name");
        price = CommonUtils.getJsonString(jObj, "price");
        salePrice = CommonUtils.getJsonString(jObj, "sale_price");
        cutRatio = CommonUtils.getJsonString(jObj, "cut_ratio");
        goodsStatus = CommonUtils.getJsonString(jObj, "goods_status");
    }
}
