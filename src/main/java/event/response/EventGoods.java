/*
 * Holds one goods entry of an event, read from a JSON object through CommonUtils.getJsonString,
 * and renders it as a log line.
 */
package event.response;

import app.util.CommonUtils;

import org.json.JSONObject;

import text.LogFormat;

public class EventGoods {
    public String goods;
    public String img;
    public String imgHeight, imgWidth;
    public String genreName, brandName;
    public String price, cutRatio;
    public String goodsStatus;

    /**
     * Snake-case keys map to camel-case fields, for example img_height to imgHeight and cut_ratio
     * to cutRatio. Every value stays a string, including price and the image sizes, so no number
     * parsing or range check happens here.
     */
    public EventGoods(JSONObject info) {
        goods = CommonUtils.getJsonString(info, "goods");
        img = CommonUtils.getJsonString(info, "img");
        imgHeight = CommonUtils.getJsonString(info, "img_height");
        imgWidth = CommonUtils.getJsonString(info, "img_width");
        genreName = CommonUtils.getJsonString(info, "genre_name");
        brandName = CommonUtils.getJsonString(info, "brand_name");
        price = CommonUtils.getJsonString(info, "price");
        cutRatio = CommonUtils.getJsonString(info, "cut_ratio");
        goodsStatus = CommonUtils.getJsonString(info, "goods_status");
    }

    @Override
    public String toString() {
        // Prints the fields under their JSON key names in the order they were read. goodsStatus
        // and the closing brace are passed to LogFormat.finish as separate arguments.
        return LogFormat.finish(LogFormat.begin("{", "goods=").append(goods)
                .append(",img=").append(img).append(",img_height=")
                .append(imgHeight).append(",img_width=").append(imgWidth)
                .append(",genre_name=").append(genreName)
                .append(",brand_name=").append(brandName)
                .append(",price=").append(price).append(",cut_ratio=")
                .append(cutRatio)
                .append(",goods_status="), goodsStatus,
                "}");
    }
}
