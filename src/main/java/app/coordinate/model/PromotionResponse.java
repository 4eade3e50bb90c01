/*
 * Parses a promotion list JSON object into a status, a count and a list of Promotion entries, each
 * carrying display texts, an image source and goods items. The outer constructor walks the
 * required "list" array and builds one inner Promotion per element; each Promotion then walks its
 * own optional "goods_list". Both levels read scalar fields through CommonUtils.getJsonString, and
 * toString prints a summary of the parsed values.
 */
package app.coordinate.model;

import app.util.CommonUtils;
import text.LogFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed promotion list response. Only the no-argument constructor, used as the stand-in after a
 * failed request, sets empty to true; the JSON constructor leaves it false.
 */
public class PromotionResponse {
    public String status;
    public String count;
    /**
     * Filled in array order by the JSON constructor; stays empty with the no-argument one.
     */
    public ArrayList<Promotion> promotions = new ArrayList<Promotion>();

    public boolean empty;

    public PromotionResponse() {
        empty = true;
    }

    /**
     * A missing "list" array or a non-object element makes getJSONArray or getJSONObject throw,
     * and the JSONException reaches the caller with no object built.
     */
    public PromotionResponse(JSONObject json) throws JSONException {
        status = CommonUtils.getJsonString(json, "status");
        // count stays the raw string from the JSON; it is not checked against the number of parsed
        // promotions.
        count = CommonUtils.getJsonString(json, "count");
        JSONArray array = json.getJSONArray("list");
        for (int i = 0; i < array.length(); i ++) {
            JSONObject item = array.getJSONObject(i);
            Promotion promotion = new Promotion(item);
            promotions.add(promotion);
        }
    }

    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        ret.append("status=");
        ret.append(status);
        ret.append(",count=");
        ret.append(count);
        if (!promotions.isEmpty()) {
            // Each promotion goes on its own line, prefixed with its index, e.g. "[0]{event=...}".
            int size = promotions.size();
            ret.append(",lists size=" + size);
            for (int i = 0; i < size; i ++) {
                ret.append("\n");
                Promotion item = promotions.get(i);
                ret.append("[" + i + "]" + item.toString());
            }
            ret.append("\n");
        } else {
            ret.append(",lists empty");
        }
        return ret.toString();
    }

    /**
     * Inner (non-static) class, so each Promotion is tied to the PromotionResponse that created
     * it.
     */
    public class Promotion {
        public String event;
        public String name;
        public String summary;
        public String src;
        public String srcLabel;
        public String sDt;
        public String link;
        public String topDispType;
        public String topMessageUnder;
        public String topMessageUpper;
        public String topSrcAp;
        public String title1;
        public String title2;
        public String no;
        public ArrayList<GoodsItem> goodsList = new ArrayList<GoodsItem>();

        public Promotion(JSONObject json) {
            event = CommonUtils.getJsonString(json, "event");
            name = CommonUtils.getJsonString(json, "name");
            summary = CommonUtils.getJsonString(json, "summary");
            src = CommonUtils.getJsonString(json, "src");
            // srcLabel is derived from src, the raw value just read, via CommonUtils.toImageUrl.
            srcLabel = CommonUtils.toImageUrl(src);
            sDt = CommonUtils.getJsonString(json, "s_dt");
            link = CommonUtils.getJsonString(json, "link");
            topDispType = CommonUtils.getJsonString(json, "top_disp_type");
            topMessageUnder = CommonUtils.getJsonString(json, "top_message_under");
            topMessageUpper = CommonUtils.getJsonString(json, "top_message_upper");
            topSrcAp = CommonUtils.getJsonString(json, "top_src_ap");
            title1 = CommonUtils.getJsonString(json, "title1");
            title2 = CommonUtils.getJsonString(json, "title2");
            no = CommonUtils.getJsonString(json, "no");

            // Unlike the outer list, goods_list is optional: a JSONException here stops the loop,
            // keeping any GoodsItems already added, and the promotion keeps its other fields.
            try {
                JSONArray array = json.getJSONArray("goods_list");
                for (int i = 0; i < array.length(); i ++) {
                    JSONObject item = array.getJSONObject(i);
                    GoodsItem goods = new GoodsItem(item);
                    goodsList.add(goods);
                }
            } catch (JSONException e) {
                e.toString();
            }
        }

        @Override public String toString() {
            StringBuffer ret = new StringBuffer();
            ret.append("{");
            ret.append("event=").append(event);
            ret.append(",name=").append(name);
            ret.append(",summary=").append(summary);
            ret.append(",src=").append(src);
            ret.append(",sDt=").append(sDt);
            ret.append(",link=").append(link);
            ret.append(",topDispType=").append(topDispType);
            ret.append(",topMessageUnder=").append(topMessageUnder);
            ret.append(",topMessageUpper=").append(topMessageUpper);
            ret.append(",topSrcAp=").append(topSrcAp);
            ret.append(",title1=").append(title1);
            ret.append(",title2=").append(title2);
            ret.append(",no=").append(no);
            // Goods items are summarised by count only, not printed one by one.
            ret.append(goodsList.isEmpty() ? ",goodsLists empty" :
                    LogFormat.concat(",goodsLists size=", goodsList.size()));
            ret.append("}");
            return ret.toString();
        }
    }
}
