/*
 * Parses a response with "status", "code" and a "list" array, building one GoodsItem per list
 * element in order. A JSONException stops the loop, and the items already built are kept.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * パースしたレスポンスをモデルにまとめます
 */
public class StatusListResponse {

    public static final String TAG = ListResponse.class.getSimpleName();
    public String status;
    public String code;
    public ArrayList<GoodsItem> items = new ArrayList<GoodsItem>();

    public StatusListResponse(JSONObject jObject) {

        status = CommonUtils.getJsonString(jObject, "status");
        code = CommonUtils.getJsonString(jObject, "code");

        try {
            JSONArray listArray = jObject.getJSONArray("list");

            for (int i = 0; i < listArray.length(); i++) {
                int index = i;
                JSONObject listObject = listArray.getJSONObject(index);
                GoodsItem goods = new GoodsItem(listObject);
                items.add(goods);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Prints two brace groups: status and code first, then either the item count or "lists empty".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("status=").append(status);
        sb.append(",code=").append(code);
        sb.append("}");

        sb.append("{");
        if (items.isEmpty()) {
            sb.append("lists empty");
        } else {
            sb.append("lists size=").append(items.size());
        }

        sb.append("}");
        return sb.toString();
    }

}
