/*
 * Parses one coordinate from JSON: its id, image URL and height, plus a goods_list array turned
 * into CoordinateGoodsItem entries. The default constructor leaves the strings null and the list
 * empty, and toString summarises the goods only by count.
 */
package app.coordinate.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class CoordinateEntry {
    public String coordinate;
    public String imageUrl;
    public String height;
    /**
     * Created empty, so it stays empty when goods_list is absent.
     */
    public ArrayList<CoordinateGoodsItem> goodsList = new ArrayList<CoordinateGoodsItem>();

    public CoordinateEntry() {}

    public CoordinateEntry(JSONObject json) {
        coordinate = CommonUtils.getJsonString(json, "coordinate");
        imageUrl = CommonUtils.getJsonString(json, "coordinate_image_url");
        height = CommonUtils.getJsonString(json, "height");

        // getJSONArray throws when goods_list is missing or is not an array. The catch keeps the
        // three strings read above, along with any items added before a failing element.
        try {
            JSONArray json_array = json.getJSONArray("goods_list");
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_item = json_array.getJSONObject(i);
                CoordinateGoodsItem item = new CoordinateGoodsItem(json_item);
                goodsList.add(item);
            }
        } catch(JSONException e) {
            e.toString();
        }
    }

    /**
     * With three goods the output ends ",coordinateGoodsLists size=3" followed by a newline and
     * then "}". Individual goods are never printed here.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("coordinate=").append(coordinate);
        sb.append(",coordinate_image_url=").append(imageUrl);
        sb.append(",height=").append(height);
        if (goodsList.isEmpty()) {
            sb.append(",coordinateGoodsLists empty");
        } else {
            sb.append(",coordinateGoodsLists size="+ goodsList.size());
            sb.append("\n");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * One goods entry of a coordinate, made of seven strings including brand_name, which
     * CoordinateEntry's goods lack in CoordinateDetail's staff branch.
     */
    public class CoordinateGoodsItem  {
        public String goods;
        public String genreName;
        public String brandName;
        public String price;
        public String salePrice;
        public String cutRatio;
        public String goodsStatus;

        public CoordinateGoodsItem(JSONObject json) {
            goods = CommonUtils.getJsonString(json, "goods");
            genreName = CommonUtils.getJsonString(json, "genre_name");
            // The ranking screens show a brand under each goods; absent from a response, it is "".
            brandName = CommonUtils.getJsonString(json, "brand_name");
            price = CommonUtils.getJsonString(json, "price");
            salePrice = CommonUtils.getJsonString(json, "sale_price");
            cutRatio = CommonUtils.getJsonString(json, "cut_ratio");
            goodsStatus = CommonUtils.getJsonString(json, "goods_status");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("goods=").append(goods);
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
}
