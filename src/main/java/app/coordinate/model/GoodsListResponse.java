/*
 * Wraps the goods_list array of a JSON response as a list of GoodsSummary objects, parsed in array
 * order by the constructor.
 */
package app.coordinate.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListResponse {

    public ArrayList<GoodsSummary> goodsList = new ArrayList<>();

    public GoodsListResponse() {
    }

    public GoodsListResponse(JSONObject jsonObject) {

        // A missing array, or an element that is not an object, ends parsing; summaries added
        // before the failure remain.
        try {
            JSONArray array = jsonObject.getJSONArray("goods_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GoodsSummary goodsSummary =  new GoodsSummary(object);
                goodsList.add(goodsSummary);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public String toString() {
        // Only the count is shown; two items give {,goodsLists size=2 followed by a newline and
        // then }.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        if (goodsList.isEmpty()) {
            sb.append(",goodsLists empty");
        } else {
            sb.append(",goodsLists size=" + goodsList.size());
            sb.append("\n");
        }
        sb.append("}");
        return sb.toString();
    }

}
