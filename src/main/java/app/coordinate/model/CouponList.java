/*
 * Parses a coupon list response into status, count and a list of Coupon objects, and finds a
 * coupon by its event number. The JSON constructor first reads the top-level strings. It then
 * builds one Coupon per element of the "list" array, and findCoupon later scans that list. Coupon
 * is an inner class tied to its CouponList, while ChannelType is a nested enum.
 */
package app.coordinate.model;

import android.text.TextUtils;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList {

    public String                status;
    public String                count;
    public ArrayList<Coupon> coupons = new ArrayList<>();

    public CouponList() {

    }

    /**
     * A JSONException from a missing "list" key or a non-object element ends the loop. Coupons
     * parsed before it stay, so the list can be partial or empty without the constructor failing.
     */
    public CouponList(JSONObject jsonObject) {
        status = CommonUtils.getJsonString(jsonObject, "status");
        count = CommonUtils.getJsonString(jsonObject, "count");

        try {
            JSONArray couponArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < couponArray.length(); i++) {
                JSONObject couponObject = couponArray.getJSONObject(i);
                Coupon coupon = new Coupon(couponObject);
                coupons.add(coupon);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Linear scan that returns the first coupon whose event equals couponEvent, or null when none
     * matches. TextUtils.equals treats two nulls as equal, so a null argument matches the first
     * coupon whose event is also null.
     */
    public Coupon findCoupon(String couponEvent) {
        Coupon coupon = null;

        for (int i = 0; i < coupons.size(); i++) {
            coupons.get(i).toString();
            if (TextUtils.equals(couponEvent, coupons.get(i).event)) {
                coupon = coupons.get(i);
                break;
            }
        }
        return coupon;
    }

    public class Coupon {

        public String event; // event num(クーポンイベント番号)
        public String name;
        public String code;
        public String price;
        public String className;
        public String shopCode;
        public String endDate;
        public String remarks;

        /**
         * Each field comes from a "coupon_"-prefixed key of one element of the "list" array. Every
         * value is kept as a string, so price and end date are not parsed here.
         */
        public Coupon(JSONObject couponObject) {

            event = CommonUtils.getJsonString(couponObject, "coupon_event");
            name = CommonUtils.getJsonString(couponObject, "coupon_name");
            code = CommonUtils.getJsonString(couponObject, "coupon_code");
            price = CommonUtils.getJsonString(couponObject, "coupon_price");
            className = CommonUtils.getJsonString(couponObject, "coupon_class");
            shopCode = CommonUtils.getJsonString(couponObject, "coupon_shop_code");
            endDate = CommonUtils.getJsonString(couponObject, "coupon_end_date");
            remarks = CommonUtils.getJsonString(couponObject, "coupon_remarks");
        }

        @Override
        public String toString() {

            StringBuffer sb = new StringBuffer();

            sb.append("{");
            sb.append("couponEvent=");
            sb.append(event);
            sb.append(",couponName=");
            sb.append(name);
            sb.append(",couponCode=");
            sb.append(code);
            sb.append(",couponPrice=");
            sb.append(price);
            sb.append(",couponClass=");
            sb.append(className);
            sb.append(",couponShopCode=");
            sb.append(shopCode);
            sb.append(",couponEndDate=");
            sb.append(endDate);
            sb.append(",couponRemarks=");
            sb.append(remarks);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * Maps four channel kinds to the code strings "0" through "3".
     */
    public enum ChannelType {
        EC("0"), EC_ONLY("1"), SHOP_EC("2"), SHOP_ONLY("3");
        public String code;
        ChannelType(String code) {
            this.code = code;
        }
    }

    /**
     * Reports only status, count and the size of the coupon list, never the coupons themselves. An
     * empty list prints "listMap empty".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("status=").append(status);
        sb.append(",count=").append(count);

        if (coupons.isEmpty()) {
            sb.append(",listMap empty");
        } else {
            sb.append(",lists size=").append(coupons.size());
        }

        return sb.toString();
    }

}
