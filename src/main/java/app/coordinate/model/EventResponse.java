/*
 * Parses an event payload into one EventInfo header plus a flat list of GoodsItem objects. The
 * constructor reads the top-level count, then walks each entry of the list array, copying that
 * entry's fields into the single shared eventInfo and appending its goods_list items to
 * goodsLists. toString summarises the header fields and gives only the size of the goods list.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import text.LogFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventResponse {

    public class EventInfo {

        public String event;
        public String name;
        public String type;
        public String label;
        public String src;
        public String src2;
        public String src3;
        public String comment;
        public String count;

    }

    public EventInfo eventInfo = new EventInfo();
    public ArrayList<GoodsItem> goodsLists = new ArrayList<>();

    public EventResponse() {
    }

    public EventResponse(JSONObject jsonObject) {

        // count comes from the top level, so it is set even when the list array below is missing
        // or malformed.
        eventInfo.count = getJsonString(jsonObject, "count");

        try {
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // Every entry writes into the same eventInfo, so after the loop it holds the
                // fields of the last entry; with two entries, event is the second entry's value.
                eventInfo.event = getJsonString(object, "event");
                eventInfo.name = getJsonString(object, "name");
                eventInfo.type = getJsonString(object, "type");
                eventInfo.label = getJsonString(object, "label");
                eventInfo.src = getJsonString(object, "src");
                eventInfo.src2 = getJsonString(object, "src2");
                eventInfo.src3 = getJsonString(object, "src3");
                eventInfo.comment = getJsonString(object, "comment");

                // A missing or malformed goods_list skips only this entry's goods; items already
                // added stay and the outer loop moves on.
                try {
                    JSONArray goodsArray = object.getJSONArray("goods_list");
                    for (int j = 0; j < goodsArray.length(); j++) {
                        JSONObject goodsObject = goodsArray.getJSONObject(j);
                        GoodsItem goodsItem =  new GoodsItem(goodsObject);
                        goodsLists.add(goodsItem);
                    }
                } catch (JSONException e) {
                }

            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = LogFormat.begin("{", "event=").append(eventInfo.event)
                .append(",name=").append(eventInfo.name)
                .append(",type=").append(eventInfo.type)
                .append(",label=")
                .append(eventInfo.label).append(",src=")
                .append(eventInfo.src)
                .append(",src2=")
                .append(eventInfo.src2)
                .append(",src3=")
                .append(eventInfo.src3)
                .append(",comment=")
                .append(eventInfo.comment);
        return LogFormat.finish(sb, goodsLists.isEmpty() ? ",goodsLists empty" : LogFormat.concat(",goodsLists size=", goodsLists.size()), "}");

    }

}
