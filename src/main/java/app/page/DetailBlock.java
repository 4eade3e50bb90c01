/*
 * Builds one content block of a page from its JSON object. The block holds its text, display type,
 * image source with the URL derived from it and the image size, and the goods shown in it, parsed
 * entry by entry into GoodsItem objects.
 */
package app.page;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailBlock {
    public String body;// 本文
    // 表示タイプ
    public String displayType;
    // アイテムリスト
    public ArrayList<GoodsItem> goodsList = new ArrayList<GoodsItem>();
    // 画像URL
    public String imageUrl;
    public String imageSrc;
    // 画像幅
    public String imageWidth;
    // 画像高さ
    public String imageHeight;

    public DetailBlock(JSONObject jsonObj) throws JSONException {
        // 値は使わない
        CommonUtils.getJsonString(jsonObj, "detail");
        body = CommonUtils.getJsonString(jsonObj, "body2");
        displayType = CommonUtils.getJsonString(jsonObj, "display_type");
        imageSrc = CommonUtils.getJsonString(jsonObj, "src");
        // Derived from imageSrc, so the src value has to be read first.
        imageUrl = CommonUtils.toImageUrl(imageSrc);
        imageWidth = CommonUtils.getJsonString(jsonObj, "img_width");
        imageHeight = CommonUtils.getJsonString(jsonObj, "img_height");
        // getJSONArray throws JSONException if goods_list is absent or not an array, which aborts
        // the whole block; goods keep their JSON order.
        JSONArray goodsArray = jsonObj.getJSONArray("goods_list");
        for (int j = 0; j < goodsArray.length(); j ++) {
            JSONObject goodJsonObj = goodsArray.getJSONObject(j);
            GoodsItem goodsItem = new GoodsItem(goodJsonObj);
            goodsList.add(goodsItem);
        }
    }
}
