/*
 * Parses a staff coordinates response three levels deep. Each "staff_detail" element becomes a
 * StaffDetail, each of its "coordinate_list" elements a CoordinateEntry, and each of their
 * "goods_list" elements a GoodsEntry. The nested types are inner classes, so they can only be
 * built through an enclosing StaffCoordinates, which these constructors supply implicitly. Each
 * level catches its own JSONException. A bad or missing array therefore empties or truncates only
 * that level's list, while parsing of the outer level carries on.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffCoordinates {

    /**
     * Returns a fixed tag string.
     */
    public static String getTag() { return "k0"; }

    public String                        status;
    public ArrayList<StaffDetail> staffDetails = new ArrayList<>();


    /**
     * Leaves status null and staffDetails empty.
     */
    public StaffCoordinates() {

    }

    /**
     * Example: two staff objects where the second lacks "coordinate_list" still give two
     * StaffDetail entries. The second has an empty coordinates list, because that error is caught
     * inside StaffDetail and never reaches this loop.
     */
    public StaffCoordinates(JSONObject jsonObject) {

        status = CommonUtils.getJsonString(jsonObject, "status");

        try {
            JSONArray staffArray = jsonObject.getJSONArray("staff_detail");

            for (int i = 0; i < staffArray.length(); i++) {
                JSONObject staffObject = staffArray.getJSONObject(i);
                StaffDetail staffDetail = new StaffDetail(staffObject);
                staffDetails.add(staffDetail);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }
    /**
     * One staff member's profile, store and Instagram strings, plus the coordinates parsed from
     * their "coordinate_list".
     */
    public class StaffDetail {

        public String                            staff; // 	staff num
        public String                            staffCode; // 	staff code
        public String                            staffName; // 	staff name
        public String                            storeCode; //   店舗コード
        public String                            storeName; // 	store name
        public String                            gender;
        public String                            height;
        public String                            profile; // 	profile
        public String                            iconImage; // 	image path
        public String                            instagramAccount; // instagramアカウント
        public String                            instagramDisplayName; // instagram表示名

        public ArrayList<CoordinateEntry> coordinates   = new ArrayList<>(); // コーディネートリスト

        /**
         * Reads "store_code", "store_name" and "height" where Staff reads "staff_store",
         * "staff_store_name" and "staff_height", so the two models cannot parse the same JSON
         * interchangeably.
         */
        public StaffDetail(JSONObject jObject) {

            staff = CommonUtils.getJsonString(jObject, "staff");
            staffCode = CommonUtils.getJsonString(jObject, "staff_code");
            staffName = CommonUtils.getJsonString(jObject, "staff_name");

            storeCode = CommonUtils.getJsonString(jObject, "store_code");
            storeName = CommonUtils.getJsonString(jObject, "store_name");

            gender = CommonUtils.getJsonString(jObject, "staff_gender");
            height = CommonUtils.getJsonString(jObject, "height");
            profile = CommonUtils.getJsonString(jObject, "profile");
            iconImage = CommonUtils.getJsonString(jObject, "icon_image");

            instagramAccount = CommonUtils.getJsonString(jObject, "instagram_account");
            instagramDisplayName = CommonUtils.getJsonString(jObject, "instagram_display_name");

            // Runs after every scalar field is set. A failure here keeps the profile fields and
            // drops only the coordinates from the failing element onward.
            try {
                JSONArray coordinatesArray = jObject.getJSONArray("coordinate_list");

                for (int i = 0; i < coordinatesArray.length(); i++) {
                    JSONObject coordinatesObject = coordinatesArray.getJSONObject(i);

                    CoordinateEntry coordinateDetail = new CoordinateEntry(coordinatesObject);
                    coordinates.add(coordinateDetail);
                }
            } catch (JSONException e) {
                getTag();
                e.toString();
            }
        }


        /**
         * Reports the coordinate count, not the coordinates themselves.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append("{");
            sb.append("staff=").append(staff);
            sb.append(",staff_code=").append(staffCode);
            sb.append(",staff_name=").append(staffName);
            sb.append(",store_code=").append(storeCode);
            sb.append(",store_name=").append(storeName);
            sb.append(",staff_gender=").append(gender);
            sb.append(",height=").append(height);
            sb.append(",profile=").append(profile);
            sb.append(",icon_image=").append(iconImage);
            sb.append(",instagram_account=").append(instagramAccount);
            sb.append(",instagram_display_name=").append(instagramDisplayName);

            if (coordinates.isEmpty()) {
                sb.append(",detsilsCoodinates empty");
            } else {
                sb.append(",detsilsCoodinates size=" + coordinates.size());
                sb.append("\n");
            }

            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Takes the image path from "coordinate_image_url", unlike Staff.StaffCoordinate, which reads
     * "coordinate_image".
     */
    public class CoordinateEntry {
        public String                          coordinate;
        public String                          imageUrl;
        public ArrayList<GoodsEntry> goodsList = new ArrayList<>();

        public CoordinateEntry(JSONObject jObject) {

            coordinate = CommonUtils.getJsonString(jObject, "coordinate");
            imageUrl = CommonUtils.getJsonString(jObject, "coordinate_image_url");
            CommonUtils.getJsonString(jObject, "height");

            // Goods parsing stops at the first bad element, and the GoodsEntry objects built
            // before it stay in goodsList.
            try {
                JSONArray goodsArray = jObject.getJSONArray("goods_list");

                for (int i = 0; i < goodsArray.length(); i++) {
                    JSONObject goodsObject = goodsArray.getJSONObject(i);

                    GoodsEntry detailsGoods = new GoodsEntry(goodsObject);
                    goodsList.add(detailsGoods);
                }
            } catch (JSONException e) {
                StaffCoordinates.getTag();
                e.toString();
            }
        }
    }

    /**
     * Lighter than Goods: it has no image or brand fields.
     */
    public class GoodsEntry {

        public String goods;// goods num
        public String genreName;
        public String price;
        public String salePrice;
        public String cutRatio;
        public String goodsStatus;

        public GoodsEntry(JSONObject gObject) {
            goods = CommonUtils.getJsonString(gObject, "goods");
            genreName = CommonUtils.getJsonString(gObject, "genre_name");
            price = CommonUtils.getJsonString(gObject, "price");
            salePrice = CommonUtils.getJsonString(gObject, "sale_price");
            cutRatio = CommonUtils.getJsonString(gObject, "cut_ratio");
            goodsStatus = CommonUtils.getJsonString(gObject, "goods_status");
        }

        @Override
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

    /**
     * Shows status and the number of staff details only.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("status=").append(status);

        if (staffDetails.isEmpty()) {
            sb.append(",staffDetailsData empty");
        } else {
            sb.append(",staffDetailsData size=").append(staffDetails.size());
        }

        sb.append("}");
        return sb.toString();
    }

}
