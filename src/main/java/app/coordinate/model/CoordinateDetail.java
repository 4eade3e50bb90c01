/*
 * Turns one JSON object into a tree of plain objects: first four top-level strings, then five
 * arrays, each read element by element into inner-class instances that are appended to lists. Some
 * arrays nest further. Each GoodsDetail reads its own SKU array into GoodsSku items. Each
 * CoordinateStaff reads a coordinate array into CoordinateImage items, and each of those reads a
 * goods array into CoordinateGoods items. Every string value goes through
 * CommonUtils.getJsonString, and every array is read in its own try block, so a missing or
 * malformed array affects only its own list.
 */
package app.coordinate.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class CoordinateDetail {
    public String status;
    public String coordinate;
    public String height;
    public String comment;
    /**
     * All five lists are created empty when the object is built, by either constructor, and they
     * stay empty when the matching JSON array is absent.
     */
    public ArrayList<CoordinateImageUrl> coordinateImages = new ArrayList<CoordinateImageUrl>();
    public ArrayList<HashTag> hashTags = new ArrayList<HashTag>();
    public ArrayList<CoordinateGoodsSku> goodsSkus = new ArrayList<CoordinateGoodsSku>();
    public ArrayList<GoodsDetail> goodsList = new ArrayList<GoodsDetail>();
    public ArrayList<CoordinateStaff> staffs = new ArrayList<CoordinateStaff>();

    /**
     * Returns the constant "d"; the catch blocks of the nested classes call it and discard the
     * result.
     */
    public static String tag() {
        return "d";
    }

    /**
     * Leaves every string field null and every list empty.
     */
    public CoordinateDetail() {
    }

    public CoordinateDetail(JSONObject json) {
        status = CommonUtils.getJsonString(json, "status");
        coordinate = CommonUtils.getJsonString(json, "coordinate");
        height = CommonUtils.getJsonString(json, "height");
        comment = CommonUtils.getJsonString(json, "comment");

        // Each array gets its own try block because org.json's getJSONArray throws JSONException
        // when the key is missing or is not an array. The catch ends only this loop, so the arrays
        // after it are still read. If getJSONObject fails at index i, the items before i stay in
        // the list and the rest are skipped.
        try {
            JSONArray json_images = json.getJSONArray("coordinate_image_list");
            for (int i = 0; i < json_images.length(); i++) {
                JSONObject json_image = json_images.getJSONObject(i);
                CoordinateImageUrl coordinate_image = new CoordinateImageUrl(json_image);
                coordinateImages.add(coordinate_image);
            }
        } catch (JSONException e) {
            e.toString();
        }

        try {
            // The JSON must use the key hushtag_list exactly as written here, and HashTag in turn
            // reads hushtag and hushtag_name.
            JSONArray json_hashtags = json.getJSONArray("hushtag_list");
            for (int i = 0; i < json_hashtags.length(); i++) {
                JSONObject json_hashtag = json_hashtags.getJSONObject(i);
                HashTag hash_tag = new HashTag(json_hashtag);
                hashTags.add(hash_tag);
            }
        } catch (JSONException e) {
            e.toString();
        }

        try {
            JSONArray json_skus = json.getJSONArray("coordinate_goods_sku_list");
            for (int i = 0; i < json_skus.length(); i++) {
                JSONObject json_sku = json_skus.getJSONObject(i);
                CoordinateGoodsSku goods_sku = new CoordinateGoodsSku(json_sku);
                goodsSkus.add(goods_sku);
            }
        } catch(JSONException e){
            e.toString();
        }

        try {
            // Each element becomes a GoodsDetail, which parses its own goods_sku_list. A failure
            // in that inner array is caught inside GoodsDetail, so this loop carries on to the
            // next goods.
            JSONArray json_goods = json.getJSONArray("goods_list");
            for (int i = 0; i < json_goods.length(); i++) {
                JSONObject json_goods_item = json_goods.getJSONObject(i);
                GoodsDetail goods_detail = new GoodsDetail(json_goods_item);
                goodsList.add(goods_detail);
            }
        } catch(JSONException e){
            e.toString();
        }
        try {
            // staff_detail is read as an array, so several staff entries can be held. Each
            // CoordinateStaff then parses its own coordinate_list, which reaches down to
            // CoordinateGoods three levels below this object.
            JSONArray json_staffs = json.getJSONArray("staff_detail");
            for (int i = 0; i < json_staffs.length(); i++) {
                JSONObject json_staff_item = json_staffs.getJSONObject(i);
                CoordinateStaff staff_detail = new CoordinateStaff(json_staff_item);
                staffs.add(staff_detail);
            }
        } catch(JSONException e){
            e.toString();
        }
    }

    /**
     * Gives a summary rather than a full dump. The four strings are written out, coordinateImages,
     * hashTags and goodsSkus appear only as a size or as empty, and goodsList and staffs are left
     * out. For example, two images, no tags and one SKU end the string with ",coordinateImageList
     * size=2,hashTagList empty,coordinateGoodsSkuList size=1}".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("status=").append(status);
        sb.append("coordinate=").append(coordinate);
        sb.append("height=").append(height);
        sb.append("comment=").append(comment);
        if (coordinateImages.isEmpty()) {
            sb.append(",coordinateImageList empty");
        } else {
            sb.append(",coordinateImageList size=" + coordinateImages.size());
        }
        if (hashTags.isEmpty()) {
            sb.append(",hashTagList empty");
        } else {
            sb.append(",hashTagList size=" + hashTags.size());
        }
        if(goodsSkus.isEmpty()){
            sb.append(",coordinateGoodsSkuList empty");
        }else{
            sb.append(",coordinateGoodsSkuList size=" + goodsSkus.size());
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * An inner (non-static) class, so each instance is bound to an enclosing CoordinateDetail,
     * which the outer constructor supplies implicitly. It keeps the coordinate_image_url value of
     * one element of coordinate_image_list.
     */
    public class CoordinateImageUrl {
        public String imageUrl;

        public CoordinateImageUrl(JSONObject obj) {
            imageUrl = CommonUtils.getJsonString(obj, "coordinate_image_url");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("coordinate_image_url=").append(imageUrl);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * One element of hushtag_list, mapping the keys hushtag, hushtag_name and genre onto hashtag,
     * hashtagName and genre.
     */
    public class HashTag {
        public String hashtag;
        public String hashtagName;
        public String genre;

        public HashTag(JSONObject obj) {
            hashtag = CommonUtils.getJsonString(obj, "hushtag");
            hashtagName = CommonUtils.getJsonString(obj, "hushtag_name");
            genre = CommonUtils.getJsonString(obj, "genre");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("hashtag=").append(hashtag);
            sb.append("hashtag_name=").append(hashtagName);
            sb.append("genre=").append(genre);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * One element of coordinate_goods_sku_list, holding a genre name and two variation names read
     * from variation_name1 and variation_name2.
     */
    public class CoordinateGoodsSku {

        public String genreName;
        public String variationName1;
        public String variationName2;

        public CoordinateGoodsSku(JSONObject obj) {
            genreName = CommonUtils.getJsonString(obj, "genre_name");
            variationName1 = CommonUtils.getJsonString(obj, "variation_name1");
            variationName2 = CommonUtils.getJsonString(obj, "variation_name2");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("genre_name=").append(genreName);
            sb.append("variation_name1=").append(variationName1);
            sb.append("variation_name2=").append(variationName2);
            sb.append("}");

            return sb.toString();
        }

    }
    /**
     * One element of goods_list. Every value, price, sale_price and cut_ratio included, is kept as
     * the string returned by getJsonString, so callers must parse these before doing any
     * arithmetic.
     */
    public class GoodsDetail {
        public String goods;
        public String img;
        public String genreName;
        public String brandName;
        public String price;
        public String salePrice;
        public String cutRatio;
        public String goodsStatus;
        public String enableFittingFlg;
        /**
         * GoodsSku is an inner class of CoordinateDetail, not of GoodsDetail. Creating one below
         * uses the CoordinateDetail that encloses this GoodsDetail.
         */
        public ArrayList<CoordinateDetail.GoodsSku> skus = new ArrayList<CoordinateDetail.GoodsSku>();

        public GoodsDetail(JSONObject obj) {
            goods = CommonUtils.getJsonString(obj, "goods");
            img = CommonUtils.getJsonString(obj, "img");
            genreName = CommonUtils.getJsonString(obj, "genre_name");
            brandName = CommonUtils.getJsonString(obj, "brand_name");
            price = CommonUtils.getJsonString(obj, "price");
            salePrice = CommonUtils.getJsonString(obj, "sale_price");
            cutRatio = CommonUtils.getJsonString(obj, "cut_ratio");
            goodsStatus = CommonUtils.getJsonString(obj, "goods_status");
            enableFittingFlg = CommonUtils.getJsonString(obj, "enable_fitting_flg");
            // A missing or malformed goods_sku_list is caught here. The nine strings read above
            // are kept, and skus holds whatever was added before the failure.
            try {
                JSONArray json_staff_goods = obj.getJSONArray("goods_sku_list");
                for (int i = 0; i < json_staff_goods.length(); i++) {
                    JSONObject json_staff_good_item = json_staff_goods.getJSONObject(i);
                    GoodsSku staff_goods_detail = new GoodsSku(json_staff_good_item);
                    skus.add(staff_goods_detail);
                }
            } catch(JSONException e){
                CoordinateDetail.tag();
                e.toString();
            }
        }

        /**
         * Writes the nine strings and then only the SKU count. When skus is not empty, a newline
         * follows the count before the closing brace.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("goods=").append(goods);
            sb.append("img=").append(img);
            sb.append("genre_name=").append(genreName);
            sb.append("brand_name=").append(brandName);
            sb.append("price=").append(price);
            sb.append("sale_price=").append(salePrice);
            sb.append("cut_ratio=").append(cutRatio);
            sb.append("goods_status=").append(goodsStatus);
            sb.append("enableFittingFlg=").append(enableFittingFlg);
            if(skus.isEmpty()){
                sb.append(",goodsSkuList empty");
            }else{
                sb.append(",goodsSkuList size=" + skus.size());
                sb.append("\n");
            }
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * One SKU of a GoodsDetail, read from one element of its goods_sku_list. stockQty and
     * stockQty2 come from stock_qty and stock_qty2 and stay strings.
     */
    public class GoodsSku {
        public String goodsSkuCode;
        public String variation1;
        public String variationName1;
        public String variation2;
        public String variationName2;
        public String stockQty;
        public String stockQty2;
        public String goodsDetailSkuStatus;
        public String stockStatus;

        public GoodsSku(JSONObject obj) {
            goodsSkuCode =  CommonUtils.getJsonString(obj, "goods_sku_cd");
            variation1 = CommonUtils.getJsonString(obj, "variation1");
            variationName1 = CommonUtils.getJsonString(obj, "variation_name1");
            variation2 = CommonUtils.getJsonString(obj, "variation2");
            variationName2 = CommonUtils.getJsonString(obj, "variation_name2");
            stockQty = CommonUtils.getJsonString(obj, "stock_qty");
            stockQty2 = CommonUtils.getJsonString(obj, "stock_qty2");
            goodsDetailSkuStatus = CommonUtils.getJsonString(obj, "goods_detail_sku_status");
            CommonUtils.getJsonString(obj, "goods_detail_sku_fitting_status");
            stockStatus = CommonUtils.getJsonString(obj, "stock_status");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("goods_sku_cd=").append(goodsSkuCode);
            sb.append("variation1=").append(variation1);
            sb.append("variation_name1=").append(variationName1);
            sb.append("variation2=").append(variation2);
            sb.append("variation_name2=").append(variationName2);
            sb.append("stock_qty=").append(stockQty);
            sb.append("stock_qty2=").append(stockQty2);
            sb.append("goods_detail_sku_status=").append(goodsDetailSkuStatus);
            sb.append("stock_status=").append(stockStatus);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * One element of staff_detail, made of eleven profile strings plus the coordinates parsed from
     * coordinate_list.
     */
    public class CoordinateStaff {
        public String staff;
        public String staffCode;
        public String staffName;
        public String storeCode;
        public String storeName;
        public String staffGender;
        public String height;
        public String profile;
        public String iconImage;
        public String instagramAccount;
        public String instagramDisplayName;

        public ArrayList<CoordinateImage> coordinates = new ArrayList<CoordinateImage>();

        public CoordinateStaff (JSONObject obj) {
            staff = CommonUtils.getJsonString(obj, "staff");
            staffCode = CommonUtils.getJsonString(obj, "staff_code");
            staffName = CommonUtils.getJsonString(obj, "staff_name");
            storeCode = CommonUtils.getJsonString(obj, "store_code");
            storeName = CommonUtils.getJsonString(obj, "store_name");
            staffGender = CommonUtils.getJsonString(obj, "staff_gender");
            height = CommonUtils.getJsonString(obj, "height");
            profile = CommonUtils.getJsonString(obj, "profile");
            iconImage = CommonUtils.getJsonString(obj, "icon_image");
            instagramAccount = CommonUtils.getJsonString(obj, "instagram_account");
            instagramDisplayName = CommonUtils.getJsonString(obj, "instagram_display_name");

            // If this fails, the profile fields above stay set and coordinates is partly or fully
            // empty, while the outer staff_detail loop continues.
            try {
                JSONArray json_staff_array = obj.getJSONArray("coordinate_list");
                for (int i = 0; i < json_staff_array.length(); i++) {
                    JSONObject json_staff_item = json_staff_array.getJSONObject(i);
                    CoordinateImage staff_detail = new CoordinateImage(json_staff_item);
                    coordinates.add(staff_detail);
                }
            } catch(JSONException e){
                CoordinateDetail.tag();
                e.toString();
            }
        }

        /**
         * Lists every profile field separated by commas, but reports coordinates only by size, for
         * example ",detsilsCoodinates size=3" followed by a newline.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("staff=").append(staff);
            sb.append(",staff_code=").append(staffCode);
            sb.append(",staff_name=").append(staffName);
            sb.append(",store_code=").append(storeCode);
            sb.append(",store_name=").append(storeName);
            sb.append(",staff_gender=").append(staffGender);
            sb.append(",height=").append(height);
            sb.append(",profile=").append(profile);
            sb.append(",icon_image=").append(iconImage);
            sb.append(",instagram_account=").append(instagramAccount);
            sb.append(",instagram_display_name=").append(instagramDisplayName);
            if(coordinates.isEmpty()){
                sb.append(",detsilsCoodinates empty");
            }else{
                sb.append(",detsilsCoodinates size=" + coordinates.size());
                sb.append("\n");
            }
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * One coordinate in a staff member's coordinate_list, with its image URL and its goods_list
     * parsed into CoordinateGoods. It defines no toString, so it prints with Object's default
     * form.
     */
    public class CoordinateImage {
        public String coordinate;
        public String imageUrl;
        public ArrayList<CoordinateGoods> goods = new ArrayList<CoordinateGoods>();

        public CoordinateImage(JSONObject obj) {
            coordinate = CommonUtils.getJsonString(obj, "coordinate");
            imageUrl =CommonUtils.getJsonString(obj,"coordinate_image_url");
            CommonUtils.getJsonString(obj, "height");
            // A failure in goods_list leaves coordinate and imageUrl set and stops only this loop.
            try {
                JSONArray json_staff_goods = obj.getJSONArray("goods_list");
                for (int i = 0; i < json_staff_goods.length(); i++) {
                    JSONObject json_staff_good_item = json_staff_goods.getJSONObject(i);
                    CoordinateGoods staff_goods_detail = new CoordinateGoods(json_staff_good_item);
                    goods.add(staff_goods_detail);
                }
            } catch(JSONException e){
                CoordinateDetail.tag();
                e.toString();
            }
        }
    }

    /**
     * One goods entry under a staff coordinate. Compared with GoodsDetail, it has no image, brand,
     * fitting flag or SKU list.
     */
    public class CoordinateGoods {
        public String goods;
        public String salePrice;
        public String genreName;
        public String price;
        public String cutRatio;
        public String goodsStatus;

        public CoordinateGoods(JSONObject obj){
            goods = CommonUtils.getJsonString(obj, "goods");
            genreName = CommonUtils.getJsonString(obj, "genre_name");
            price = CommonUtils.getJsonString(obj, "price");
            salePrice = CommonUtils.getJsonString(obj, "sale_price");
            cutRatio = CommonUtils.getJsonString(obj, "cut_ratio");
            goodsStatus = CommonUtils.getJsonString(obj, "goods_status");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("goods=").append(goods);
            sb.append(",genre_name=").append(genreName);
            sb.append(",price=").append(price);
            sb.append(",sale_price=").append(salePrice);
            sb.append(",cut_ratio=").append(cutRatio);
            sb.append(",goods_status=").append(goodsStatus);
            sb.append("}");

            return sb.toString();
        }
    }
}
