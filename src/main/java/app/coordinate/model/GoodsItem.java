/*
 * Maps one product record from a JSON object onto public string fields, plus two nested lists of
 * colour images and coordinated goods. The constructor reads the flat keys first, then parses
 * images and coordinate_goods_list, each in its own try, so a missing or bad array leaves that
 * list empty or partly filled without stopping the rest. GoodsImage and CoordinateGoods are inner
 * classes, built from inside the GoodsItem constructor, which supplies their enclosing instance.
 * toString flattens everything, including both lists, into one log line.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import android.text.TextUtils;

import text.LogFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItem {

    public String goods;
    public String goodsName;
    public String img;
    public String imgHeight;
    public String imgWidth;
    public String brandName;
    public String genreName;
    public String mainGenre;
    public String mainGenreName;
    public String price;
    public String salePrice;
    public String cutRatio;
    public String goodsStatus;
    public String sizeCode;
    public String sizeName;
    public String colorCode;
    public String colorName;
    public String image;
    public String note;
    /**
     * Filled from the images array; stays an empty list, not null, when the key is absent.
     */
    public ArrayList<GoodsImage> images = new ArrayList<GoodsImage>();
    public String remark;
    public String coordinate;
    public String coordinateImageUrl;
    /**
     * Filled from coordinate_goods_list; stays empty when the key is absent or is not an array.
     */
    public ArrayList<CoordinateGoods> coordinateGoods = new ArrayList<>();
    public String cnt;
    public String goodsSkuCd;
    public String maxCnt;


    public GoodsItem(JSONObject jsonObject) {
        goods = getJsonString(jsonObject, "goods");
        goodsName = getJsonString(jsonObject, "goods_name");
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so the name key is
        // used whenever goods_name yields either; if both are empty, goodsName holds whatever the
        // name lookup returned.
        if (TextUtils.isEmpty(goodsName)) {
            goodsName = getJsonString(jsonObject, "name");
        }
        img = getJsonString(jsonObject, "img");
        imgHeight = getJsonString(jsonObject, "img_height");
        imgWidth = getJsonString(jsonObject, "img_width");
        genreName = getJsonString(jsonObject, "genre_name");
        mainGenre = getJsonString(jsonObject, "main_genre");
        mainGenreName = getJsonString(jsonObject, "main_genre_name");
        brandName = getJsonString(jsonObject, "brand_name");
        price = getJsonString(jsonObject, "price");
        salePrice = getJsonString(jsonObject, "sale_price");
        cutRatio = getJsonString(jsonObject, "cut_ratio");
        goodsStatus = getJsonString(jsonObject, "goods_status");

        // The generic variation keys carry size and colour: variation1 and variation_name1 become
        // the size code and name, variation2 and variation_name2 the colour code and name.
        sizeCode = getJsonString(jsonObject, "variation1");
        sizeName = getJsonString(jsonObject, "variation_name1");
        colorCode = getJsonString(jsonObject, "variation2");
        colorName = getJsonString(jsonObject, "variation_name2");
        image = getJsonString(jsonObject, "image");

        // An element that is not an object throws partway through; images added before it are
        // kept, later ones are lost.
        try {
            JSONArray array = jsonObject.getJSONArray("images");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GoodsImage goodsImage =  new GoodsImage(object);
                images.add(goodsImage);
            }
        } catch (JSONException e) {
        }

        coordinate = getJsonString(jsonObject, "coordinate");
        coordinateImageUrl = getJsonString(jsonObject, "coordinate_image_url");

        try {
            JSONArray array = jsonObject.getJSONArray("coordinate_goods_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CoordinateGoods coordinateGoods =  new CoordinateGoods(object);
                // this. is needed because the local variable of the same name shadows the list
                // field.
                this.coordinateGoods.add(coordinateGoods);
            }
        } catch (JSONException e) {
        }

        // cnt, goods_sku_cd and max_cnt are read last and do not depend on either array above
        // parsing.
        cnt = getJsonString(jsonObject, "cnt");
        goodsSkuCd = getJsonString(jsonObject, "goods_sku_cd");
        maxCnt = getJsonString(jsonObject, "max_cnt");


    }

    /**
     * One image entry; its colorCode comes from the same variation2 key that the parent item uses
     * for its own colour code.
     */
    public class GoodsImage {

        public String colorCode;
        public String image;
        public String button;

        public GoodsImage(JSONObject jsonObject) {
            colorCode = getJsonString(jsonObject, "variation2");
            String searchColor = getJsonString(jsonObject, "search_color");
            image = getJsonString(jsonObject, "image");
            button = getJsonString(jsonObject, "button");

        }

    }

    /**
     * A reduced goods record from coordinate_goods_list, holding only the id, genre, prices, cut
     * ratio and status.
     */
    public class CoordinateGoods {

        public String goods;
        public String genreName;
        public String price;
        public String salePrice;
        public String cutRatio;
        public String goodsStatus;

        public CoordinateGoods(JSONObject jsonObject) {
            goods = getJsonString(jsonObject, "goods");
            genreName = getJsonString(jsonObject, "genre_name");
            price = getJsonString(jsonObject, "price");
            salePrice = getJsonString(jsonObject, "sale_price");
            cutRatio = getJsonString(jsonObject, "cut_ratio");
            goodsStatus = getJsonString(jsonObject, "goods_status");

        }

        /**
         * Labels follow the JSON key names rather than the field names; LogFormat.finish appends
         * goodsStatus and the closing brace.
         */
        @Override
        public String toString() {
            StringBuffer sb = LogFormat.begin("{", "goods=").append(goods)
                    .append(",genre_name=").append(genreName)
                    .append(",price=").append(price)
                    .append(",sale_price=").append(salePrice)
                    .append(",cut_ratio=").append(cutRatio)
                    .append(",goods_status=");
            return LogFormat.finish(sb, goodsStatus, "}");
        }

    }

    @Override
    public String toString() {
        // images and coordinateGoods are appended through ArrayList.toString, which calls each
        // element's own toString inside square brackets, so the line grows with the list sizes.
        StringBuffer sb = LogFormat.begin("{", "goods=").append(goods)
                .append(",goodsName=").append(goodsName)
                .append(",img=")
                .append(img)
                .append(",imgHeight=")
                .append(imgHeight)
                .append(",brandName=")
                .append(brandName)
                .append(",genreName=")
                .append(genreName)
                .append(",mainGenre=")
                .append(mainGenre)
                .append(",mainGenreName=")
                .append(mainGenreName)
                .append(",price=")
                .append(price)
                .append(",salePrice=")
                .append(salePrice)
                .append(",cutRatio=")
                .append(cutRatio)
                .append(",goodsStatus=")
                .append(goodsStatus)
                .append(",sizeCode=")
                .append(sizeCode)
                .append(",sizeName=")
                .append(sizeName)
                .append(",colorCode=")
                .append(colorCode)
                .append(",colorName=")
                .append(colorName)
                .append(",image=")
                .append(image)
                .append(",images=")
                .append(images)
                .append(",coordinate=")
                .append(coordinate)
                .append(",coordinate_image_url=")
                .append(coordinateImageUrl)
                .append(",coordinate_goods_list=")
                .append(coordinateGoods)
                .append(",cnt=")
                .append(cnt)
                .append(",goods_sku_cd")
                .append(goodsSkuCd)
                .append(",max_cnt");
        return LogFormat.finish(sb, maxCnt, "}");
    }

}
