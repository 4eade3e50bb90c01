/*
 * Parses an event list reply. count goes into summary. Then each element of the list array is
 * walked, turning its goods_list entries into EventGoods in items and its event_list entries into
 * Accessory in events. Goods and accessories from all elements collect in one pair of lists. The
 * scalar summary fields are overwritten by each element, so after parsing they hold the last
 * element's values. The no-argument constructor gives empty lists and a summary whose fields are
 * all null.
 */
package event.response;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.LogFormat;

public class EventListResponse {
    /**
     * Summary is a non-static inner class, so it is created here with this response as its
     * enclosing instance.
     */
    public Summary summary = new Summary();
    public ArrayList<EventGoods> items = new ArrayList<EventGoods>();
    public ArrayList<Accessory> events = new ArrayList<Accessory>();

    public EventListResponse() {
    }

    public EventListResponse(JSONObject json) throws JSONException {
        summary.count = CommonUtils.getJsonString(json, "count");
        // org.json's getJSONArray throws JSONException when the key is missing or is not an array.
        // The constructor then fails instead of building an empty response.
        JSONArray list = json.getJSONArray("list");
        for (int index = 0; index < list.length(); index++) {
            JSONObject element = list.getJSONObject(index);
            // Each element overwrites these fields. With two elements, summary.name ends up as the
            // second element's name.
            summary.event = CommonUtils.getJsonString(element, "event");
            summary.name = CommonUtils.getJsonString(element, "name");
            summary.type = CommonUtils.getJsonString(element, "type");
            summary.label = CommonUtils.getJsonString(element, "label");
            summary.src = CommonUtils.getJsonString(element, "src");
            summary.comment = CommonUtils.getJsonString(element, "comment");
            summary.src = CommonUtils.getJsonString(element, "src");
            summary.movieTag = CommonUtils.getJsonString(element, "movie_tag");

            // Every element must have both goods_list and event_list arrays. If either is missing,
            // the whole constructor throws.
            JSONArray goodsList = element.getJSONArray("goods_list");
            for (int indexG = 0; indexG < goodsList.length(); indexG++) {
                JSONObject goodsElement = goodsList.getJSONObject(indexG);
                EventGoods goods = new EventGoods(goodsElement);
                items.add(goods);
            }
            JSONArray eventList = element.getJSONArray("event_list");
            for (int indexA = 0; indexA < eventList.length(); indexA++) {
                JSONObject accessoryElement = eventList.getJSONObject(indexA);
                Accessory accessory = new Accessory(accessoryElement);
                events.add(accessory);
            }
        }
    }

    @Override
    public String toString() {
        // count is not printed. Goods and events appear only as sizes, or as ",goodsLists empty" /
        // ",eventLists empty" when a list has no entries.
        return LogFormat.finish(LogFormat.begin("{", "event=")
                .append(summary.event)
                .append(",name=").append(summary.name)
                .append(",type=").append(summary.type)
                .append(",label=").append(summary.label)
                .append(",src=").append(summary.src)
                .append(",comment=").append(summary.comment)
                .append(",movie_tag=").append(summary.movieTag)
                .append(items.isEmpty() ? ",goodsLists empty" : LogFormat.concat(",goodsLists size=", items.size())),
                events.isEmpty() ? ",eventLists empty" : LogFormat.concat(",eventLists size=", events.size()),
                "}");
    }

    public class Summary {
        public String count, event, name, type, label, src, comment, movieTag;
    }
}
