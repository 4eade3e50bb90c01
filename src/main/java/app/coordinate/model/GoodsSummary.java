/*
 * Holds the short form of a goods record used by GoodsListResponse: id, image, genre, brand,
 * prices, cut ratio and status, each copied by getJsonString in the constructor from a snake_case
 * JSON key, and printed back by toString under those same key names.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import text.LogFormat;

import org.json.JSONObject;

public class GoodsSummary {

    public String goods;
    public String img;
    public String genreName;
    public String brandName;
    public String price;
    public String salePrice;
    public String cutRatio;
    public String goodsStatus;

    public GoodsSummary(JSONObject jsonObject) {
        goods = getJsonString(jsonObject, "goods");
        img = getJsonString(jsonObject, "img");
        genreName = getJsonString(jsonObject, "genre_name");
        brandName = getJsonString(jsonObject, "brand_name");
        price = getJsonString(jsonObject, "price");
        salePrice = getJsonString(jsonObject, "sale_price");
        cutRatio = getJsonString(jsonObject, "cut_ratio");
        goodsStatus = getJsonString(jsonObject, "goods_status");
    }

    @Override
    public String toString() {
        // Labels follow the JSON keys, not the field names; LogFormat.finish adds goodsStatus and
        // the closing brace, which is why the goods_status label is left open here.
        StringBuffer sb = LogFormat.begin("{", "goods=").append(goods)
                .append(",img=")
                .append(img)
                .append(",genre_name=")
                .append(genreName)
                .append(",brand_name=")
                .append(brandName)
                .append(",price=")
                .append(price)
                .append(",sale_price=")
                .append(salePrice)
                .append(",cut_ratio=")
                .append(cutRatio)
                .append(",goods_status=");
        return LogFormat.finish(sb, goodsStatus, "}");
    }

}
