/*
 * Parses a goods-detail JSON response into public fields and nested holder types, and reads every
 * value as a string with no checking or conversion. The GoodsDetail(JSONObject) constructor walks
 * the "list" array. For each element it builds a GoodsInfo, then reads a series of sub-arrays:
 * pictures, SKUs, issues, stylings, facets, scenes, coordinates, hashtags and measures. Each
 * sub-array is read inside its own try, so a missing or malformed key stops only that one section.
 * Most nested classes copy the keys of one JSON object into string fields, and some build child
 * lists the same way; the toString methods give readable dumps for logging.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;
import static app.util.CommonUtils.toImageUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class GoodsDetail {

    /**
     * Returns the fixed tag "m"; being static, it can be called from the inner Coordinate class
     * and from the static nested classes alike.
     */
    public static String getTag(){
        return "m";
    }

    /**
     * Flat copy of the scalar fields of one element of "list"; price, salePrice, point and the
     * flags are kept as text, so callers must parse them before doing arithmetic or comparisons.
     */
    public static class GoodsInfo {
        public String status;
        public String goods;
        public String goodsName;
        public String category;
        public String categoryName;
        public String categoryType;
        public String categoryTypeName;
        public String brand;
        public String brandName;
        public String goodsStatus;
        public String price;
        public String salePrice; //セール価格
        public String point;
        public String noveltyFg;
        public String materialName;//素材
        public String weight;//重さ
        public String wash1;//ウォッシュ1
        public String wash2;
        public String wash3;
        public String wash4;
        public String wash5;
        public String wash6;
        public String wash7;
        public String washCaution;//洗濯に関する注意
        public String mainGenre;
        public String mainGenreName;
        public String seethrough;// 透け
        public String thickness;// 厚さ
        public String lining;// 裏地
        public String flexibility;// 伸縮性
        public String gloss;// 光沢感
        public String silhouette;// シルエット
        public String setoff;
        public String cutRatio;
        public String comment;
        public String suComment1;
        public String suComment2;
        public String suComment3;
        public String suComment4;
        public String placeOriginCd;//原産地
        public String enableFittingFlg;

        /**
         * Each field is read from the snake_case form of its name, for example goods_name into
         * goodsName; this object holds no nested arrays, because GoodsDetail's constructor reads
         * those from the same element.
         */
        public GoodsInfo(JSONObject json){
            status = CommonUtils.getJsonString(json, "status");
            goods = CommonUtils.getJsonString(json, "goods");
            goodsName = CommonUtils.getJsonString(json, "goods_name");
            category = CommonUtils.getJsonString(json, "category");
            categoryName = CommonUtils.getJsonString(json, "category_name");
            categoryType = CommonUtils.getJsonString(json, "category_type");
            categoryTypeName = CommonUtils.getJsonString(json, "category_type_name");
            brand = CommonUtils.getJsonString(json, "brand");
            brandName = CommonUtils.getJsonString(json, "brand_name");
            goodsStatus = CommonUtils.getJsonString(json, "goods_status");
            price = CommonUtils.getJsonString(json, "price");
            salePrice = CommonUtils.getJsonString(json, "sale_price");
            point = CommonUtils.getJsonString(json, "point");
            noveltyFg = CommonUtils.getJsonString(json, "novelty_fg");
            materialName = CommonUtils.getJsonString(json, "material_name");
            weight = CommonUtils.getJsonString(json, "weight");
            wash1 = CommonUtils.getJsonString(json, "wash1");
            wash2 = CommonUtils.getJsonString(json, "wash2");
            wash3 = CommonUtils.getJsonString(json, "wash3");
            wash4 = CommonUtils.getJsonString(json, "wash4");
            wash5 = CommonUtils.getJsonString(json, "wash5");
            wash6 = CommonUtils.getJsonString(json, "wash6");
            wash7 = CommonUtils.getJsonString(json, "wash7");
            washCaution = CommonUtils.getJsonString(json, "wash_caution");
            mainGenre = CommonUtils.getJsonString(json, "main_genre");
            mainGenreName = CommonUtils.getJsonString(json, "main_genre_name");
            seethrough = CommonUtils.getJsonString(json, "seethrough");
            thickness = CommonUtils.getJsonString(json, "thickness");
            lining = CommonUtils.getJsonString(json, "lining");
            flexibility = CommonUtils.getJsonString(json, "flexibility");
            gloss = CommonUtils.getJsonString(json, "gloss");
            silhouette = CommonUtils.getJsonString(json, "silhouette");
            setoff = CommonUtils.getJsonString(json, "setoff");
            cutRatio = CommonUtils.getJsonString(json, "cut_ratio");
            comment = CommonUtils.getJsonString(json, "comment");
            suComment1 = CommonUtils.getJsonString(json, "su_comment1");
            suComment2 = CommonUtils.getJsonString(json, "su_comment2");
            suComment3 = CommonUtils.getJsonString(json, "su_comment3");
            suComment4 = CommonUtils.getJsonString(json, "su_comment4");
            placeOriginCd = CommonUtils.getJsonString(json, "place_origin_cd");
            enableFittingFlg = CommonUtils.getJsonString(json, "enable_fitting_flg");
        }
        /**
         * Builds a comma-separated name=value dump inside braces; StringBuilder.append(String)
         * writes a null field as the text "null", so an absent value still shows up in the output.
         */
        @Override
        public String toString(){
            StringBuilder build = new StringBuilder();
            build.append("{");
            build.append("status=").append(status).append(",")
                    .append("goods=").append(goods).append(",")
                    .append("goodsName=").append(goodsName).append(",")
                    .append("category=").append(category).append(",")
                    .append("categoryName=").append(categoryName).append(",")
                    .append("categoryType=").append(categoryType).append(",")
                    .append("categoryTypeName=").append(categoryTypeName).append(",")
                    .append("brand=").append(brand).append(",")
                    .append("brandName=").append(brandName).append(",")
                    .append("goodsStatus=").append(goodsStatus).append(",")
                    .append("salePrice=").append(salePrice).append(",")
                    .append("point=").append(point).append(",")
                    .append("noveltyFg=").append(noveltyFg).append(",")
                    .append("materialName=").append(materialName).append(",")
                    .append("weight=").append(weight).append(",")
                    .append("wash1=").append(wash1).append(",")
                    .append("wash2=").append(wash2).append(",")
                    .append("wash3=").append(wash3).append(",")
                    .append("wash4=").append(wash4).append(",")
                    .append("wash5=").append(wash5).append(",")
                    .append("wash6=").append(wash6).append(",")
                    .append("wash7=").append(wash7).append(",")
                    .append("washCaution=").append(washCaution).append(",")
                    .append("mainGenre=").append(mainGenre).append(",")
                    .append("mainGenreName=").append(mainGenreName).append(",")
                    .append("seethrough=").append(seethrough).append(",")
                    .append("thickness=").append(thickness).append(",")
                    .append("lining=").append(lining).append(",")
                    .append("flexibility=").append(flexibility).append(",")
                    .append("gloss=").append(gloss).append(",")
                    .append("silhouette=").append(silhouette).append(",")
                    .append("setoff=").append(setoff).append(",")
                    .append("comment=").append(comment).append(",")
                    .append("suComment1=").append(suComment1).append(",")
                    .append("suComment2=").append(suComment2).append(",")
                    .append("suComment3=").append(suComment3).append(",")
                    .append("suComment4=").append(suComment4).append(",")
                    .append("placeOriginCd=").append(placeOriginCd).append(",")
                    .append(" mEnableFittingFlg=").append(enableFittingFlg);
            build.append("}");
            return build.toString();
        }
    }

    /**
     * One entry of an element's goods_picture array; src is stored as given, with no URL
     * conversion, unlike Scene, which derives srcUrl.
     */
    public static class GoodsPicture {
        public String pictureUse;//画像利用
        public String itemNum;//品番
        public String variation2;//バリエーション2
        public String src;
        public String pickup;
        public String comment1;
        public String comment2;
        public String comment3;
        public String comment4;
        public String place1;
        public String place2;
        public String type;
        public String seq;
        public String notMainFlg;

        /**
         * Uses the statically imported getJsonString, the same helper GoodsInfo calls through
         * CommonUtils, so both classes read values in the same way.
         */
        public GoodsPicture(JSONObject json){
            pictureUse = getJsonString(json, "picture_use");
            itemNum = getJsonString(json, "item_num");
            variation2 = getJsonString(json, "variation2");
            src = getJsonString(json, "src");
            pickup = getJsonString(json, "pickup");
            comment1 = getJsonString(json, "comment1");
            comment2 = getJsonString(json, "comment2");
            comment3 = getJsonString(json, "comment3");
            comment4 = getJsonString(json, "comment4");
            place1 = getJsonString(json, "place1");
            place2 = getJsonString(json, "place2");
            type = getJsonString(json, "type");
            seq = getJsonString(json, "seq");
            notMainFlg = getJsonString(json, "not_main_flg");
        }
        @Override
        public String toString(){
            StringBuilder build = new StringBuilder();
            build.append("{");
            build.append("pictureUse=").append(pictureUse).append(",")
                    .append("itemNum=").append(itemNum).append(",")
                    .append("variation2=").append(variation2).append(",")
                    .append("src=").append(src).append(",")
                    .append("pickup=").append(pickup).append(",")
                    .append("comment1=").append(comment1).append(",")
                    .append("comment2=").append(comment2).append(",")
                    .append("comment3=").append(comment3).append(",")
                    .append("comment4=").append(comment4).append(",")
                    .append("place1=").append(place1).append(",")
                    .append("place2=").append(place2).append(",")
                    .append("type=").append(type).append(",")
                    .append("seq=").append(seq).append(",")
                    .append("notMainFlg=").append(notMainFlg);
            build.append("}");
            return build.toString();
        }
    }

    /**
     * One entry of goods_sku_list, holding a SKU code, statuses, two variation codes with names,
     * backorder and reservation flags, arrival and reservation dates, and stock values, all as
     * strings.
     */
    public static class GoodsSku {
        public String goodsSkuCd;
        public String goodsSkuStatus;
        public String goodsSkuFittingStatus;
        public String variation1;
        public String variationName1;
        public String variation2;
        public String variationName2;
        public String ecBackorderFg;
        public String storeBackorderFg;
        public String reservFg;
        public String arrivalPlanYm;
        public String arrivalPlanPart;
        public String arrivalNoticeYm;
        public String arrivalNoticePart;
        public String reserveStartDt;
        public String reserveEndDt;
        public String reserveCnt;
        public String releaseDt;
        public String hemLengthFrom;
        public String hemLengthTo;
        public String stockQty;//在庫数量
        public String stockQty2;
        public String stockStatus;

        public GoodsSku(JSONObject json){
            goodsSkuCd = CommonUtils.getJsonString(json, "goods_sku_cd");
            // Two field names differ from their keys: goodsSkuStatus and goodsSkuFittingStatus
            // come from the goods_detail_sku_* keys, so searching for the field name will not find
            // the key.
            goodsSkuStatus = CommonUtils.getJsonString(json, "goods_detail_sku_status");
            goodsSkuFittingStatus = CommonUtils.getJsonString(json, "goods_detail_sku_fitting_status");
            variation1 = CommonUtils.getJsonString(json, "variation1");
            variationName1 = CommonUtils.getJsonString(json, "variation_name1");
            variation2 = CommonUtils.getJsonString(json, "variation2");
            variationName2 = CommonUtils.getJsonString(json, "variation_name2");
            ecBackorderFg = CommonUtils.getJsonString(json, "ec_backorder_fg");
            storeBackorderFg = CommonUtils.getJsonString(json, "store_backorder_fg");
            // reservFg is filled from reserve_fg; the field name drops an e that the key keeps.
            reservFg = CommonUtils.getJsonString(json, "reserve_fg");
            arrivalPlanYm = CommonUtils.getJsonString(json, "arrival_plan_ym");
            arrivalPlanPart = CommonUtils.getJsonString(json, "arrival_plan_part");
            arrivalNoticeYm = CommonUtils.getJsonString(json, "arrival_notice_ym");
            arrivalNoticePart = CommonUtils.getJsonString(json, "arrival_notice_part");
            // reserve_s_dt and reserve_f_dt map to reserveStartDt and reserveEndDt, while toString
            // prints them under the shorter labels reserveSDt and reserveFDt.
            reserveStartDt= CommonUtils.getJsonString(json, "reserve_s_dt");
            reserveEndDt = CommonUtils.getJsonString(json, "reserve_f_dt");
            reserveCnt = CommonUtils.getJsonString(json, "reserve_cnt");
            releaseDt = CommonUtils.getJsonString(json, "release_dt");
            hemLengthFrom = CommonUtils.getJsonString(json, "hem_length_from");
            hemLengthTo = CommonUtils.getJsonString(json, "hem_length_to");
            stockQty = CommonUtils.getJsonString(json, "stock_qty");
            stockQty2 = CommonUtils.getJsonString(json, "stock_qty2");
            stockStatus = CommonUtils.getJsonString(json, "stock_status");
        }
        /**
         * The fitting-status label carries an m prefix, so log output does not match the field
         * name exactly when searching for it.
         */
        @Override
        public String toString(){
            StringBuilder build = new StringBuilder();
            build.append("{");
            build.append("goodsSkuCd=").append(goodsSkuCd).append(",")
                    .append("goodsSkuStatus=").append(goodsSkuStatus).append(",")
                    .append("mGoodsSkuFittingStatus=").append(goodsSkuFittingStatus).append(",")
                    .append("variation1=").append(variation1).append(",")
                    .append("variationName1=").append(variationName1).append(",")
                    .append("variation2=").append(variation2).append(",")
                    .append("variationName2=").append(variationName2).append(",")
                    .append("ecBackorderFg=").append(ecBackorderFg).append(",")
                    .append("storeBackorderFg=").append(storeBackorderFg).append(",")
                    .append("reservFg=").append(reservFg).append(",")
                    .append("arrivalPlanYm=").append(arrivalPlanYm).append(",")
                    .append("arrivalPlanPart=").append(arrivalPlanPart).append(",")
                    .append("arrivalNoticeYm=").append(arrivalNoticeYm).append(",")
                    .append("arrivalNoticePart=").append(arrivalNoticePart).append(",")
                    .append("reserveSDt=").append(reserveStartDt).append(",")
                    .append("reserveFDt=").append(reserveEndDt).append(",")
                    .append("reserveCnt=").append(reserveCnt).append(",")
                    .append("releaseDt=").append(releaseDt).append(",")
                    .append("hemLengthFrom=").append(hemLengthFrom).append(",")
                    .append("hemLengthTo=").append(hemLengthTo).append(",")
                    .append("stockQty=").append(stockQty).append(",")
                    .append("stockQty2=").append(stockQty2).append(",")
                    .append("stockStatus=").append(stockStatus);
            build.append("}");
            return build.toString();
        }
    }

    /**
     * Holds no data and has no JSON constructor; GoodsDetail's constructor never adds to
     * storeStocks, so that list stays empty unless a caller fills it.
     */
    public static class StoreStock {
        public StoreStock(){
        }
        @Override
        public String toString(){
            StringBuilder build = new StringBuilder();
            build.append("{");
            // Casting null to String selects append(String), which writes "null", so every
            // instance prints {store=null,storeName=null}.
            build.append("store=").append((String)null).append(",")
                    .append("storeName=").append((String)null);
            build.append("}");
            return build.toString();
        }
    }

    /**
     * One entry of issue_list; startDate is read from the key s_dt, and toString labels it sDt.
     */
    public static class Issue {
        public String issue;//特集
        public String issueName;
        public String startDate;
        public String issueImg;
        public String link;

        public Issue(JSONObject json){
            issue = getJsonString(json, "issue");
            issueName = getJsonString(json, "issue_name");
            startDate = getJsonString(json, "s_dt");
            issueImg = getJsonString(json, "issue_img");
            link = getJsonString(json, "link");
        }
        @Override
        public String toString(){
            StringBuilder build = new StringBuilder();
            build.append("{");
            build.append("issue=").append(issue).append(",")
                    .append("issueName=").append(issueName).append(",")
                    .append("sDt=").append(startDate).append(",")
                    .append("issueImg=").append(issueImg).append(",")
                    .append("link=").append(link);
            build.append("}");
            return build.toString();
        }
    }

    /**
     * One entry of styling_list: its code, its image, and the goods shown in it, each built as a
     * GoodsItem from an entry of styling_goods_list.
     */
    public static class Styling {
        public String styling;
        public String stylingImg;
        public ArrayList<app.coordinate.model.GoodsItem> stylingGoods = new ArrayList<>();

        /**
         * Unlike the other nested constructors, this one lets JSONException escape. getJSONArray
         * throws when styling_goods_list is missing or not an array, and getJSONObject throws on
         * an entry that is not an object. The caller's catch then ends the whole styling loop for
         * that element: the failing styling is never added, later stylings of the same element are
         * skipped, and earlier ones remain.
         */
        public Styling(JSONObject json) throws JSONException {
            styling = getJsonString(json, "styling");
            stylingImg = getJsonString(json, "styling_img");
            JSONArray array = json.getJSONArray("styling_goods_list");
            for(int num =0; num < array.length(); ++num){
                JSONObject item = array.getJSONObject(num);
                app.coordinate.model.GoodsItem goods = new app.coordinate.model.GoodsItem(item);
                stylingGoods.add(goods);
            }
        }

        /**
         * Writes each GoodsItem on its own line prefixed with its index. For example, two goods
         * give ",stylingGoodsLists size=2", then lines "[0]{...}" and "[1]{...}", then a closing
         * newline; an empty list prints ",stylingGoodsLists empty".
         */
        @Override
        public String toString(){
            StringBuffer buffer = new StringBuffer();
            buffer.append("{");
            buffer.append("styling=");
            buffer.append(styling);
            buffer.append("styling_img=");
            buffer.append(stylingImg);
            if(!stylingGoods.isEmpty()){
                buffer.append(",stylingGoodsLists size=" + stylingGoods.size());
                for (int index = 0;index < stylingGoods.size();++index){
                    buffer.append("\n");
                    buffer.append("[" + index + "]" + stylingGoods.get(index).toString());
                }
                buffer.append("\n");
            }else{
                buffer.append(",stylingGoodsLists empty");
            }
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * One entry of scene_list; keeps the raw src and also srcUrl, which is derived from it.
     */
    public static class Scene {
        public String scene;
        public String title1;
        public String title2;
        public String no;
        public String summary;
        public String src;
        public String srcUrl;

        public Scene(JSONObject json){
            scene = getJsonString(json, "scene");
            title1 = getJsonString(json, "title1");
            title2 = getJsonString(json, "title2");
            no = getJsonString(json, "no");
            summary = getJsonString(json, "summary");
            src = getJsonString(json, "src");
            // srcUrl is computed once here from src by toImageUrl, so assigning a new src later
            // does not update it.
            srcUrl = toImageUrl(src);
        }
    }

    /**
     * Declared without static, so each instance needs an enclosing GoodsDetail. Inside
     * GoodsDetail's constructor, this is supplied implicitly; other code must use the outer.new
     * Coordinate(json) form.
     */
    public class Coordinate {
        public String coordinate;
        public String height;
        public String imageUrl;
        public ArrayList<CoordinateGoods> goodsList = new ArrayList<>();

        /**
         * A missing goods_list or a non-object entry is caught below; goodsList keeps whatever
         * entries were added before the failure, possibly none, and the three fields read above
         * are kept either way.
         */
        public Coordinate(JSONObject json){
            coordinate = getJsonString(json, "coordinate");
            imageUrl = getJsonString(json, "coordinate_image_url");
            height = getJsonString(json, "height");
            try {
                JSONArray array = json.getJSONArray("goods_list");
                for(int num =0; num < array.length(); ++num){
                    JSONObject item = array.getJSONObject(num);
                    CoordinateGoods goods = new CoordinateGoods(item);
                    goodsList.add(goods);
                }
            } catch (JSONException e) {
                getTag();
                e.toString();
            }
        }
    }

    /**
     * One goods entry within a coordinate, with prices, cut ratio and status as strings; it is
     * also an inner class, so an instance needs an enclosing GoodsDetail.
     */
    public class CoordinateGoods {
        public String goods;
        public String genreName;
        public String price;
        public String salePrice;
        public String cutRatio;
        public String goodsStatus;

        public CoordinateGoods(JSONObject json){
            goods = getJsonString(json, "goods");
            genreName = getJsonString(json, "genre_name");
            price = getJsonString(json, "price");
            salePrice = getJsonString(json, "sale_price");
            cutRatio = getJsonString(json, "cut_ratio");
            goodsStatus = getJsonString(json, "goods_status");
        }
        /**
         * Labels here use the JSON key names, such as genre_name and sale_price, rather than the
         * field names.
         */
        @Override
        public String toString(){
            StringBuilder build = new StringBuilder();
            build.append("{");
            build.append("goods=").append(goods).append(",")
                    .append("genre_name=").append(genreName).append(",")
                    .append("price=").append(price).append(",")
                    .append("sale_price=").append(salePrice).append(",")
                    .append("cut_ratio=").append(cutRatio).append(",")
                    .append("goods_status=").append(goodsStatus);
            build.append("}");
            return build.toString();
        }
    }

    /**
     * One entry of hashtag_list: the hashtag value and its display name.
     */
    public static class Hashtag {
        public String hashtag;
        public String name;

        public Hashtag(JSONObject json){
            hashtag = getJsonString(json, "hashtag");
            name = getJsonString(json, "name");
        }
    }

    /**
     * One entry of measure_list; only name is stored on the instance.
     */
    public static class Measure {
        public String name;

        public Measure(JSONObject json){
            CommonUtils.getJsonString(json, "measure");
            name = getJsonString(json, "name");
        }
    }

    /**
     * One entry of a variation_value_list; only value is stored on the instance, and it stays a
     * string.
     */
    public static class MeasureValue {
        public String value;

        public MeasureValue(JSONObject json){
            CommonUtils.getJsonString(json, "measure");
            value = getJsonString(json, "value");
        }
    }

    /**
     * Collects the measured values for one variation1 code; a missing variation_value_list is
     * caught and leaves variationValues empty, or partly filled if an entry fails partway.
     */
    public static class MeasureValueGroup {
        public String variation1;
        public ArrayList<MeasureValue> variationValues = new ArrayList<>();

        public MeasureValueGroup(JSONObject json){
            variation1 = getJsonString(json, "variation1");
            try {
                JSONArray array = json.getJSONArray("variation_value_list");
                for(int num =0; num < array.length(); ++num){
                    JSONObject item = array.getJSONObject(num);
                    MeasureValue value = new MeasureValue(item);
                    variationValues.add(value);
                }
            } catch (JSONException e) {
                getTag();
                e.toString();
            }
        }
    }

    /**
     * Same layout as MeasureValueGroup, with src added; it reuses MeasureValue for its entries.
     */
    public static class UserMeasureValue {
        public String src;
        public String variation1;
        public ArrayList<MeasureValue> variationValues = new ArrayList<>();

        /**
         * A parse error partway through the value list keeps the entries added before it; src and
         * variation1 are set before the try, so they survive the error.
         */
        public UserMeasureValue(JSONObject json){
            src = getJsonString(json, "src");
            variation1 = getJsonString(json, "variation1");
            try {
                JSONArray array = json.getJSONArray("variation_value_list");
                for(int num =0; num < array.length(); ++num){
                    JSONObject item = array.getJSONObject(num);
                    MeasureValue value = new MeasureValue(item);
                    variationValues.add(value);
                }
            } catch (JSONException e) {
                getTag();
                e.toString();
            }
        }
    }

    /**
     * Leaves info null, every list empty and facets a zero-length array, because the field
     * initializers run before any constructor body even though they are declared at the end.
     */
    public GoodsDetail(){
    }

    /**
     * Only the top-level list array is needed: if it is missing or not an array, the outer catch
     * leaves the object in the same state the no-arg constructor gives. count is read but not
     * stored.
     */
    public GoodsDetail(JSONObject json) {
        getJsonString(json, "count"); // 商品数
        try {
            // Every element of list is parsed the same way. info is reassigned each time, so after
            // the loop it holds the last element's GoodsInfo. The lists below grow with each
            // element's entries: two elements with three SKUs each leave goodsSkuLists with six.
            JSONArray array = json.getJSONArray("list");
            for (int num = 0; num < array.length(); ++num) {
                JSONObject item = array.getJSONObject(num);
                // 商品情報
                info = new GoodsInfo(item);
                // Each section has its own try, so a missing key such as goods_picture ends only
                // that section and parsing moves on to the next one; entries added before a
                // failure in a section remain in its list.
                try {
                    // 商品画像
                    JSONArray goodsPicture = item.getJSONArray("goods_picture");
                    for (int index = 0; index < goodsPicture.length(); ++index) {
                        JSONObject goodsonPicture = goodsPicture.getJSONObject(index);
                        GoodsPicture picture = new GoodsPicture(goodsonPicture);
                        goodPictures.add(picture);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // SKUの集合
                    JSONArray goodsSkuList = item.getJSONArray("goods_sku_list");
                    for (int index = 0; index < goodsSkuList.length(); ++index) {
                        JSONObject goodsSku = goodsSkuList.getJSONObject(index);
                        GoodsSku sku = new GoodsSku(goodsSku);
                        goodsSkuLists.add(sku);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // 特集
                    JSONArray issueList = item.getJSONArray("issue_list");
                    for (int index = 0; index < issueList.length(); ++index) {
                        JSONObject data = issueList.getJSONObject(index);
                        Issue issue = new Issue(data);
                        issueLists.add(issue);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // スタイリング
                    JSONArray stylingList = item.getJSONArray("styling_list");
                    for (int index = 0; index < stylingList.length(); ++index) {
                        JSONObject data = stylingList.getJSONObject(index);
                        Styling styling = new Styling(data);
                        stylingLists.add(styling);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // ファセット
                    JSONArray facetList = item.getJSONArray("facet");
                    int count2 = facetList.length();
                    // facets is replaced for each element that has a facet array rather than
                    // appended to. If a later getString fails, the new array keeps null in its
                    // unfilled slots. An element without facet keeps the previous element's array.
                    facets = new String[count2];
                    for (int index = 0; index < count2; ++index) {
                        facets[index] = facetList.getString(index);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // シーン
                    JSONArray sceneList = item.getJSONArray("scene_list");
                    for (int index = 0; index < sceneList.length(); ++index) {
                        JSONObject data = sceneList.getJSONObject(index);
                        Scene scene = new Scene(data);
                        sceneLists.add(scene);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // コーディネート
                    JSONArray coordinateList = item.getJSONArray("coordinate_list");
                    for (int index = 0; index < coordinateList.length(); ++index) {
                        JSONObject data = coordinateList.getJSONObject(index);
                        // Coordinate is an inner class, so this call binds the new instance to
                        // this GoodsDetail.
                        Coordinate coordinate = new Coordinate(data);
                        coordinateLists.add(coordinate);
                    }
                } catch (JSONException e) {
                    e.toString();
                }

                try {
                    // ハッシュタグ
                    JSONArray hashTagList = item.getJSONArray("hashtag_list");
                    for (int index = 0; index < hashTagList.length(); ++index) {
                        JSONObject data = hashTagList.getJSONObject(index);
                        Hashtag hashTag = new Hashtag(data);
                        // The local array shadows the field of the same name, so this. is required
                        // to reach the list that is being filled.
                        this.hashTagList.add(hashTag);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // 採寸項目
                    JSONArray hashTagList = item.getJSONArray("measure_list");
                    for (int index = 0; index < hashTagList.length(); ++index) {
                        JSONObject data = hashTagList.getJSONObject(index);
                        Measure measure = new Measure(data);
                        measureList.add(measure);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // 採寸値
                    JSONArray hashTagList = item.getJSONArray("measure_value_list");
                    for (int index = 0; index < hashTagList.length(); ++index) {
                        JSONObject data = hashTagList.getJSONObject(index);
                        MeasureValueGroup group = new MeasureValueGroup(data);
                        measureValueList.add(group);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // ユーザー採寸値
                    JSONArray hashTagList = item.getJSONArray("user_measure_value_list");
                    for (int index = 0; index < hashTagList.length(); ++index) {
                        JSONObject data = hashTagList.getJSONObject(index);
                        UserMeasureValue value = new UserMeasureValue(data);
                        userMeasureValueList.add(value);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Prints info in full but each collection only as "empty" or its size; three pictures, for
     * example, give ",goodPictures size=3". facets.length relies on facets being non-null: it
     * starts as a zero-length array, and the constructor only replaces it with another array.
     */
    @Override
    public String toString(){
        StringBuffer build = new StringBuffer();
        build.append("{");
        // info is null when list was absent, empty or failed before its first element, so the text
        // "info null" is printed instead of calling toString on null.
        build.append((info == null) ? "info null" : info.toString());
        build.append(goodPictures.isEmpty() ? ",goodPictures empty" : ",goodPictures size=" + goodPictures.size());
        build.append(goodsSkuLists.isEmpty() ? ",goodsSkuLists empty" : ",goodsSkuLists size=" + goodsSkuLists.size());
        build.append(storeStocks.isEmpty() ? ",storeStocks empty" : ",storeStocks size=" + storeStocks.size());
        build.append(issueLists.isEmpty() ? ",issueLists empty" : ",issueLists size=" + issueLists.size());
        build.append(stylingLists.isEmpty() ? ",stylingLists empty" : ",stylingLists size=" + stylingLists.size());
        build.append(",facet size=" + facets.length);
        build.append(sceneLists.isEmpty() ? ",sceneLists empty" : ",sceneLists size=" + sceneLists.size());
        build.append(coordinateLists.isEmpty() ? ",coordinateLists empty" : ",coordinateLists size=" + coordinateLists.size());
        if (hashTagList.isEmpty()) {
            build.append(",hashTagList empty");
        } else {
            build.append(",hashTagList size=" + hashTagList.size());
        }
        if (hashTagList.isEmpty()) {
            build.append(",hashTagList empty");
        } else {
            build.append(",hashTagList size=" + hashTagList.size());
        }
        build.append(measureList.isEmpty() ? ",measureList empty" : ",measureList size=" + measureList.size());
        build.append(measureValueList.isEmpty() ? ",measureValueList empty" : ",measureValueList size=" + measureValueList.size());
        build.append(userMeasureValueList.isEmpty() ? ",userMeasureValueList empty" : ",userMeasureValueList size=" + userMeasureValueList.size());
        build.append("}");
        return build.toString();
    }

    /**
     * Although declared last, these initializers run before each constructor body, so the parsing
     * loops can add to the lists directly and toString can call isEmpty on any instance whose
     * fields have not been reassigned.
     */
    public GoodsInfo info;
    public ArrayList<GoodsPicture> goodPictures = new ArrayList<>();
    public ArrayList<GoodsSku> goodsSkuLists = new ArrayList<>();
    public ArrayList<StoreStock> storeStocks = new ArrayList<>();
    public ArrayList<Issue> issueLists = new ArrayList<>();
    public ArrayList<Styling> stylingLists = new ArrayList<>();
    /**
     * The zero-length default lets toString report a facet size of 0 when no element has a facet
     * array.
     */
    public String[] facets = new String[0];
    public ArrayList<Scene> sceneLists = new ArrayList<>();
    public ArrayList<Coordinate> coordinateLists = new ArrayList<>();
    public ArrayList<Hashtag> hashTagList = new ArrayList<>();
    public ArrayList<Measure> measureList = new ArrayList<>();
    public ArrayList<MeasureValueGroup> measureValueList = new ArrayList<>();
    public ArrayList<UserMeasureValue> userMeasureValueList = new ArrayList<>();
}
