/*
 * Flat model of one product read from a JSON object: identifier, image, genre, brand, list and
 * sale prices, cut ratio and status. Every value is taken as a string through
 * CommonUtils.getJsonString. Prices and ratios must therefore be parsed by the caller before any
 * arithmetic.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import org.json.JSONObject;

public class Goods {

    public String goods;
    public String image;
    public String genreName;
    public String brandName;
    public String price;
    public String salePrice;
    public String cutRatio;
    public String goodsStatus;

    public Goods(JSONObject goodsObject) {
        goods =      CommonUtils.getJsonString(goodsObject, "goods");
        image =     CommonUtils.getJsonString(goodsObject, "img");
        genreName =  CommonUtils.getJsonString(goodsObject, "genre_name");
        brandName = CommonUtils.getJsonString(goodsObject, "brand_name");
        price =      CommonUtils.getJsonString(goodsObject, "price");
        salePrice =  CommonUtils.getJsonString(goodsObject, "sale_price");
        cutRatio =   CommonUtils.getJsonString(goodsObject, "cut_ratio");
        goodsStatus = CommonUtils.getJsonString(goodsObject, "goods_status");
    }

    /**
     * Labels use the JSON key names, for example image prints as img, so the output lines up with
     * the raw response.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("goods=").append(goods);
        sb.append(",img=").append(image);
        sb.append(",genre_name=").append(genreName);
        sb.append(",brand_name=").append(brandName);
        sb.append(",price=").append(price);
        sb.append(",sale_price=").append(salePrice);
        sb.append(",cut_ratio=").append(cutRatio);
        sb.append(",goods_status=").append(goodsStatus);
        sb.append("}");
        return sb.toString();
    }
}
